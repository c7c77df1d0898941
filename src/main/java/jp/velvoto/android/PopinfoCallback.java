/*
 * Receives Popinfo SDK events. Every hook is left empty except onReceivedPushMessage, which flags
 * MyApp.pushReceived so that observers of that LiveData learn a push has arrived.
 */
package jp.velvoto.android;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback;

public class PopinfoCallback extends PopinfoBaseCallback {
    @Override // jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback
    public void onFindIBeaconDeviceIn(Context context, String uuid, int major, int minor, int rssi) {
    }

    @Override // jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback
    public void onGotPopinfoId(Context context, String popinfoId) {
    }

    @Override // jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback
    public void onInformationOptInEnded(Context context) {
    }

    @Override // jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback
    public void onLocationOptInEnded(Context context) {
    }

    @Override // jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback
    public void onOptInEnded(Context context, boolean pushEnabled, boolean locationEnabled) {
    }

    @Override // jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback
    public void onOptInStarted(Context context) {
    }

    @Override // jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback
    public void onPushOptInEnded(Context context) {
    }

    @Override // jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback
    public void onTokenRegistered(Context context, String token) {
    }

    @Override // jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback
    public void onUpdateLocation(Context context, Location location) {
    }

    @Override // jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback
    public void onReceivedPushMessage(Context context, Intent intent) {
        // The cast requires the application context to be a MyApp; any other class throws
        // ClassCastException.
        MyApp myApp = (MyApp) context.getApplicationContext();
        // postValue rather than setValue, since LiveData allows it from any thread; several pushes
        // arriving before delivery collapse into one true.
        myApp.pushReceived.postValue(Boolean.TRUE);
    }
}
