package com.ralrinix.crewattendance;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The start (not a test): Robolectric is the phone here. AppHarness starts the stub Crew API
 * server, installs the keystore stand-in, sets the base-URL setting and brings up CrewApplication
 * with the manifest's WorkManager provider; MainActivity then opens, a seeded account signs in
 * through the login screen's own buttons, and each screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart extends AppHarness {
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(PhoneStart.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void print(MainActivity activity) {
        if (activity.findViewById(R.id.loginScreen).getVisibility() == View.VISIBLE) {
            System.out.println("Login screen: " + text(activity, R.id.loginStatusText));
            return;
        }
        WebView web = activity.findViewById(R.id.workspaceWebView);
        System.out.println("Signed-in shell, " + (web.getVisibility() == View.VISIBLE ? "Workspace" : "Attendance") + " tab");
        System.out.println("  web view: " + Shadows.shadowOf(web).getLastLoadedUrl());
        System.out.println("  attendance: " + text(activity, R.id.statusText));
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity);
        ((EditText) activity.findViewById(R.id.email)).setText("crew@example.com");
        ((EditText) activity.findViewById(R.id.password)).setText("shift-ready-7");
        activity.findViewById(R.id.loginButton).performClick();
        waitUntil(() -> text(activity, R.id.statusText).startsWith("Clock in") && Shadows.shadowOf((WebView) activity.findViewById(R.id.workspaceWebView)).getLastLoadedUrl() != null);
        print(activity);
    }
}
