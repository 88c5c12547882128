package com.ralrinix.crewattendance;

import Y.t_2;
import Y.u_2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public final class StopMonitoringWorker extends Worker {
    public StopMonitoringWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Ends monitoring: it tries to stop the server session, then always removes the geofences and
     * clears the local session. A failed stop call is swallowed, so the work still counts as done.
     */
    @NonNull
    @Override
    public u_2 doWork() {
        Context context = getApplicationContext();
        SecureStore store = new SecureStore(context);
        String session = store.getSessionId();
        if (session != null) {
            try {
                Context activityContext = getApplicationContext();
                new ApiClient(activityContext).stop(session);
            } catch (Throwable throwable) {
                a.a_2.g(throwable);
            }
        }
        GeofenceRegistrar geofenceRegistrar = GeofenceRegistrar.INSTANCE;
        Context geofenceContext = getApplicationContext();
        geofenceRegistrar.remove(geofenceContext);
        store.setSessionId(null);
        return new t_2();
    }
}
