package com.ralrinix.crewattendance;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.location.GeofencingClient;

import crewstub.AndroidKeyStoreStandIn;
import crewstub.CrewApiServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Brings the app up under Robolectric as a phone would, against the stand-ins of stubs/. */
public abstract class AppHarness {
    protected CrewApiServer server;
    protected Application app;

    @Before
    public void bringUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        server = new CrewApiServer(Paths.get("stubs/accounts.tsv"));
        System.setProperty("crew.api.url", server.start());
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ralrinix.crewattendance.androidx-startup");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        GeofencingClient.REGISTERED.clear();
        // WorkManager and androidx.startup keep singletons that would outlive the test's application.
        WorkManagerImpl.setDelegate(null);
        forget(WorkManagerImpl.class, "sDefaultInstance");
        forget(AppInitializer.class, "sInstance");
    }

    private static void forget(Class<?> owner, String singleton) throws Exception {
        Field field = owner.getDeclaredField(singleton);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper while background threads work, until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10_000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs in as a seeded account, as the login screen would, and stores the token. */
    protected void signedIn(String email) throws Exception {
        new SecureStore(app).saveToken(new ApiClient(app).login(email, "shift-ready-7", "Robolectric").getString("token"));
    }

    /** Signs in as the seeded crew member, clocks in and opens a monitoring session on the server. */
    protected String openSession() throws Exception {
        signedIn("crew@example.com");
        web("/api/web/attendance/clock-in");
        return new ApiClient(app).start().getJSONObject("session").getString("id");
    }

    /** Runs one worker through WorkManager until it ends or is queued again for a retry. */
    protected WorkInfo runWork(Class<? extends ListenableWorker> worker, Data input) throws Exception {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker).setInputData(input).build();
        WorkManager.getInstance(app).enqueue(request).getResult().get();
        waitUntil(() -> {
            WorkInfo info = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
            return info.getState().isFinished() || info.getRunAttemptCount() > 0 && info.getState() == WorkInfo.State.ENQUEUED;
        });
        return WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
    }

    /** Opens MainActivity and waits until the attendance status line shows the given text. */
    protected ActivityController<MainActivity> launch(String status) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> status.equals(text(controller.get(), R.id.statusText)));
        return controller;
    }

    protected static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A call that the web workspace's page would make, such as clocking in. */
    protected void web(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("crew.api.url") + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "Bearer " + new SecureStore(app).token());
        if (connection.getResponseCode() != 200) fail(path + " answered " + connection.getResponseCode());
    }
}
