/*
 * Turns incoming binder transactions into calls on the FusedLocationCallback methods, which
 * concrete subclasses supply.
 */
package fusedlocation.callback;

import android.os.Parcel;

import binder.BaseBinderStub;

/** Binder stub that dispatches incoming fused location provider callback transactions. */
public abstract class FusedLocationCallbackStub extends BaseBinderStub implements FusedLocationCallback {
    public FusedLocationCallbackStub() {
        super(2, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }

    @Override
    public final boolean onTransact(Parcel parcel, int code) {
        // Code 1 carries a parcelled result that is passed to onResult. Code 2 carries no data and
        // calls onEvent. Any other code returns false to report it unhandled.
        if (code != 1) {
            if (code != 2) {
                return false;
            }
            onEvent();
        } else {
            LocationCallbackResult location = ParcelHelper.readParcelable(parcel, LocationCallbackResult.CREATOR);
            // The parcel is finished before onResult runs, so the callback gets only the parsed
            // object.
            ParcelHelper.finishReading(parcel);
            onResult(location);
        }
        return true;
    }
}
