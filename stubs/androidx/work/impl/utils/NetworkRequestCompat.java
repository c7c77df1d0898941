// Stand-in for androidx.work.impl.utils.NetworkRequestCompat, holding an optional android.net.NetworkRequest.
package androidx.work.impl.utils;

public final class NetworkRequestCompat {
    /** The wrapped NetworkRequest, or null when only a network type is asked for. */
    public final Object wrapped;

    public NetworkRequestCompat(Object networkRequest) {
        this.wrapped = networkRequest;
    }
}
