/*
 * Drives EventUploadWorker through WorkManager with runWork and judges each run by the resulting
 * WorkInfo state. One test lets an exit event come back carrying an exit request, then checks that
 * the id is saved in SecureStore and that a notification is posted. The other test points
 * crew.api.url at a local HttpServer that answers every call with one fixed status. It then checks
 * which replies and failures leave the work FAILED and which leave it ENQUEUED for another try.
 * That server keeps the last request body in lastBody, so the test can read the JSON the worker
 * sent.
 */
package com.ralrinix.crewattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;

import androidx.work.Data;
import androidx.work.WorkInfo;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventUploadWorkerTest extends AppHarness {
    /** Uploads one event through WorkManager; a retry shows as the work queued again after one run. */
    private WorkInfo upload(String session, String type) throws Exception {
        Data.Builder input = new Data.Builder().putString("session", session);
        // A null type leaves the key out of the input entirely, rather than storing a null string.
        if (type != null) input.putString("type", type);
        return runWork(EventUploadWorker.class, input.build());
    }

    /**
     * Volatile because the HttpServer handler writes it on the server's dispatcher thread while
     * the test thread reads it.
     */
    private volatile String lastBody;

    /** A Crew server that answers every call with one status and keeps the last request body. */
    private HttpServer answering(int status) throws Exception {
        // Port 0 lets the OS choose a free port, and the port actually bound is read back when
        // crew.api.url is set below.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "{\"message\":\"Crew is busy.\"}".getBytes(StandardCharsets.UTF_8);
            // Giving the exact byte length before writing makes HttpServer send a fixed
            // Content-Length instead of a chunked body.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        System.setProperty("crew.api.url", "http://127.0.0.1:" + failing.getAddress().getPort());
        return failing;
    }

    @Test
    public void anExitRequestInTheReplyIsStoredAndAlerted() throws Exception {
        String session = openSession();
        // Notifications are granted first so the alert can be posted. The test then expects exit
        // request id 1 in SecureStore and notification 2102 to exist.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(WorkInfo.State.SUCCEEDED, upload(session, "geofence_exit").getState());
        assertEquals(1L, new SecureStore(app).getExitRequestId());
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2102));
    }

    @Test
    public void serverErrorsAndRateLimitsRetryOtherErrorsFailNetworkErrorsRetry() throws Exception {
        signedIn("crew@example.com");
        // Both uploads name a session the server does not know. The work ends FAILED instead of
        // being retried, whether or not a type is given.
        assertEquals(WorkInfo.State.FAILED, upload("unknown-session", "position").getState());
        assertEquals(WorkInfo.State.FAILED, upload("unknown-session", null).getState());

        HttpServer failing = answering(503);
        try {
            // The same 503 reply through ApiClient surfaces as an ApiException carrying the status
            // and the message field of the reply body.
            new ApiClient(app).bootstrap();
            throw new AssertionError("no ApiException");
        } catch (ApiException expected) {
            assertEquals(503, expected.getStatus());
            assertEquals("Crew is busy.", expected.getMessage());
        }
        // The retried work sends its own id again, and the time that its sender stamped.
        WorkInfo retried = runWork(EventUploadWorker.class, new Data.Builder().putString("session", "s")
            .putString("type", "position").putLong("event_at", 1_800_000_000_000L).build());
        assertEquals(WorkInfo.State.ENQUEUED, retried.getState());
        JSONObject sent = new JSONObject(lastBody);
        // client_event_id is the WorkRequest's own id, so every retry of one request sends the
        // same id, which lets a server spot the repeat. event_at is the sender's epoch-millisecond
        // input rendered as an ISO-8601 UTC instant, not the time of sending.
        assertEquals(retried.getId().toString(), sent.getString("client_event_id"));
        assertEquals("2027-01-15T08:00:00Z", sent.getString("event_at"));
        failing.stop(0);
        // A 429 reply is retried like a 5xx. After the server is stopped, the connection failure
        // also leaves the work ENQUEUED.
        failing = answering(429);
        assertEquals(WorkInfo.State.ENQUEUED, upload("s", "position").getState());
        failing.stop(0);
        assertEquals(WorkInfo.State.ENQUEUED, upload("s", "position").getState());
    }
}
