// Stand-in for Google Play services location (the device's location service can't run here): only
// the members the app calls, written from those calls. Tasks come from the real play-services-tasks.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the fences that the device's location service would watch, by their broadcast intent. */
public final class GeofencingClient {
    public static final Map<PendingIntent, List<Geofence>> REGISTERED = new ConcurrentHashMap<>();

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        REGISTERED.computeIfAbsent(intent, key -> new ArrayList<>()).addAll(request.geofences);
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent intent) {
        REGISTERED.remove(intent);
        return Tasks.forResult(null);
    }
}
