package fusedlocation.callback;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/** Reads binder parcels in the layout the fused location provider writes. */
public final class ParcelHelper {
    private ParcelHelper() {
    }

    /** A presence int, then the value; null when the int says absent. */
    public static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    /** Throws when the parcel still holds unread data. */
    public static void finishReading(Parcel parcel) {
        if (parcel.dataAvail() > 0) {
            throw new BadParcelableException("Parcel has " + parcel.dataAvail() + " unread bytes");
        }
    }
}
