/*
 * Checks how MainActivity's workspace WebView handles navigation and location prompts. request()
 * builds a minimal main-frame GET request so the WebViewClient can be called directly. The first
 * test shows that https links on the workspace origin load in place, while the same host over http
 * goes to an ACTION_VIEW intent. It also shows that back walks the WebView's history instead of
 * finishing the activity. The second test shows that a page's geolocation prompt leads to a
 * confirm dialog and then a fine-location request, and that the page is answered once even though
 * the result arrives twice.
 */
package com.ralrinix.crewattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest extends AppHarness {
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void theWorkspaceStaysOnItsOriginAndBackWalksItsHistory() throws Exception {
        signedIn("crew@example.com");
        MainActivity activity = launch("Clock in to Crew before starting office monitoring.").get();
        WebView web = activity.findViewById(R.id.workspaceWebView);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://app.example/timesheets")));
        // Only the scheme differs here, yet that is a different origin, so the load is overridden
        // and the link is handed to another app.
        assertTrue(client.shouldOverrideUrlLoading(web, request("http://app.example/timesheets")));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://app.example/timesheets", outside.getDataString());

        web.loadUrl("https://app.example/timesheets");
        // Robolectric keeps no real history, so canGoBack is forced to give onBackPressed
        // something to go back to.
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPagesLocationRequestGoesThroughTheClockInPromptAndIsAnsweredOnce() throws Exception {
        signedIn("crew@example.com");
        MainActivity activity = launch("Clock in to Crew before starting office monitoring.").get();
        WebView web = activity.findViewById(R.id.workspaceWebView);
        List<Boolean> answers = new ArrayList<>();
        // The callback records each allow value it receives, so the test can count answers as well
        // as read them.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://app.example", (origin, allow, retain) -> answers.add(allow));
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the dialog's positive button posted, which includes the
        // permission request checked next.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(404, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        int[] granted = { PackageManager.PERMISSION_GRANTED };
        activity.onRequestPermissionsResult(404, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, granted);
        // A second identical permission result must not answer the page again, so answers stays at
        // one true.
        activity.onRequestPermissionsResult(404, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, granted);
        assertEquals(List.of(true), answers);
    }
}
