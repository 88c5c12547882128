/*
 * Stand-in for the Crew API server (the real one can't be had here): a small working
 * replacement on the JDK's com.sun.net.httpserver, serving the mobile and web endpoints
 * the app uses from in-memory state seeded by stubs/accounts.tsv. Tests start it on
 * 127.0.0.1 with a free port and read the recorded events and exit requests.
 */
package crewstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

public class CrewApiServer {
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    public final Map<Long, JSONObject> exitRequests = Collections.synchronizedMap(new LinkedHashMap<>());

    private record Account(String email, String password, String name, boolean monitoring,
                           Double lat, Double lng, int radiusM, int graceMin, LocalTime shiftEnd) {}

    private static final class Attendance {
        LocalDate date;
        OffsetDateTime clockIn, clockOut;
    }

    private static final class Session {
        final String id = UUID.randomUUID().toString();
        final Account account;
        final OffsetDateTime scheduledEnd;
        boolean open = true;

        Session(Account account) {
            this.account = account;
            scheduledEnd = LocalDate.now().atTime(account.shiftEnd).atZone(ZoneId.systemDefault()).toOffsetDateTime();
        }
    }

    /** A non-2xx reply, thrown from handlers. */
    private static final class Fail extends Exception {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    private static final Pattern SESSION_PATH = Pattern.compile("/api/mobile/monitoring/([^/]+)/(stop|events)");
    private static final Pattern REASON_PATH = Pattern.compile("/api/mobile/exit-requests/(\\d{1,18})/reason");

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Attendance> attendance = new HashMap<>();   // by email; latest only
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, JSONObject> eventReplies = new HashMap<>(); // by client_event_id
    private long nextExitId = 1;
    private HttpServer server;
    private ExecutorService executor;

    public CrewApiServer(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] c = line.split("\t");
            accounts.put(c[0], new Account(c[0], c[1], c[2], Boolean.parseBoolean(c[3]),
                    c[4].equals("-") ? null : Double.valueOf(c[4]), c[5].equals("-") ? null : Double.valueOf(c[5]),
                    Integer.parseInt(c[6]), Integer.parseInt(c[7]), LocalTime.parse(c[8])));
        }
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject body;
            try {
                body = raw.isEmpty() ? new JSONObject() : new JSONObject(raw);
            } catch (JSONException e) {
                throw new Fail(400, "The request body is not valid JSON.");
            }
            reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                    ex.getRequestHeaders().getFirst("Authorization"), body);
        } catch (Fail f) {
            status = f.status;
            reply = message(f.getMessage());
        } catch (Exception e) {
            status = 500;
            reply = message("Server error: " + e);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JSONObject route(String method, String path, String auth, JSONObject body)
            throws Fail, JSONException {
        switch (method + " " + path) {
            case "POST /api/mobile/login": return login(body);
            case "GET /api/mobile/bootstrap": return bootstrap(user(auth));
            case "POST /api/web/attendance/clock-in": return clockIn(user(auth));
            case "POST /api/web/attendance/clock-out": return clockOut(user(auth));
            case "POST /api/mobile/monitoring/start": return startMonitoring(user(auth));
            case "POST /api/mobile/logout":
                user(auth);
                tokens.remove(auth.substring("Bearer ".length()));
                return message("Signed out.");
            case "POST /api/mobile/workspace-session":
                user(auth);
                return new JSONObject().put("url", "https://app.example/workspace?ticket=" + UUID.randomUUID());
        }
        Matcher sm = SESSION_PATH.matcher(path), rm = REASON_PATH.matcher(path);
        if (method.equals("POST") && sm.matches()) {
            Account a = user(auth);
            Session s = sessions.get(sm.group(1));
            if (s == null || s.account != a) throw new Fail(404, "Monitoring session not found.");
            if (sm.group(2).equals("events")) return event(s, body);
            s.open = false;
            return message("Monitoring stopped.");
        }
        if (method.equals("POST") && rm.matches()) return reason(user(auth), Long.parseLong(rm.group(1)), body);
        throw new Fail(404, "Not found.");
    }

    private Account user(String auth) throws Fail {
        Account a = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring("Bearer ".length())) : null;
        if (a == null) throw new Fail(401, "Your session has ended. Sign in again.");
        return a;
    }

    private JSONObject login(JSONObject body) throws Fail, JSONException {
        String email = body.optString("email").trim(), password = body.optString("password");
        if (email.isEmpty() || password.isBlank()) throw new Fail(422, "Enter your work email and password.");
        Account a = accounts.get(email);
        if (a == null || !a.password.equals(password)) throw new Fail(401, "These credentials do not match our records.");
        String token = UUID.randomUUID().toString();
        tokens.put(token, a);
        return new JSONObject().put("token", token)
                .put("user", new JSONObject().put("name", a.name).put("email", a.email));
    }

    private JSONObject bootstrap(Account a) throws JSONException {
        Attendance att = today(a);
        Session s = openSession(a);
        return new JSONObject()
                .put("company", new JSONObject().put("monitoring_enabled", a.monitoring))
                .put("office", new JSONObject()
                        .put("latitude", a.lat == null ? JSONObject.NULL : a.lat)
                        .put("longitude", a.lng == null ? JSONObject.NULL : a.lng)
                        .put("radius_m", a.radiusM).put("exit_grace_minutes", a.graceMin))
                .put("attendance", att == null ? JSONObject.NULL : json(att))
                .put("monitoring_session", s == null ? JSONObject.NULL : json(s));
    }

    private JSONObject clockIn(Account a) throws Fail, JSONException {
        if (today(a) != null) throw new Fail(409, "You are already clocked in today.");
        Attendance att = new Attendance();
        att.date = LocalDate.now();
        att.clockIn = OffsetDateTime.now();
        attendance.put(a.email, att);
        return new JSONObject().put("attendance", json(att));
    }

    private JSONObject clockOut(Account a) throws Fail, JSONException {
        Attendance att = today(a);
        if (att == null || att.clockOut != null) throw new Fail(409, "Clock in first.");
        att.clockOut = OffsetDateTime.now();
        Session s = openSession(a);
        if (s != null) s.open = false;
        return new JSONObject().put("attendance", json(att));
    }

    private JSONObject startMonitoring(Account a) throws Fail, JSONException {
        if (!a.monitoring) throw new Fail(422, "Your company has not enabled work-hour exit monitoring.");
        Attendance att = today(a);
        if (att == null || att.clockOut != null) throw new Fail(422, "Clock in to Crew before starting office monitoring.");
        Session s = openSession(a);
        if (s == null) {
            s = new Session(a);
            sessions.put(s.id, s);
        }
        return new JSONObject().put("session", json(s));
    }

    private JSONObject event(Session s, JSONObject body) throws Fail, JSONException {
        String type = body.optString("type"), clientId = body.optString("client_event_id");
        if (type.isEmpty() || clientId.isEmpty()) throw new Fail(422, "The event needs a type and a client_event_id.");
        JSONObject earlier = eventReplies.get(clientId);
        if (earlier != null) return earlier;
        events.add(body.put("session_id", s.id));
        JSONObject reply = new JSONObject().put("recorded", true);
        Account a = s.account;
        double lat = body.optDouble("latitude", Double.NaN), lng = body.optDouble("longitude", Double.NaN);
        boolean outside = type.equals("position") && a.lat != null && a.lng != null
                && !Double.isNaN(lat) && !Double.isNaN(lng) && distanceM(a.lat, a.lng, lat, lng) > a.radiusM;
        if (type.equals("geofence_exit") || outside) {
            long id = nextExitId++;
            exitRequests.put(id, new JSONObject().put("id", id).put("session_id", s.id)
                    .put("event_type", type).put("reason", JSONObject.NULL));
            reply.put("exit_request", new JSONObject().put("id", id));
        }
        eventReplies.put(clientId, reply);
        return reply;
    }

    private JSONObject reason(Account a, long id, JSONObject body) throws Fail, JSONException {
        JSONObject req = exitRequests.get(id);
        if (req == null || sessions.get(req.getString("session_id")).account != a)
            throw new Fail(404, "Exit request not found.");
        String reason = body.optString("reason").trim();
        if (reason.isEmpty()) throw new Fail(422, "Enter the reason for leaving the office.");
        req.put("reason", reason);
        return message("Reason sent to your supervisor.");
    }

    private Attendance today(Account a) {
        Attendance att = attendance.get(a.email);
        return att != null && att.date.equals(LocalDate.now()) ? att : null;
    }

    private Session openSession(Account a) {
        for (Session s : sessions.values()) if (s.open && s.account == a) return s;
        return null;
    }

    private static JSONObject json(Attendance att) throws JSONException {
        return new JSONObject().put("clock_in", att.clockIn.toString())
                .put("clock_out", att.clockOut == null ? JSONObject.NULL : att.clockOut.toString());
    }

    private static JSONObject json(Session s) throws JSONException {
        return new JSONObject().put("id", s.id).put("scheduled_end_at", s.scheduledEnd.toString());
    }

    private static JSONObject message(String text) {
        return new JSONObject(Map.of("message", text));
    }

    /** Great-circle distance in metres (haversine). */
    private static double distanceM(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
