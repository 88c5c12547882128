/*
 * A test signs in, launches MainActivity and then changes attendance through web calls or
 * ApiClient; refresh taps the attendance tab and waits for the expected status line. Tests cover
 * the clock-in, monitoring and clock-out sequence with the start button's state and the stored
 * office settings, accounts whose company has monitoring off or whose office has no coordinates,
 * and the reason panel shown when an exit request id is stored.
 */
package com.ralrinix.crewattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.work.WorkManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends AppHarness {
    private static void refresh(MainActivity activity, String status) throws Exception {
        // The test relies on a tab tap refetching attendance; waitUntil keeps pumping the main
        // looper while that request runs.
        activity.findViewById(R.id.attendanceTab).performClick();
        waitUntil(() -> status.equals(text(activity, R.id.statusText)));
    }

    @Test
    public void theStatusLineAndStartButtonFollowTodaysAttendance() throws Exception {
        signedIn("crew@example.com");
        MainActivity activity = launch("Clock in to Crew before starting office monitoring.").get();
        Button start = activity.findViewById(R.id.startButton);
        assertEquals(View.GONE, start.getVisibility());
        SecureStore store = new SecureStore(app);
        // These are the seeded account's office values, already stored by the time launch returns.
        assertEquals(52.52, store.getOfficeLatitude(), 1e-9);
        assertEquals(13.405, store.getOfficeLongitude(), 1e-9);
        assertEquals(150f, store.getOfficeRadius(), 0f);
        assertEquals(5L, store.getGraceMinutes());

        web("/api/web/attendance/clock-in");
        refresh(activity, "You are clocked in. Start monitoring to protect today’s attendance record.");
        assertEquals(View.VISIBLE, start.getVisibility());
        assertTrue(start.isEnabled());

        // The session is opened through ApiClient, not the button; the next refresh must pick it
        // up and store its id.
        String session = new ApiClient(app).start().getJSONObject("session").getString("id");
        refresh(activity, "Office monitoring is active until your shift ends.");
        assertFalse(start.isEnabled());
        assertEquals("Monitoring active", start.getText().toString());
        assertEquals(session, store.getSessionId());
        // Exactly one unique work item named after the session is expected, e.g. crew-stop-42 for
        // session 42.
        waitUntil(() -> WorkManager.getInstance(app).getWorkInfosForUniqueWork("crew-stop-" + session).get().size() == 1);

        web("/api/web/attendance/clock-out");
        refresh(activity, "Today’s attendance is complete. Monitoring is off.");
        assertEquals(View.GONE, start.getVisibility());
    }

    @Test
    public void monitoringOffForTheCompanyAndAnOfficeWithoutCoordinates() throws Exception {
        signedIn("office.off@example.com");
        launch("Your company has not enabled work-hour exit monitoring.");
        // A marker latitude is stored first; after signing in as the account whose office has no
        // coordinates, the later assertion shows launch leaves 1.5 in place.
        new SecureStore(app).setOfficeLatitude(1.5);
        signedIn("remote@example.com");
        launch("Clock in to Crew before starting office monitoring.");
        assertEquals(1.5, new SecureStore(app).getOfficeLatitude(), 0);
    }

    @Test
    public void theReasonPanelSendsTheExitReason() throws Exception {
        String session = openSession();
        JSONObject exit = new JSONObject().put("client_event_id", "exit-1").put("type", "geofence_exit");
        // The exit event makes the server open an exit request; storing its id locally is what
        // shows the reason panel.
        long id = new ApiClient(app).event(session, exit).getJSONObject("exit_request").getLong("id");
        new SecureStore(app).setExitRequestId(id);
        MainActivity activity = launch("Office monitoring is active until your shift ends.").get();
        View panel = activity.findViewById(R.id.reasonPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // With the reason field still empty, the button only shows a prompt.
        activity.findViewById(R.id.reasonButton).performClick();
        assertEquals("Enter the reason for leaving the office.", text(activity, R.id.statusText));

        ((EditText) activity.findViewById(R.id.exitReason)).setText(" Client visit ");
        // The server's stored reason is "Client visit", so surrounding spaces are trimmed before
        // sending; success hides the panel and resets the stored id to 0.
        activity.findViewById(R.id.reasonButton).performClick();
        waitUntil(() -> text(activity, R.id.statusText).equals("Reason sent to your supervisor."));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("Client visit", server.exitRequests.get(id).getString("reason"));
        assertEquals(0L, new SecureStore(app).getExitRequestId());
    }
}
