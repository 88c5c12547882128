package com.ralrinix.crewattendance;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Receives the geofence add result and passes it, with the stored context and the caller's
 * callback, to GeofenceRegistrar.onGeofencesAdded.
 */
public final class GeofenceRegistrationCallback implements Function1 {
    public final Context context;
    public final Function2 callback;

    public GeofenceRegistrationCallback(Context context, Function2 callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object value) {
        return GeofenceRegistrar.onGeofencesAdded(context, callback, (Void) value);
    }
}
