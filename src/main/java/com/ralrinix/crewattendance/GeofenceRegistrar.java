package com.ralrinix.crewattendance;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Registers and removes the one office geofence that SecureStore describes, and shows the ongoing
 * monitoring notice while it is registered.
 */
public final class GeofenceRegistrar {
    public static final GeofenceRegistrar INSTANCE = new GeofenceRegistrar();

    private GeofenceRegistrar() {
    }

    public static void register(Context context) {
        register(context, null);
    }

    /**
     * Adds a circular enter and exit fence around the stored office. The callback, when given,
     * hears true once the fence is added, or false with the error's message.
     */
    public static void register(Context context, Function2<? super Boolean, ? super String, Unit> callback) {
        SecureStore store = new SecureStore(context);
        Geofence office = new Geofence.Builder()
            .setRequestId("crew-office")
            .setCircularRegion(store.getOfficeLatitude(), store.getOfficeLongitude(), store.getOfficeRadius())
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
            .build();
        GeofencingRequest request = new GeofencingRequest.Builder().addGeofence(office).build();
        LocationServices.getGeofencingClient(context).addGeofences(request, pendingIntent(context))
            .addOnSuccessListener(new GeofenceRegistrationCallback(context, callback)::invoke)
            .addOnFailureListener(error -> {
                if (callback != null) callback.invoke(false, error.getMessage());
            });
    }

    public static Object onGeofencesAdded(Context context, Function2 callback, Void result) {
        CrewNotifications.INSTANCE.showActive(context);
        if (callback != null) callback.invoke(true, null);
        return Unit.INSTANCE;
    }

    public static void remove(Context context) {
        LocationServices.getGeofencingClient(context).removeGeofences(pendingIntent(context));
        CrewNotifications.INSTANCE.stopActive(context);
    }

    // Geofence intents must be mutable, so the location service can add the transition details.
    private static PendingIntent pendingIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, GeofenceReceiver.class),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
