/*
 * Exercises office monitoring end to end under Robolectric, covering five paths. It starts
 * monitoring from MainActivity through the permission prompts. It sends geofence exit and enter
 * broadcasts, runs the delayed location check, and performs the shift-end stop. Helpers read
 * WorkManager state by unique name or by tag. geofenceBroadcast fires the registered PendingIntent
 * with a transition and a triggering location, as a geofence event would. monitoring() opens a
 * server session and stores its id in SecureStore, where the workers pick it up. uploaded() scans
 * the events recorded by the harness server.
 */
package com.ralrinix.crewattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;

import java.time.OffsetDateTime;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MonitoringTest extends AppHarness {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final int[] GRANTED = { PackageManager.PERMISSION_GRANTED };

    private List<WorkInfo> work(String uniqueName) throws Exception {
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get();
    }

    private List<WorkInfo> tagged(String tag) throws Exception {
        return WorkManager.getInstance(app).getWorkInfosByTag(tag).get();
    }

    /** The location check of the first exit. */
    private WorkInfo check() throws Exception {
        // WorkManager tags each request with its worker's class name, so this finds
        // VerifyLocationWorker work without knowing its id.
        return tagged(VerifyLocationWorker.class.getName()).get(0);
    }

    private boolean uploaded(String type) {
        // The list is locked while it is streamed, because server threads append to it
        // concurrently and unlocked iteration could fail.
        synchronized (server.events) {
            return server.events.stream().anyMatch(event -> type.equals(event.optString("type")));
        }
    }

    /** Opens a server session as the start button would, with fine location granted. */
    private String monitoring() throws Exception {
        String session = openSession();
        shadowOf(app).grantPermissions(FINE, Manifest.permission.POST_NOTIFICATIONS);
        new SecureStore(app).setSessionId(session);
        return session;
    }

    private WorkInfo.State run(Class<? extends ListenableWorker> worker, Data input) throws Exception {
        return runWork(worker, input).getState();
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private void geofenceBroadcast(int transition, double latitude, double longitude) throws Exception {
        // Takes the first PendingIntent registered with GeofencingClient, so the tests rely on one
        // registration being held when they broadcast.
        PendingIntent fence = GeofencingClient.REGISTERED.keySet().iterator().next();
        fence.send(app, 0, new Intent().putExtra("transition", transition).putExtra("triggering_location", location(latitude, longitude)));
    }

    @Test
    public void startsMonitoringThroughThePermissionSteps() throws Exception {
        signedIn("crew@example.com");
        web("/api/web/attendance/clock-in");
        ActivityController<MainActivity> controller = launch("You are clocked in. Start monitoring to protect today’s attendance record.");
        MainActivity activity = controller.get();
        Button start = activity.findViewById(R.id.startButton);
        // The click asks for fine location under request code 401. The test grants it and delivers
        // the result by hand, because Robolectric shows no dialog.
        start.performClick();
        assertEquals(401, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(FINE);
        activity.onRequestPermissionsResult(401, new String[] { FINE }, GRANTED);
        // Once fine location is granted, background location is sought by opening the app's
        // details page in Settings rather than through a runtime dialog.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Pausing and resuming mimics the return from Settings. With background location now
        // granted, the activity goes on to request notifications under code 403.
        controller.pause().resume();
        assertEquals(403, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(403, new String[] { Manifest.permission.POST_NOTIFICATIONS }, GRANTED);
        waitUntil(() -> text(activity, R.id.statusText).equals("Office monitoring is active until your shift ends."));
        assertFalse(start.isEnabled());

        SecureStore store = new SecureStore(app);
        // The geofence is registered with the office latitude, longitude and radius the server
        // reports for this account.
        Geofence office = GeofencingClient.REGISTERED.values().iterator().next().get(0);
        assertEquals(52.52, office.latitude, 1e-9);
        assertEquals(13.405, office.longitude, 1e-9);
        assertEquals(150f, office.radius, 0f);
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(CrewNotifications.ACTIVE_ID));
        // The stop work is unique per session, named crew-stop- plus the session id, so the test
        // waits for that exact name.
        waitUntil(() -> work("crew-stop-" + store.getSessionId()).size() == 1);
        WorkInfo stop = work("crew-stop-" + store.getSessionId()).get(0);
        assertEquals(WorkInfo.State.ENQUEUED, stop.getState());
        long untilEnd = store.getScheduledEndEpoch() - System.currentTimeMillis();
        // The delay must match the time left until the stored scheduled end, within 60 s of slack
        // for time spent between enqueueing and this check. For example, with the end 3 h away the
        // delay is about 10,800,000 ms, plus or minus 60,000.
        assertTrue(Math.abs(stop.getInitialDelayMillis() - untilEnd) < 60_000);
    }

    @Test
    public void anExitUploadsAndChecksTheLocationAfterTheGraceMinutesAndAnEnterCancelsTheCheck() throws Exception {
        monitoring();
        SecureStore store = new SecureStore(app);
        // A grace of 7 minutes must appear as a 7 × 60,000 = 420,000 ms initial delay on the
        // location check.
        store.setGraceMinutes(7);
        GeofenceRegistrar.register(app);
        // Idling the main looper runs work the registration posted there, so a PendingIntent is
        // registered before the first broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        // The triggering point at latitude 52.53 is about 1.1 km north of the office at 52.52,
        // well outside the 150 m radius.
        geofenceBroadcast(Geofence.GEOFENCE_TRANSITION_EXIT, 52.53, 13.405);
        waitUntil(() -> uploaded("geofence_exit") && check().getState() == WorkInfo.State.ENQUEUED);
        assertEquals(7 * 60_000L, check().getInitialDelayMillis());

        geofenceBroadcast(Geofence.GEOFENCE_TRANSITION_ENTER, 52.52, 13.405);
        waitUntil(() -> uploaded("geofence_enter"));
        // An enter after the exit cancels the still-pending location check, while the enter itself
        // is uploaded.
        assertEquals(WorkInfo.State.CANCELLED, check().getState());

        // WorkManager's clock is the real one here, so the next check is due at once.
        store.setGraceMinutes(0);
        // The last known fix at 52.54 lies about 2.2 km north of the office, so the check's
        // position upload counts as outside. That adds a third exit request after the two geofence
        // exits.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(52.54, 13.405));
        geofenceBroadcast(Geofence.GEOFENCE_TRANSITION_EXIT, 52.53, 13.405);
        waitUntil(() -> server.exitRequests.size() == 3);
        assertTrue(uploaded("position"));

        // With Crew out of reach, an enter and a second exit keep the pending exit upload.
        System.setProperty("crew.api.url", "http://127.0.0.1:1");
        String checks = VerifyLocationWorker.class.getName(), uploads = EventUploadWorker.class.getName();
        geofenceBroadcast(Geofence.GEOFENCE_TRANSITION_EXIT, 52.53, 13.405);
        // BLOCKED means the check sits behind prerequisite work that has not finished, which here
        // cannot finish while Crew is unreachable.
        waitUntil(() -> tagged(checks).stream().anyMatch(info -> info.getState() == WorkInfo.State.BLOCKED));
        geofenceBroadcast(Geofence.GEOFENCE_TRANSITION_ENTER, 52.52, 13.405);
        waitUntil(() -> tagged(checks).stream().noneMatch(info -> info.getState() == WorkInfo.State.BLOCKED));
        // Cancelling the blocked check must not cancel the work it waits on. In WorkManager,
        // cancelling a dependent leaves its prerequisites queued.
        assertTrue(tagged(uploads).stream().noneMatch(info -> info.getState() == WorkInfo.State.CANCELLED));
        geofenceBroadcast(Geofence.GEOFENCE_TRANSITION_EXIT, 52.53, 13.405);
        waitUntil(() -> tagged(uploads).size() == 7);
        assertTrue(tagged(uploads).stream().noneMatch(info -> info.getState() == WorkInfo.State.CANCELLED));
    }

    @Test
    public void theLocationCheckReportsAnInterruptionWithoutPermissionOrFixAndFailsWithoutSession() throws Exception {
        String session = monitoring();
        // With a session and fine location but no last-known fix set in this test, the check
        // reports monitoring_interrupted and still ends SUCCEEDED.
        assertEquals(WorkInfo.State.SUCCEEDED, run(VerifyLocationWorker.class, new Data.Builder().putString("session", session).build()));
        waitUntil(() -> uploaded("monitoring_interrupted"));
        server.events.clear();
        shadowOf(app).denyPermissions(FINE);
        assertEquals(WorkInfo.State.SUCCEEDED, run(VerifyLocationWorker.class, new Data.Builder().putString("session", session).build()));
        waitUntil(() -> uploaded("monitoring_interrupted"));
        // Input without a session id is the one case shown that ends FAILED.
        assertEquals(WorkInfo.State.FAILED, run(VerifyLocationWorker.class, Data.EMPTY));
    }

    @Test
    public void theShiftEndStopsTheSessionAndRemovesFenceAndNotice() throws Exception {
        monitoring();
        GeofenceRegistrar.register(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WorkInfo.State.SUCCEEDED, run(StopMonitoringWorker.class, Data.EMPTY));
        // After the stop, bootstrap reports no monitoring session, so the worker ended it on the
        // server, not only locally.
        assertTrue(new ApiClient(app).bootstrap().isNull("monitoring_session"));
        assertTrue(GeofencingClient.REGISTERED.isEmpty());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(CrewNotifications.ACTIVE_ID));
        assertNull(new SecureStore(app).getSessionId());
        // A session id the server rejects still ends SUCCEEDED, and the id is still cleared from
        // SecureStore.
        new SecureStore(app).setSessionId("unknown-to-the-server");
        assertEquals(WorkInfo.State.SUCCEEDED, run(StopMonitoringWorker.class, Data.EMPTY));
        assertNull(new SecureStore(app).getSessionId());
    }
}
