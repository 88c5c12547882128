/*
 * Ends monitoring in the background: asks the server to stop the stored session if one exists,
 * removes the geofences and clears the session id. A failed stop call is ignored, so local cleanup
 * always runs and the work reports success.
 */
package com.ralrinix.crewattendance;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public final class StopMonitoringWorker extends Worker {
    public StopMonitoringWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        SecureStore store = new SecureStore(context);
        String session = store.getSessionId();
        if (session != null) {
            try {
                new ApiClient(context).stop(session);
            } catch (Throwable ignored) {
            }
        }
        GeofenceRegistrar.remove(context);
        store.setSessionId(null);
        return new Result.Success();
    }
}
