package jp.quavalor.popinfo.sdk.callback;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

/**
 * Hooks the SDK calls on the app's callback object. Each does nothing unless the app overrides it.
 */
public abstract class PopinfoBaseCallback {

    /** A whitelisted iBeacon came into range. */
    public void onFindIBeaconDeviceIn(Context context, String uuid, int major, int minor, int rssi) {
    }

    /** The server issued this device's popinfo id. */
    public void onGotPopinfoId(Context context, String popinfoId) {
    }

    /** The information (terms) opt-in dialog was answered. */
    public void onInformationOptInEnded(Context context) {
    }

    /** The location opt-in step finished. */
    public void onLocationOptInEnded(Context context) {
    }

    /** The whole opt-in flow finished, with the resulting push and location settings. */
    public void onOptInEnded(Context context, boolean pushEnabled, boolean locationEnabled) {
    }

    /** The opt-in flow is about to show its first dialog. */
    public void onOptInStarted(Context context) {
    }

    /** The push opt-in step finished. */
    public void onPushOptInEnded(Context context) {
    }

    /** The push token was registered with the server. */
    public void onTokenRegistered(Context context, String token) {
    }

    /** A new device location was obtained. */
    public void onUpdateLocation(Context context, Location location) {
    }

    /** A push message arrived; the intent carries the message. */
    public void onReceivedPushMessage(Context context, Intent intent) {
    }
}
