package com.ralrinix.crewattendance;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.location.GeofencingClient;

import crewstub.AndroidKeyStoreStandIn;
import crewstub.CrewApiServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
    public void tearDown() {
        server.stop();
        GeofencingClient.REGISTERED.clear();
        WorkManagerImpl.getInstance(app).getWorkDatabase().close();
        WorkManagerImpl.setDelegate(null);
    }

    /** Runs the main looper while background threads work, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A call that the web workspace's page would make, such as clocking in. */
    protected void web(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("crew.api.url") + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "Bearer " + new SecureStore(app).token());
        if (connection.getResponseCode() != 200) fail(path + " answered " + connection.getResponseCode());
    }
}
