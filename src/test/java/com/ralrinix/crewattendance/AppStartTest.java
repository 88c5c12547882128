package com.ralrinix.crewattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppHarness {
    @Test
    public void startsWithChannelsOnTheLoginScreen() throws Exception {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("crew_monitoring_active"));
        assertNotNull(notifications.getNotificationChannel("crew_exit_alerts"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginScreen).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.appShell).getVisibility());

        ((EditText) activity.findViewById(R.id.email)).setText("crew@example.com");
        ((EditText) activity.findViewById(R.id.password)).setText("shift-ready-7");
        activity.findViewById(R.id.loginButton).performClick();
        TextView status = activity.findViewById(R.id.statusText);
        waitUntil(() -> status.getText().toString().startsWith("Clock in"));
        System.out.println("token " + new SecureStore(app).token());
    }
}
