/*
 * Takes one high-accuracy location fix for a session and queues an EventUploadWorker to send it as
 * a "position" event. Each path that gives no position (no fine-location permission, no fix, or an
 * error while waiting) queues a "monitoring_interrupted" event instead. The session id from the
 * input data goes into every queued event, so each upload is tied to that session.
 */
package com.ralrinix.crewattendance;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

public final class VerifyLocationWorker extends Worker {
    public VerifyLocationWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        final String session = getInputData().getString("session");
        // With no session id there is nothing to report against, so the work fails for good
        // without queuing any event.
        if (session == null) return new Result.Failure();
        // Missing permission is reported as an interruption and ends in success, because a retry
        // would meet the same denial.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            queueInterrupted(session);
            return new Result.Success();
        }
        try {
            Context applicationContext = getApplicationContext();
            // Blocks this worker thread until the current-location request finishes, within the
            // stated bound of 30 seconds.
            Location location = Tasks.await(LocationServices.getFusedLocationProviderClient(applicationContext).getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null), 30, TimeUnit.SECONDS);
            // getCurrentLocation may complete with null when no fix can be obtained; that counts
            // as an interruption, not an error.
            if (location == null) {
                queueInterrupted(session);
            } else {
                Context context = getApplicationContext();
                WorkManager manager = WorkManager.getInstance(context);
                OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(EventUploadWorker.class);
                LinkedHashMap input = new LinkedHashMap();
                input.put("session", session);
                input.put("type", "position");
                // Data accepts the doubles, the float accuracy in metres and the long timestamp as
                // they are, so no conversion is needed.
                input.put("latitude", location.getLatitude());
                input.put("longitude", location.getLongitude());
                input.put("accuracy", location.getAccuracy());
                // The timestamp is taken when the event is queued, not from the Location object.
                input.put("event_at", System.currentTimeMillis());
                Data data = new Data.Builder().putAll(input).build();
                // Use the event data as the upload request's input.
                builder.setInputData(data);
                manager.enqueue(builder.build());
            }
            return new Result.Success();
        } catch (Exception ignored) {
            queueInterrupted(session);
            return new Result.Retry();
        }
    }

    /**
     * Builds an event with only session, type and time, since there is no position to send.
     */
    private void queueInterrupted(String session) {
        Context context = getApplicationContext();
        WorkManager manager = WorkManager.getInstance(context);
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(EventUploadWorker.class);
        LinkedHashMap input = new LinkedHashMap();
        input.put("session", session);
        input.put("type", "monitoring_interrupted");
        input.put("event_at", System.currentTimeMillis());
        Data data = new Data.Builder().putAll(input).build();
        // Use the event data as the upload request's input.
        builder.setInputData(data);
        manager.enqueue(builder.build());
    }
}
