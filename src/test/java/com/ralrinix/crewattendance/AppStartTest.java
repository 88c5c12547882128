/*
 * Checks what a fresh start shows after AppHarness brings the application up: with no stored token
 * the login screen is visible and the shell hidden, and once signedIn has stored a token the
 * activity opens on the shell.
 */
package com.ralrinix.crewattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppHarness {
    @Test
    public void startsWithBothChannelsOnTheLoginScreen() {
        // Checked before any activity is built, so both channels must already exist once the
        // application has started.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("crew_monitoring_active"));
        assertNotNull(notifications.getNotificationChannel("crew_exit_alerts"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginScreen).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.appShell).getVisibility());
    }

    @Test
    public void startsOnTheSignedInShellWhenATokenIsStored() throws Exception {
        signedIn("crew@example.com");
        // launch returns only after the status line shows this text, so the shell is checked after
        // the attendance state has loaded.
        MainActivity activity = launch("Clock in to Crew before starting office monitoring.").get();
        assertEquals(View.GONE, activity.findViewById(R.id.loginScreen).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appShell).getVisibility());
    }
}
