/*
 * Requests and their timeout share two static fields, so only one request runs at a time.
 * startUpdates first calls stopUpdates, then registers a single listener on every enabled provider
 * and posts the timeout. Whichever finishes first ends the request through stopUpdates: the first
 * fix (via onLocation) or the timeout. Both the start and stop methods synchronize on the class.
 */
package jp.quavalor.popinfo.sdk.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.manager.MessageManager;

/**
 * Asks the location providers for one current fix. The first fix is stored (LocationProvider),
 * handed to the app's callback, and ends the request; without a fix the request ends after
 * UPDATE_TIMEOUT_MILLIS.
 */
public abstract class DeviceLocation {

    public static final long UPDATE_TIMEOUT_MILLIS = 60 * 1000L;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a request is registered; stopUpdates uses it to unregister and to tell
     * whether anything is running.
     */
    private static LocationListener listener;
    private static Runnable timeout;

    /** Answers false when location cannot be used or no provider is on. */
    public static synchronized boolean startUpdates(final Context context) {
        // The listener and the timeout outlive this call, so they hold the application context
        // rather than the caller's.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!LocationProvider.resolveEnabled(app, true)) {
            PLog.d("DeviceLocation: location is not available");
            return false;
        }
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        List<String> providers = new ArrayList<>();
        // Only GPS and network are asked for a fresh fix; passive is used only for last-known
        // fixes in LocationProvider.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            return false;
        }
        // Ends any earlier request first; otherwise its listener would stay registered after the
        // field is overwritten, and its timeout would end the new request early.
        stopUpdates(app);
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onLocation(app, location);
            }
        };
        // The time is stored before registering, even if registration then fails; onLocationAlarm
        // compares it against the location interval.
        PopinfoPrefs.setLocationRequestTime(app, System.currentTimeMillis());
        try {
            for (String provider : providers) {
                // A 0 ms and 0 m minimum gives the earliest fix from either provider; both share
                // one listener, so whichever reports first ends the request.
                manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            PLog.e(e);
            // Also removes providers already registered before the exception.
            stopUpdates(app);
            return false;
        }
        timeout = new Runnable() {
            @Override
            public void run() {
                PLog.d("DeviceLocation: no fix in time");
                stopUpdates(app);
            }
        };
        mainHandler.postDelayed(timeout, UPDATE_TIMEOUT_MILLIS);
        return true;
    }

    public static synchronized void stopUpdates(Context context) {
        // The timeout is cleared even when no listener is set.
        if (timeout != null) {
            mainHandler.removeCallbacks(timeout);
            timeout = null;
        }
        if (listener == null) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(listener);
        }
        listener = null;
    }

    private static void onLocation(Context context, Location location) {
        PLog.d("DeviceLocation: " + location.getLatitude() + "," + location.getLongitude());
        LocationProvider.storeLocation(context, location);
        stopUpdates(context);
        PopinfoBaseCallback callback = MessageManager.getAppCallback(context);
        if (callback != null) {
            callback.onUpdateLocation(context, location);
        }
    }
}
