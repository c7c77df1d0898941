package jp.quavalor.popinfo.sdk.device;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;

/**
 * The device's Wi-Fi scanning.
 */
public abstract class WifiScanner {

    /**
     * The requested value, narrowed to what the device can really do: the app must use the Wi-Fi
     * source, Wi-Fi (or scanning while it is off) must be available, and scan results need the
     * location permission and location services.
     */
    public static boolean resolveEnabled(Context context, boolean requested) {
        if (!requested || !MetaDataReader.usesWifi(context)) {
            return false;
        }
        WifiManager manager = getWifiManager(context);
        if (manager == null) {
            return false;
        }
        try {
            if (!manager.isWifiEnabled() && !isScanAlwaysAvailable(manager)) {
                return false;
            }
        } catch (SecurityException e) {
            PLog.e(e);
            return false;
        }
        return PopinfoCommonUtils.hasLocationPermissionForScan(context) && PopinfoCommonUtils.isLocationEnabled(context);
    }

    /**
     * Asks for a fresh scan and answers the access points the device sees now (the last results
     * when the system throttles the scan). Empty when Wi-Fi or the permission is missing.
     */
    public static List<ScanResult> scan(Context context) {
        WifiManager manager = getWifiManager(context);
        if (manager == null) {
            return new ArrayList<>();
        }
        try {
            if (!manager.startScan()) {
                PLog.d("WifiScanner: scan not started, using the last results");
            }
            List<ScanResult> results = manager.getScanResults();
            return results == null ? new ArrayList<ScanResult>() : new ArrayList<>(results);
        } catch (SecurityException e) {
            PLog.e(e);
            return new ArrayList<>();
        }
    }

    private static boolean isScanAlwaysAvailable(WifiManager manager) {
        try {
            return manager.isScanAlwaysAvailable();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
