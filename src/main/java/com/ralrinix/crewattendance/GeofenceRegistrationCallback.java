package com.ralrinix.crewattendance;

import R0.l_2;
import R0.p_2;

import android.content.Context;

/**
 * Receives the geofence add result and passes it, with the stored context and registration state,
 * to GeofenceRegistrar.onGeofencesAdded.
 */
public final class GeofenceRegistrationCallback implements l_2 {
    public final Context context;
    public final p_2 registrationState;

    public GeofenceRegistrationCallback(Context context, p_2 registrationState) {
        this.context = context;
        this.registrationState = registrationState;
    }

    @Override
    public final Object h(Object value) {
        return GeofenceRegistrar.onGeofencesAdded(context, registrationState, (Void) value);
    }
}
