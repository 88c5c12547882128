// Stand-in for Google Play services location (the device's location service can't run here): only
// the members the app calls, written from those calls. Tasks come from the real play-services-tasks.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

/**
 * Reads a geofence broadcast as the location service sends it: the extras "transition",
 * "triggering_location" and "error_code" (-1 when there is no error).
 */
public final class GeofencingEvent {
    private final int errorCode;
    private final int transition;
    private final Location location;

    private GeofencingEvent(int errorCode, int transition, Location location) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.location = location;
    }

    /** Null for an intent that is not a geofence broadcast. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !(intent.hasExtra("transition") || intent.hasExtra("error_code"))) return null;
        return new GeofencingEvent(intent.getIntExtra("error_code", -1), intent.getIntExtra("transition", -1),
            intent.getParcelableExtra("triggering_location", Location.class));
    }

    public int getErrorCode() { return errorCode; }
    public int getGeofenceTransition() { return transition; }
    public Location getTriggeringLocation() { return location; }
}
