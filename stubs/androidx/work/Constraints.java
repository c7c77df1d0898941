// Stand-in for androidx.work.Constraints.
package androidx.work;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.work.impl.utils.NetworkRequestCompat;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import app.work.ContentUriTrigger;

/**
 * When work may run. The network type is a NetworkType as a number (ordinal + 1):
 * 1 NOT_REQUIRED, 2 CONNECTED (the two the code asks for).
 */
public final class Constraints {
    public static final int NOT_REQUIRED = 1;
    public static final int CONNECTED = 2;

    public static final Constraints NONE = new Constraints(new NetworkRequestCompat(null), NOT_REQUIRED, false, false, false, false, -1L, -1L,
            Collections.<ContentUriTrigger>emptySet());

    public final NetworkRequestCompat requiredNetworkRequestCompat;
    public final int requiredNetworkType;
    public final boolean requiresCharging;
    public final boolean requiresDeviceIdle;
    public final boolean requiresBatteryNotLow;
    public final boolean requiresStorageNotLow;
    public final long contentTriggerUpdateDelayMillis;
    public final long contentTriggerMaxDelayMillis;
    public final Set<ContentUriTrigger> contentUriTriggers;

    public Constraints(NetworkRequestCompat requiredNetworkRequestCompat, int requiredNetworkType, boolean requiresCharging,
               boolean requiresDeviceIdle, boolean requiresBatteryNotLow, boolean requiresStorageNotLow,
               long contentTriggerUpdateDelayMillis, long contentTriggerMaxDelayMillis,
               Set<ContentUriTrigger> contentUriTriggers) {
        this.requiredNetworkRequestCompat = requiredNetworkRequestCompat;
        this.requiredNetworkType = requiredNetworkType;
        this.requiresCharging = requiresCharging;
        this.requiresDeviceIdle = requiresDeviceIdle;
        this.requiresBatteryNotLow = requiresBatteryNotLow;
        this.requiresStorageNotLow = requiresStorageNotLow;
        this.contentTriggerUpdateDelayMillis = contentTriggerUpdateDelayMillis;
        this.contentTriggerMaxDelayMillis = contentTriggerMaxDelayMillis;
        this.contentUriTriggers = Collections.unmodifiableSet(new LinkedHashSet<>(contentUriTriggers));
    }

    /** Whether the device's current network meets the network requirement. */
    public boolean isNetworkSatisfied(Context context) {
        if (requiredNetworkType == NOT_REQUIRED && requiredNetworkRequestCompat.wrapped == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Here any connected active network passes, whether or not a NetworkRequest is wrapped,
        // while WorkManager matches the network's capabilities against the request.
        return info != null && info.isConnected();
    }
}
