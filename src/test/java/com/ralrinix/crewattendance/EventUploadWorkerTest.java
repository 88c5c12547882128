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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventUploadWorkerTest extends AppHarness {
    /** Uploads one event through WorkManager; a retry shows as the work queued again after one run. */
    private WorkInfo upload(String session, String type) throws Exception {
        Data.Builder input = new Data.Builder().putString("session", session);
        if (type != null) input.putString("type", type);
        return runWork(EventUploadWorker.class, input.build());
    }

    /** A Crew server that answers every call with one status. */
    private static HttpServer answering(int status) throws Exception {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "{\"message\":\"Crew is busy.\"}".getBytes(StandardCharsets.UTF_8);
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
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(WorkInfo.State.SUCCEEDED, upload(session, "geofence_exit").getState());
        assertEquals(1L, new SecureStore(app).getExitRequestId());
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2102));
    }

    @Test
    public void serverErrorsAndRateLimitsRetryOtherErrorsFailNetworkErrorsRetry() throws Exception {
        signedIn("crew@example.com");
        assertEquals(WorkInfo.State.FAILED, upload("unknown-session", "position").getState());
        assertEquals(WorkInfo.State.FAILED, upload("unknown-session", null).getState());

        HttpServer failing = answering(503);
        try {
            new ApiClient(app).bootstrap();
            throw new AssertionError("no ApiException");
        } catch (ApiException expected) {
            assertEquals(503, expected.getStatus());
            assertEquals("Crew is busy.", expected.getMessage());
        }
        assertEquals(WorkInfo.State.ENQUEUED, upload("s", "position").getState());
        failing.stop(0);
        failing = answering(429);
        assertEquals(WorkInfo.State.ENQUEUED, upload("s", "position").getState());
        failing.stop(0);
        assertEquals(WorkInfo.State.ENQUEUED, upload("s", "position").getState());
    }
}
