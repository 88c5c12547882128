/*
 * Carries one Location across a binder: writeToParcel delegates wholly to Location's own format,
 * and CREATOR reads it back with Location.CREATOR, so both sides match with no header or presence
 * flag of their own.
 */
package fusedlocation.callback;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/** A location result as it crosses the binder. */
public final class LocationCallbackResult implements Parcelable {
    public static final Parcelable.Creator<LocationCallbackResult> CREATOR = new Parcelable.Creator<LocationCallbackResult>() {
        @Override
        public LocationCallbackResult createFromParcel(Parcel source) {
            return new LocationCallbackResult(Location.CREATOR.createFromParcel(source));
        }

        @Override
        public LocationCallbackResult[] newArray(int size) {
            return new LocationCallbackResult[size];
        }
    };

    public final Location location;

    public LocationCallbackResult(Location location) {
        this.location = location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No presence marker is written, so location must be non-null when this is called.
        location.writeToParcel(dest, flags);
    }
}
