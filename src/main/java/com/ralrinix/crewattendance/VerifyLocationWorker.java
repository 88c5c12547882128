package com.ralrinix.crewattendance;

import Y.D_2;
import Y.f_2;
import Y.r;
import Y.s_2;
import Y.u_2;

import Z.t_2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import h0.p_2;

import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

public final class VerifyLocationWorker extends Worker {
    public VerifyLocationWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * With no "session" input the work fails. A missing permission, an empty fix or a thrown
     * exception each queue a "monitoring_interrupted" event instead of a position.
     */
    @NonNull
    @Override
    public u_2 doWork() {
        final String session = getInputData().b("session");
        if (session == null) return new r();
        if (q.d_2.a(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            queueInterrupted(session);
            return new Y.t_2();
        }
        try {
            B.d_2 request = new B.d_2(8);
            Context applicationContext = getApplicationContext();
            int apiVersion = B0.e_2.a;
            o0.a_2 apiOptions = o0.b_2.a;
            o0.e_2 settings = o0.e_2.b;
            h0.t_2 api = z0.a_2.i;
            // Blocks this worker thread until the current-location request finishes, within the
            // stated TimeUnit.SECONDS bound.
            Location location = (Location) v0.a_2.a(new z0.a_2(applicationContext, api, apiOptions, settings).c(request), TimeUnit.SECONDS);
            if (location == null) {
                queueInterrupted(session);
            } else {
                Context context = getApplicationContext();
                D_2 manager = t_2.F(context);
                L0.e_2 builder = new L0.e_2(EventUploadWorker.class);
                LinkedHashMap input = new LinkedHashMap();
                input.put("session", session);
                input.put("type", "position");
                input.put("latitude", location.getLatitude());
                input.put("longitude", location.getLongitude());
                input.put("accuracy", location.getAccuracy());
                f_2 data = new f_2(input);
                v0.a_2.E(data);
                // Use the event data as the upload request's input.
                ((p_2) builder.b).e = data;
                manager.l(builder.a());
            }
            // A missing location still counts as done, because the interrupted event has already
            // been queued.
            return new Y.t_2();
        } catch (Exception ignored) {
            queueInterrupted(session);
            // After a failure the interrupted event is queued before the result is returned, so a
            // rerun of this work may queue it again.
            return new s_2();
        }
    }

    private void queueInterrupted(String session) {
        Context context = getApplicationContext();
        D_2 manager = t_2.F(context);
        L0.e_2 builder = new L0.e_2(EventUploadWorker.class);
        LinkedHashMap input = new LinkedHashMap();
        input.put("session", session);
        input.put("type", "monitoring_interrupted");
        f_2 data = new f_2(input);
        v0.a_2.E(data);
        // Use the event data as the upload request's input.
        ((p_2) builder.b).e = data;
        manager.l(builder.a());
    }
}
