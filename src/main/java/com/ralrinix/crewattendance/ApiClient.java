/*
 * Each public method picks an HTTP method, a path and an optional JSON body and hands them to
 * request, which opens its own connection, sends and reads it, and then disconnects it, so the
 * client keeps no per-call state between calls. Base URL and token are read from the store on
 * every call, so a token saved after login is used by the next call. ApiException is a subclass of
 * IOException, so a caller catching IOException catches both a bad status and a network failure.
 */
package com.ralrinix.crewattendance;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the Crew mobile API at SecureStore's base URL with the stored token as a bearer token. A
 * reply outside 2xx throws ApiException; a network failure stays an IOException.
 */
public final class ApiClient {
    private final SecureStore store;

    public ApiClient(Context context) {
        // The client holds the store, not its values; each request asks it afresh for the base URL
        // and token.
        store = new SecureStore(context);
    }

    public final JSONObject login(String email, String password, String deviceName) throws IOException, JSONException {
        // Login still goes through request, so an already stored token would also be sent as a
        // bearer header.
        return request("POST", "/api/mobile/login", new JSONObject().put("email", email).put("password", password).put("device_name", deviceName));
    }

    public final JSONObject logout() throws IOException, JSONException { return request("POST", "/api/mobile/logout", null); }
    public final JSONObject workspaceSession() throws IOException, JSONException { return request("POST", "/api/mobile/workspace-session", null); }
    public final JSONObject bootstrap() throws IOException, JSONException { return request("GET", "/api/mobile/bootstrap", null); }
    public final JSONObject start() throws IOException, JSONException { return request("POST", "/api/mobile/monitoring/start", null); }
    /**
     * The session id goes into the path as given; for session 42 the path is
     * /api/mobile/monitoring/42/stop.
     */
    public final JSONObject stop(String sessionId) throws IOException, JSONException { return request("POST", "/api/mobile/monitoring/" + sessionId + "/stop", null); }
    public final JSONObject event(String sessionId, JSONObject payload) throws IOException, JSONException { return request("POST", "/api/mobile/monitoring/" + sessionId + "/events", payload); }

    public final JSONObject sendReason(long exitRequestId, String reason) throws IOException, JSONException {
        return request("POST", "/api/mobile/exit-requests/" + exitRequestId + "/reason", new JSONObject().put("reason", reason));
    }

    private JSONObject request(String method, String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(store.getBaseUrl() + path).openConnection();
        try {
            connection.setRequestMethod(method);
            // Waits up to 15 seconds to connect and 30 seconds for reply data; a timeout surfaces
            // as an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            String token = store.token();
            // With no stored token the call is sent without an Authorization header.
            if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                // Output must be enabled before getOutputStream is called; only calls with a body
                // do this.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request if it has not gone yet and blocks until the status
            // line arrives.
            int status = connection.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, which may be null;
            // read turns null into an empty string.
            String text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            // An empty body parses as an empty object, so a 204 returns {}; a body that is not
            // JSON throws JSONException, even for an error status.
            JSONObject reply = new JSONObject(text.isEmpty() ? "{}" : text);
            // A 422 reply of {"message":"Invalid"} throws ApiException(422, "Invalid"); a 500 with
            // an empty body gets the fallback text naming the status.
            if (status < 200 || status > 299) throw new ApiException(status, reply.optString("message", "Crew answered with HTTP " + status + "."));
            return reply;
        } finally {
            // Runs on success and on every exception, so no connection is left open.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = stream.read(buffer)) != -1; ) bytes.write(buffer, 0, count);
            // Bytes are decoded only once all are gathered, so a multibyte UTF-8 character split
            // across two 8192-byte reads still decodes correctly.
            return bytes.toString(StandardCharsets.UTF_8.name());
        }
    }
}
