/*
 * Runs the crew app's single screen: a sign-in form, a web workspace tab and an attendance tab
 * that starts office-exit monitoring. Network calls go through busy or openWorkspace, which run
 * them on one background thread, so they execute one at a time in queue order and post their UI
 * updates back with runOnUiThread. SecureStore holds the token, office geometry, session and
 * pending exit request, and whether a token exists decides which screen appears. Starting
 * monitoring walks a fixed chain of permission checks, with each grant re-entering that chain,
 * before the server session is configured, a stop worker is scheduled and geofences are
 * registered.
 */
package com.ralrinix.crewattendance

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import java.time.OffsetDateTime
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class MainActivity : AppCompatActivity() {
    /**
     * A single worker thread, so busy tasks and the workspace-session fetch never overlap; work
     * queued from inside a task starts only after that task returns.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private lateinit var store: SecureStore
    private lateinit var status: TextView
    private lateinit var loginStatus: TextView
    private lateinit var email: EditText
    private lateinit var password: EditText
    private lateinit var login: Button
    private lateinit var start: Button
    private lateinit var logout: Button
    private lateinit var reasonPanel: LinearLayout
    private lateinit var reason: EditText
    private lateinit var loginScreen: View
    private lateinit var appShell: View
    private lateinit var attendanceScreen: View
    private lateinit var webView: WebView
    private lateinit var workspaceLoading: View
    private lateinit var workspaceTab: Button
    private lateinit var attendanceTab: Button
    /**
     * Set only when the user is sent to system settings for background location; onResume reads it
     * and clears it.
     */
    private var waitingForBackgroundPermission = false
    /**
     * Holds a WebView geolocation request while the fine-location prompt or its explaining dialog
     * is open; it is answered and cleared by the code 404 result or by the dialog's Not now
     * button.
     */
    private var pendingGeolocationCallback: GeolocationPermissions.Callback? = null
    private var pendingGeolocationOrigin: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        store = SecureStore(this)
        status = findViewById(R.id.statusText)
        loginStatus = findViewById(R.id.loginStatusText)
        email = findViewById(R.id.email)
        password = findViewById(R.id.password)
        login = findViewById(R.id.loginButton)
        start = findViewById(R.id.startButton)
        logout = findViewById(R.id.logoutButton)
        reasonPanel = findViewById(R.id.reasonPanel)
        reason = findViewById(R.id.exitReason)
        loginScreen = findViewById(R.id.loginScreen)
        appShell = findViewById(R.id.appShell)
        attendanceScreen = findViewById(R.id.attendanceScreen)
        webView = findViewById(R.id.workspaceWebView)
        workspaceLoading = findViewById(R.id.workspaceLoading)
        workspaceTab = findViewById(R.id.workspaceTab)
        attendanceTab = findViewById(R.id.attendanceTab)
        configureWebView()

        login.setOnClickListener { signIn() }
        start.setOnClickListener { ensurePermissionsAndStart() }
        logout.setOnClickListener { signOut() }
        workspaceTab.setOnClickListener { showWorkspace() }
        attendanceTab.setOnClickListener { showAttendance() }
        findViewById<Button>(R.id.reasonButton).setOnClickListener { sendExitReason() }
        // A stored token counts as signed in, so the shell opens and the workspace and attendance
        // loads are queued without asking for credentials again.
        renderSignedIn(store.token() != null)
        if (store.token() != null) { openWorkspace(); refresh() }
    }

    override fun onBackPressed() {
        // Back steps through web page history only while the shell and the workspace page are
        // showing and the page has history; otherwise the default back handling runs.
        if (appShell.visibility == View.VISIBLE && webView.visibility == View.VISIBLE && webView.canGoBack()) {
            webView.goBack()
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // The exit-reason panel shows whenever the store holds a nonzero exit request id, so it
        // reappears on every resume until a reason has been sent.
        reasonPanel.visibility = if (store.exitRequestId > 0L) View.VISIBLE else View.GONE
        // On return from the settings screen, a still-missing background permission gets
        // instructions instead of another trip to settings; otherwise the start chain continues.
        if (waitingForBackgroundPermission) {
            waitingForBackgroundPermission = false
            if (Build.VERSION.SDK_INT >= 29 &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                show("Choose Allow all the time for location, then tap Start work monitoring again.")
            } else ensurePermissionsAndStart()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is read; each request in this class asks for a single permission.
        val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        // Code 404 answers the parked web geolocation prompt with the user's choice, not
        // remembered beyond the page (last argument false), so a later page request asks again.
        if (requestCode == 404) {
            pendingGeolocationCallback?.invoke(pendingGeolocationOrigin, granted, false)
            pendingGeolocationCallback = null
            pendingGeolocationOrigin = null
            if (!granted) showLocationHelp()
        } else {
            // Codes 401, 402 and 403 come from the start chain; a grant re-runs the whole chain,
            // which re-checks each permission in order and stops at the next one still missing.
            if (granted) ensurePermissionsAndStart() else show("Crew cannot monitor office exits without the requested location permission.")
        }
    }

    fun signIn() {
        val mail = email.text.toString().trim()
        val secret = password.text.toString()
        // The password is checked for blankness but not trimmed, so surrounding spaces are sent as
        // typed.
        if (mail.isBlank() || secret.isBlank()) { show("Enter your work email and password."); return }
        busy("Signing in…") {
            // Runs on the executor thread; a failed login or a response without a token throws,
            // and busy shows the error while the login screen stays. The device label is
            // manufacturer and model joined by a space.
            store.saveToken(ApiClient(this).login(mail, secret, "${Build.MANUFACTURER} ${Build.MODEL}").getString("token"))
            runOnUiThread { password.text?.clear(); renderSignedIn(true) }
            // openWorkspace and refresh queue further executor work, which starts only after this
            // task finishes.
            openWorkspace()
            refresh()
        }
    }

    fun signOut() {
        busy("Signing out…") {
            try {
                ApiClient(this).logout()
            } catch (_: Throwable) {
                // Local sign-out goes ahead even when the server call fails.
            } finally {
                // Geofences and stored state are dropped whether the server logout succeeded or
                // threw.
                GeofenceRegistrar.remove(this)
                store.clear()
            }
            runOnUiThread {
                // Removes the web session's cookies and unloads the page so the workspace keeps
                // nothing from the signed-out account.
                CookieManager.getInstance().removeAllCookies(null)
                webView.loadUrl("about:blank")
                renderSignedIn(false)
                loginStatus.text = "Signed out securely."
            }
        }
    }

    fun sendExitReason() {
        val message = reason.text.toString().trim()
        val id = store.exitRequestId
        // An id of 0 means no exit request is pending, so the panel cannot send a reason without
        // one.
        if (message.isBlank() || id == 0L) { show("Enter the reason for leaving the office."); return }
        busy("Sending your reason…") {
            val response = ApiClient(this).sendReason(id, message)
            // The id is cleared only after sendReason returns; if it throws, busy reports the
            // error and both the panel and the id stay for another attempt.
            store.exitRequestId = 0L
            runOnUiThread {
                reason.text.clear()
                reasonPanel.visibility = View.GONE
                status.text = response.optString("message", "Reason sent.")
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView() {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            setGeolocationEnabled(true)
            // File and content URIs are refused, and HTTP resources are never loaded into a page.
            allowFileAccess = false
            allowContentAccess = false
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false)
        // Web geolocation is granted only once the app holds fine location permission;
        // otherwise the request is parked until the user answers the system prompt.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                if (ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false)
                } else {
                    pendingGeolocationOrigin = origin
                    pendingGeolocationCallback = callback
                    explainAndRequestClockInLocation()
                }
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                // Stops any fade-out still running from the previous page and restores full
                // opacity before the overlay is shown for the new load.
                workspaceLoading.animate().cancel()
                workspaceLoading.alpha = 1f
                workspaceLoading.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                workspaceLoading.animate()
                    .alpha(0f)
                    .setDuration(220)
                    .withEndAction {
                        // Alpha is reset after hiding so the next time the overlay appears it
                        // starts opaque.
                        workspaceLoading.visibility = View.GONE
                        workspaceLoading.alpha = 1f
                    }
                    .start()
            }

            // Crew stays inside its trusted HTTPS origin. External links open in
            // the browser rather than silently taking an employee out of Crew.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val uri = request.url
                // Only HTTPS URLs on this one exact host stay in the WebView; subdomains, other
                // schemes and other hosts are handed to an external app through ACTION_VIEW.
                if (uri.scheme == "https" && uri.host == "app.example") return false
                startActivity(Intent(Intent.ACTION_VIEW, uri))
                return true
            }
        }
        // Downloads are not handled in the WebView; the URL is passed to whatever app handles
        // ACTION_VIEW.
        webView.setDownloadListener { download, _, _, _, _ ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(download)))
        }
    }

    fun explainAndRequestClockInLocation() {
        AlertDialog.Builder(this)
            .setTitle("Allow location to clock in")
            .setMessage("Crew needs your current location only when your company requires GPS or an office boundary check. Choose ‘While using the app’ on the next screen. Crew does not store your continuous route.")
            .setCancelable(false)
            .setNegativeButton("Not now") { _, _ ->
                pendingGeolocationCallback?.invoke(pendingGeolocationOrigin, false, false)
                // Clearing both fields means a later code 404 result has no callback to answer.
                pendingGeolocationCallback = null; pendingGeolocationOrigin = null
                showLocationHelp()
            }
            .setPositiveButton("Continue") { _, _ ->
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 404)
            }
            .show()
    }

    fun openWorkspace() {
        // Called on the UI thread this block runs at once; called from the executor, as in signIn,
        // it is posted.
        runOnUiThread {
            workspaceLoading.visibility = View.VISIBLE
            workspaceLoading.alpha = 1f
            showWorkspace()
        }
        // The session URL is fetched off the UI thread; on failure the message goes to the status
        // view and the loading overlay stays as it was.
        executor.execute {
            try {
                val session = ApiClient(this).workspaceSession()
                val url = session.getString("url")
                runOnUiThread {
                    webView.loadUrl(url)
                    // Switches back to the workspace tab even if the user moved to attendance
                    // while the URL was being fetched.
                    showWorkspace()
                }
            } catch (error: Exception) {
                runOnUiThread { show(error.message ?: "Crew could not open your workspace.") }
            }
        }
    }

    fun showWorkspace() {
        webView.visibility = View.VISIBLE
        attendanceScreen.visibility = View.GONE
        // The loading overlay is forced on only when the WebView has no URL loaded yet.
        if (webView.url.isNullOrBlank()) workspaceLoading.visibility = View.VISIBLE
        workspaceTab.setBackgroundColor(Color.parseColor("#5B4BFF"))
        workspaceTab.setTextColor(Color.WHITE)
        attendanceTab.setBackgroundColor(Color.parseColor("#EEF0F6"))
        attendanceTab.setTextColor(Color.parseColor("#39465E"))
    }

    fun showAttendance() {
        webView.visibility = View.GONE
        attendanceScreen.visibility = View.VISIBLE
        attendanceTab.setBackgroundColor(Color.parseColor("#5B4BFF"))
        attendanceTab.setTextColor(Color.WHITE)
        workspaceTab.setBackgroundColor(Color.parseColor("#EEF0F6"))
        workspaceTab.setTextColor(Color.parseColor("#39465E"))
        // Every switch to the attendance tab fetches the server state again.
        refresh()
    }

    // Permission requests depend on current UI state, so they stay with the
    // Activity that owns the buttons and result callback.
    fun ensurePermissionsAndStart() {
        // Order: fine location (401), then background location on API 29 and up, then
        // notifications on API 33 and up (403); each missing one is requested and the method
        // returns, and the permission result or onResume calls it again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 401); return
        }
        if (Build.VERSION.SDK_INT >= 29 &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // API 30 and up sends the user to this app's settings page and sets the flag onResume
            // checks; API 29 uses the system dialog with code 402.
            if (Build.VERSION.SDK_INT >= 30) {
                waitingForBackgroundPermission = true
                show("Crew needs Allow all the time location access during your active work session.")
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
            } else ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), 402)
            return
        }
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 403); return
        }
        busy("Starting office monitoring…") {
            // getJSONObject throws when the response has no session object, and busy reports that
            // failure.
            val session = ApiClient(this).start().getJSONObject("session")
            configureSession(session)
            // Only a successful registration disables the start button and marks monitoring
            // active; a failure without a message falls back to a generic text.
            runOnUiThread { GeofenceRegistrar.register(this) { ok, message -> runOnUiThread { if (ok) { status.text = "Office monitoring is active until your shift ends."; start.text = "Monitoring active"; start.isEnabled = false } else show(message ?: "Could not start geofencing.") } } }
        }
    }

    fun showLocationHelp() {
        AlertDialog.Builder(this)
            .setTitle("Location is still off")
            .setMessage("Attendance cannot be recorded while your company’s location policy is active. Open Crew permissions, choose Location, then select ‘Allow only while using the app.’")
            .setNegativeButton("Close", null)
            .setPositiveButton("Open settings") { _, _ -> startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))) }
            .show()
    }

    fun refresh() {
        busy("Checking today’s attendance…") {
            val bootstrap = ApiClient(this).bootstrap()
            val company = bootstrap.getJSONObject("company")
            val office = bootstrap.getJSONObject("office")
            // Office geometry is stored only when a latitude is present; longitude, radius_m and
            // exit_grace_minutes are then required, and a missing one throws after the earlier
            // fields were already written.
            if (!office.isNull("latitude")) {
                store.officeLatitude = office.getDouble("latitude")
                store.officeLongitude = office.getDouble("longitude")
                store.officeRadius = office.getDouble("radius_m").toFloat()
                store.graceMinutes = office.getLong("exit_grace_minutes")
            }
            val attendance = bootstrap.optJSONObject("attendance")
            val session = bootstrap.optJSONObject("monitoring_session")
            // Checks run in order and the first match wins: monitoring disabled, not clocked in,
            // already clocked out, session running, else ready to start. For example, a
            // clocked-out attendance with a leftover session reports complete and does not
            // configure that session.
            val message = when {
                !company.getBoolean("monitoring_enabled") -> "Your company has not enabled work-hour exit monitoring."
                attendance == null -> "Clock in to Crew before starting office monitoring."
                !attendance.isNull("clock_out") -> "Today’s attendance is complete. Monitoring is off."
                // configureSession runs here on the executor thread, scheduling the stop worker
                // for the session the server reports.
                session != null -> { configureSession(session); "Office monitoring is active until your shift ends." }
                else -> "You are clocked in. Start monitoring to protect today’s attendance record."
            }
            runOnUiThread {
                status.text = message
                // Start shows only when clocked in, not clocked out and monitoring enabled, and
                // stays enabled only while no session exists.
                start.visibility = if (attendance != null && attendance.isNull("clock_out") && company.getBoolean("monitoring_enabled")) View.VISIBLE else View.GONE
                start.text = if (session == null) "Start work monitoring" else "Monitoring active"
                start.isEnabled = session == null
            }
        }
    }

    private fun configureSession(session: JSONObject) {
        store.sessionId = session.getString("id")
        // The end time is parsed as an ISO offset date-time and stored as epoch milliseconds.
        val end = OffsetDateTime.parse(session.getString("scheduled_end_at")).toInstant().toEpochMilli()
        store.scheduledEndEpoch = end
        // Schedule the stop worker for the session's end, at least one second from now.
        val delay = (store.scheduledEndEpoch - System.currentTimeMillis()).coerceAtLeast(1000L)
        // Example: end at 17:00 and now 16:30 gives 1,800,000 ms; an end already past gives 1000
        // ms. REPLACE with a name keyed on the session id keeps one pending stop per session,
        // timed by the latest call.
        WorkManager.getInstance(this).enqueueUniqueWork(
            "crew-stop-${store.sessionId}", ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<StopMonitoringWorker>().setInitialDelay(delay, TimeUnit.MILLISECONDS).build(),
        )
        // This path asks for no permission; without fine location it only stores the session and
        // schedules the stop.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            runOnUiThread { GeofenceRegistrar.register(this) }
        }
    }

    fun renderSignedIn(signedIn: Boolean) {
        // Signing out hides the start button and reason panel; signing in leaves them to refresh
        // and onResume.
        loginScreen.visibility = if (signedIn) View.GONE else View.VISIBLE
        appShell.visibility = if (signedIn) View.VISIBLE else View.GONE
        if (!signedIn) {
            start.visibility = View.GONE
            reasonPanel.visibility = View.GONE
        }
    }

    /**
     * Messages go to whichever status view is on screen: the login text while the login screen
     * shows, the attendance status otherwise.
     */
    fun show(message: String) { val target = if (loginScreen.visibility == View.VISIBLE) loginStatus else status; target.text = message }

    @Suppress("TooGenericExceptionCaught") // Report every typed API/network failure as one clear message.
    private fun busy(label: String, action: () -> Unit) { show(label); executor.execute { try { action() } catch (error: Exception) { runOnUiThread { show(error.message ?: "Crew could not complete this request.") } } } }
}
