/*
 * Checks that FusedLocationCallbackStub's Binder transact dispatches by transaction code. Code 1
 * reads a LocationCallbackResult and calls onResult, code 2 calls onEvent, and unknown code 3
 * returns false with no call made. call() starts each parcel with the interface descriptor token,
 * as a Binder caller writes it.
 */
package fusedlocation.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FusedLocationCallbackStubTest {
    private final List<Object> calls = new ArrayList<>();
    private final FusedLocationCallbackStub stub = new FusedLocationCallbackStub() {
        @Override public void onResult(LocationCallbackResult result) { calls.add(result.location); }
        @Override public void onEvent() { calls.add("event"); }
    };

    private static Parcel call() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
        return data;
    }

    @Test
    public void transactionsReachOnResultAndOnEvent() throws Exception {
        Location location = new Location("fused");
        location.setLatitude(52.52);
        Parcel result = call();
        // A leading 1 marks a non-null parcelable ahead of its fields, the usual AIDL encoding.
        result.writeInt(1);
        new LocationCallbackResult(location).writeToParcel(result, 0);
        assertTrue(stub.transact(1, result, null, 0));
        assertTrue(stub.transact(2, call(), null, 0));
        assertFalse(stub.transact(3, call(), null, 0));
        assertEquals(52.52, ((Location) calls.get(0)).getLatitude(), 0);
        assertEquals("event", calls.get(1));
        assertEquals(2, calls.size());
    }
}
