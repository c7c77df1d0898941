// Stand-in for androidx.work.impl.utils.NetworkRequestCompat (R8 name d1.f), holding an optional android.net.NetworkRequest.
package d1;

public final class f_2 {
    /** The wrapped NetworkRequest, or null when only a network type is asked for. */
    public final Object a;

    public f_2(Object networkRequest) {
        this.a = networkRequest;
    }
}
