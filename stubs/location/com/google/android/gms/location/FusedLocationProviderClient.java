// Stand-in for Google Play services location (the device's location service can't run here): only
// the members the app calls, written from those calls. Tasks come from the real play-services-tasks.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** Answers with the platform's current GPS fix, or null when there is none. */
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        LocationManager manager = context.getSystemService(LocationManager.class);
        return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }
}
