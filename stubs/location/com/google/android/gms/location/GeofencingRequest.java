// Stand-in for Google Play services location (the device's location service can't run here): only
// the members the app calls, written from those calls. Tasks come from the real play-services-tasks.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {
    public final List<Geofence> geofences;

    private GeofencingRequest(List<Geofence> geofences) {
        this.geofences = geofences;
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();

        public Builder addGeofence(Geofence geofence) { geofences.add(geofence); return this; }
        public GeofencingRequest build() { return new GeofencingRequest(new ArrayList<>(geofences)); }
    }
}
