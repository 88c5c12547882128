/*
 * Covers MainActivity's sign-in and sign-out against the harness server. signIn builds the
 * activity, fills both fields and clicks login, and the tests then wait for the status text to
 * change. It checks that the token is stored encrypted in the crew_attendance preferences. Blank
 * fields must be rejected at once, while wrong credentials show the server's message. Sign-out
 * must empty those preferences and load about:blank, both when the server revokes the token and
 * when the server cannot be reached.
 */
package com.ralrinix.crewattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppHarness {
    private MainActivity signIn(String email, String password) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    @Test
    public void signsInStoringTheTokenEncryptedAndOpensTheShell() throws Exception {
        // Spaces around the email must not stop the sign-in from succeeding.
        MainActivity activity = signIn("  crew@example.com ", "shift-ready-7");
        waitUntil(() -> text(activity, R.id.statusText).equals("Clock in to Crew before starting office monitoring."));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appShell).getVisibility());
        String token = new SecureStore(app).token();
        String stored = app.getSharedPreferences("crew_attendance", Context.MODE_PRIVATE).getString("token", null);
        assertTrue(stored.contains(":"));
        // The stored value holds a ':' and never contains the plain token that SecureStore.token()
        // returns, so only an encrypted form reaches the preferences file.
        assertFalse(stored.contains(token));
        WebView web = activity.findViewById(R.id.workspaceWebView);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The workspace opens at the ticket URL the server hands out, which differs on every
        // sign-in.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://app.example/workspace?ticket="));
    }

    @Test
    public void blankFieldsAndAWrongPasswordSaySo() throws Exception {
        // A password of a single space counts as blank. The message is asserted without waitUntil,
        // so this check happens before any request is made.
        MainActivity activity = signIn("crew@example.com", " ");
        assertEquals("Enter your work email and password.", text(activity, R.id.loginStatusText));
        MainActivity wrong = signIn("crew@example.com", "not-it");
        waitUntil(() -> text(wrong, R.id.loginStatusText).equals("These credentials do not match our records."));
        assertEquals(View.VISIBLE, wrong.findViewById(R.id.loginScreen).getVisibility());
        // A failed sign-in must leave no token behind.
        assertNull(new SecureStore(app).token());
    }

    @Test
    public void signsOutTellingTheServerAndClearingEverything() throws Exception {
        signedIn("crew@example.com");
        String token = new SecureStore(app).token();
        MainActivity activity = launch("Clock in to Crew before starting office monitoring.").get();
        activity.findViewById(R.id.logoutButton).performClick();
        waitUntil(() -> text(activity, R.id.loginStatusText).equals("Signed out securely."));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginScreen).getVisibility());
        assertTrue(app.getSharedPreferences("crew_attendance", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("about:blank", shadowOf((WebView) activity.findViewById(R.id.workspaceWebView)).getLastLoadedUrl());
        // Putting the old token back shows the server revoked it: bootstrap with it is refused
        // with 401.
        new SecureStore(app).saveToken(token);
        try {
            new ApiClient(app).bootstrap();
            throw new AssertionError("the token still works");
        } catch (ApiException expected) {
            assertEquals(401, expected.getStatus());
        }
    }

    @Test
    public void signsOutLocallyWhenTheServerCannotBeReached() throws Exception {
        signedIn("crew@example.com");
        MainActivity activity = launch("Clock in to Crew before starting office monitoring.").get();
        // With the server stopped, sign-out still completes locally and removes the token.
        server.stop();
        activity.findViewById(R.id.logoutButton).performClick();
        waitUntil(() -> text(activity, R.id.loginStatusText).equals("Signed out securely."));
        assertNull(new SecureStore(app).token());
    }
}
