package jp.quavalor.popinfo.sdk.device;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback;
import jp.quavalor.popinfo.sdk.common.AppLifecycleTracker;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.event.StayDatabase;
import jp.quavalor.popinfo.sdk.event.StayTracker;
import jp.quavalor.popinfo.sdk.manager.IntentDispatcher;
import jp.quavalor.popinfo.sdk.manager.MessageManager;
import jp.quavalor.popinfo.sdk.manager.PopinfoSettingsManager;

/**
 * Starts and runs the device readers (location, Wi-Fi, Bluetooth) for the channels that are on: a
 * channel is on when location is enabled, the location mode includes it and the device can
 * really do it.
 */
public abstract class DeviceHelper {

    /** Wi-Fi scans repeat this often while the app is in the foreground. */
    public static final long WIFI_SCAN_INTERVAL_MILLIS = 60 * 1000L;
    /** A stay not seen for this many scan intervals ends. */
    public static final int STAY_SPAN_SCANS = 3;
    public static final long WIFI_STAY_SPAN_MILLIS = STAY_SPAN_SCANS * WIFI_SCAN_INTERVAL_MILLIS;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Runnable nextWifiScan;

    /** Push, Wi-Fi or Bluetooth was just turned on: start the readers of the channels now on. */
    public static void onFeatureEnabled(Context context) {
        startDeviceActions(context);
    }

    /** Location was agreed to while enabled: get a fix now and start the scans. */
    public static void syncLocationStatus(Context context) {
        if (isLocationChannelOn(context)) {
            DeviceLocation.startUpdates(context);
        }
        if (isWifiChannelOn(context)) {
            PopinfoCommonUtils.startPopinfoAction(context, IntentDispatcher.ACTION_WIFI_SCAN);
        }
        if (isBluetoothChannelOn(context)) {
            PopinfoCommonUtils.startPopinfoAction(context, IntentDispatcher.ACTION_BLUETOOTH_SCAN);
        }
    }

    public static void startDeviceActions(Context context) {
        if (isLocationChannelOn(context)) {
            PopinfoCommonUtils.startPopinfoAction(context, IntentDispatcher.ACTION_LOCATION_ALARM);
        }
        if (isWifiChannelOn(context)) {
            PopinfoCommonUtils.startPopinfoAction(context, IntentDispatcher.ACTION_WIFI_SCAN);
        }
        if (isBluetoothChannelOn(context)) {
            PopinfoCommonUtils.startPopinfoAction(context, IntentDispatcher.ACTION_BLUETOOTH_SCAN);
        }
    }

    /**
     * LOCATION_ALARM: asks for a fix when the location channel is on, the SDK may run
     * (foreground, or background location requested) and the location interval has passed since
     * the last request. With the channel off, a running request is ended.
     */
    public static boolean onLocationAlarm(Context context) {
        if (!isLocationChannelOn(context)) {
            DeviceLocation.stopUpdates(context);
            return false;
        }
        if (!PopinfoCommonUtils.isPopinfoReady(context)) {
            return false;
        }
        long now = System.currentTimeMillis();
        PopinfoPrefs.setLocationAlarmTime(context, now);
        long last = PopinfoPrefs.getLocationRequestTime(context);
        if (last > 0 && now - last < PopinfoPrefs.getLocationIntervalMillis(context)) {
            PLog.d("DeviceHelper: location requested " + (now - last) + " ms ago");
            return false;
        }
        return DeviceLocation.startUpdates(context);
    }

    /**
     * WIFI_SCAN: refreshes the whitelist, scans, and hands the access points seen to stay
     * tracking (stays not seen within the Wi-Fi stay span end first). Asks for the next scan one
     * interval later while the app stays in the foreground. Answers the access points seen, or an
     * empty list when the channel is off.
     */
    public static List<ScanResult> onWifiScan(Context context) {
        if (!isWifiChannelOn(context) || !PopinfoCommonUtils.isPopinfoReady(context)) {
            return new ArrayList<>();
        }
        refreshWhitelist(context);
        List<ScanResult> results = WifiScanner.scan(context);
        recordWifiStays(context, results);
        scheduleNextWifiScan(context);
        return results;
    }

    /**
     * Ends the Wi-Fi stays not seen within the stay span, then records each access point seen.
     * One scan's stays (Wi-Fi or beacon) are recorded at a time, so a stay starts once.
     */
    public static synchronized void recordWifiStays(Context context, List<ScanResult> results) {
        StayTracker.deleteExpiredStays(context, DeviceInfo.CATEGORY_WIFI, WIFI_STAY_SPAN_MILLIS);
        for (ScanResult result : results) {
            DeviceInfo info = DeviceInfo.fromWifi(result);
            if (info != null) {
                StayTracker.recordStay(context, info);
            }
        }
    }

    /**
     * Ends the beacon stays not seen within the stay span (STAY_SPAN_SCANS Bluetooth scan
     * intervals), then records each beacon seen. A whitelisted iBeacon that starts a stay is
     * reported to the app's callback.
     */
    public static synchronized void recordBeaconStays(Context context, List<android.bluetooth.le.ScanResult> results) {
        StayTracker.deleteExpiredStays(context, DeviceInfo.CATEGORY_BEACON,
                STAY_SPAN_SCANS * BluetoothScanner.getScanIntervalMillis(context));
        for (android.bluetooth.le.ScanResult result : results) {
            DeviceInfo info = DeviceInfo.fromBeacon(result);
            if (info == null) {
                continue;
            }
            boolean staying = StayDatabase.hasStay(context, info.getEventValue());
            StayTracker.recordStay(context, info);
            if (!staying && info.isIBeacon() && StayDatabase.hasStay(context, info.getEventValue())) {
                PopinfoBaseCallback callback = MessageManager.getAppCallback(context);
                if (callback != null) {
                    callback.onFindIBeaconDeviceIn(context, info.getBeaconUuid(), info.getBeaconMajor(),
                            info.getBeaconMinor(), info.getRssi());
                }
            }
        }
    }

    /** Fetches the whitelist (only a changed one is saved) once the device is registered. */
    private static void refreshWhitelist(Context context) {
        if (PopinfoPrefs.getPopinfoId(context) != null) {
            StayTracker.uploadStayData(context);
        }
    }

    private static synchronized void scheduleNextWifiScan(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (nextWifiScan != null) {
            mainHandler.removeCallbacks(nextWifiScan);
        }
        nextWifiScan = new Runnable() {
            @Override
            public void run() {
                if (AppLifecycleTracker.getInstance().isInForeground()) {
                    PopinfoCommonUtils.startPopinfoAction(app, IntentDispatcher.ACTION_WIFI_SCAN);
                }
            }
        };
        mainHandler.postDelayed(nextWifiScan, WIFI_SCAN_INTERVAL_MILLIS);
    }

    /**
     * BLUETOOTH_SCAN: starts a scan window when the channel is on and the scan interval has
     * passed (refreshing the whitelist first; the beacons seen go to recordBeaconStays when the
     * window ends), and asks for the next scan one interval later while the app stays in the foreground.
     */
    public static boolean onBluetoothScan(Context context) {
        if (!isBluetoothChannelOn(context)) {
            BluetoothScanner.stopScan(context);
            return false;
        }
        if (!PopinfoCommonUtils.isPopinfoReady(context) || !BluetoothScanner.isScanDue(context)) {
            return false;
        }
        refreshWhitelist(context);
        if (!BluetoothScanner.startScan(context)) {
            return false;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppLifecycleTracker.getInstance().isInForeground()) {
                    PopinfoCommonUtils.startPopinfoAction(app, IntentDispatcher.ACTION_BLUETOOTH_SCAN);
                }
            }
        }, BluetoothScanner.getScanIntervalMillis(context));
        return true;
    }

    public static boolean isLocationChannelOn(Context context) {
        return PopinfoPrefs.isLocationEnabled(context)
                && channelFlags(context).location
                && LocationProvider.resolveEnabled(context, true);
    }

    public static boolean isWifiChannelOn(Context context) {
        return PopinfoPrefs.isLocationEnabled(context)
                && channelFlags(context).wifi
                && WifiScanner.resolveEnabled(context, true);
    }

    public static boolean isBluetoothChannelOn(Context context) {
        return PopinfoPrefs.isLocationEnabled(context)
                && channelFlags(context).bluetooth
                && BluetoothScanner.resolveEnabled(context, true);
    }

    private static PopinfoSettingsManager.ChannelFlags channelFlags(Context context) {
        String mode = PopinfoSettingsManager.getLocationMode(context);
        return new PopinfoSettingsManager.ChannelFlags(context, mode == null ? "all" : mode);
    }
}
