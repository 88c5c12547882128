package fusedlocation.callback;

/** Receives the fused location provider's callbacks. */
public interface FusedLocationCallback {
    void onResult(LocationCallbackResult result);

    void onEvent();
}
