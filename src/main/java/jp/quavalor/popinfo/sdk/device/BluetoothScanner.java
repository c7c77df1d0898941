package jp.quavalor.popinfo.sdk.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;

/**
 * Bluetooth LE (beacon) scanning: one scan runs for SCAN_WINDOW_MILLIS, and scans repeat no more
 * often than the scan interval. The interval is set in whole seconds, from
 * MIN_SCAN_INTERVAL_SECONDS to MAX_SCAN_INTERVAL_SECONDS, and kept in milliseconds.
 */
public abstract class BluetoothScanner {

    public static final int MIN_SCAN_INTERVAL_SECONDS = 10;
    public static final int MAX_SCAN_INTERVAL_SECONDS = 3600;
    public static final int DEFAULT_SCAN_INTERVAL_SECONDS = 60;
    public static final long SCAN_WINDOW_MILLIS = 5000L;

    private static final String PREF_SCAN_INTERVAL_MILLIS = "popinfo_bluetooth_scan_interval_millis";
    private static final String PREF_LAST_SCAN_TIME = "popinfo_bluetooth_last_scan_time";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Map<String, ScanResult> results = new LinkedHashMap<>();
    private static ScanCallback scanCallback;
    private static Runnable stopTask;

    /**
     * The requested value, narrowed to what the device can really do: the app must use beacons,
     * the device must have Bluetooth LE with the adapter on, and the location (and, from API 31,
     * Bluetooth scan) permissions must be granted.
     */
    public static boolean resolveEnabled(Context context, boolean requested) {
        if (!requested || !MetaDataReader.usesBeaconLocation(context)) {
            return false;
        }
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        BluetoothAdapter adapter = getAdapter(context);
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        return PopinfoCommonUtils.hasLocationAndBluetoothPermissions(context);
    }

    /**
     * The stored interval, else the SDK string popinfo_bluetooth_scan_interval (seconds, when in
     * range), else DEFAULT_SCAN_INTERVAL_SECONDS.
     */
    public static long getScanIntervalMillis(Context context) {
        if (PopinfoPrefs.hasPref(context, PREF_SCAN_INTERVAL_MILLIS)) {
            return PopinfoPrefs.getLongPref(context, PREF_SCAN_INTERVAL_MILLIS);
        }
        String value = PopinfoCommonUtils.getStringResource(context, "popinfo_bluetooth_scan_interval");
        if (value != null) {
            try {
                int seconds = Integer.parseInt(value.trim());
                if (isInRange(seconds)) {
                    return seconds * 1000L;
                }
            } catch (NumberFormatException e) {
                PLog.e(e);
            }
        }
        return DEFAULT_SCAN_INTERVAL_SECONDS * 1000L;
    }

    /** Stores the interval and answers true, or answers false and keeps the old one when out of range. */
    public static boolean setScanInterval(Context context, int seconds) {
        if (!isInRange(seconds)) {
            return false;
        }
        PopinfoPrefs.setLongPref(context, PREF_SCAN_INTERVAL_MILLIS, seconds * 1000L);
        return true;
    }

    /** True when no scan started within the last interval. */
    public static boolean isScanDue(Context context) {
        long last = PopinfoPrefs.getLongPref(context, PREF_LAST_SCAN_TIME);
        return System.currentTimeMillis() - last >= getScanIntervalMillis(context);
    }

    /**
     * Starts one scan window; answers false when a scan is running or the scanner is not there.
     * When the window ends, the devices seen go to stay tracking; they are kept until the next
     * scan starts.
     */
    public static synchronized boolean startScan(final Context context) {
        if (scanCallback != null) {
            return false;
        }
        BluetoothAdapter adapter = getAdapter(context);
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return false;
        }
        synchronized (results) {
            results.clear();
        }
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                keep(result);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> batch) {
                for (ScanResult result : batch) {
                    keep(result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                PLog.e("BluetoothScanner: scan failed " + errorCode);
            }
        };
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        try {
            scanner.startScan(null, settings, callback);
        } catch (SecurityException e) {
            PLog.e(e);
            return false;
        }
        scanCallback = callback;
        PopinfoPrefs.setLongPref(context, PREF_LAST_SCAN_TIME, System.currentTimeMillis());
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        stopTask = new Runnable() {
            @Override
            public void run() {
                stopScan(app);
                DeviceHelper.recordBeaconStays(app, getLatestResults());
            }
        };
        mainHandler.postDelayed(stopTask, SCAN_WINDOW_MILLIS);
        return true;
    }

    public static synchronized void stopScan(Context context) {
        if (stopTask != null) {
            mainHandler.removeCallbacks(stopTask);
            stopTask = null;
        }
        if (scanCallback == null) {
            return;
        }
        BluetoothAdapter adapter = getAdapter(context);
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        try {
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
        } catch (SecurityException e) {
            PLog.e(e);
        }
        scanCallback = null;
    }

    /** The devices seen by the last scan, one result (the latest) per address. */
    public static List<ScanResult> getLatestResults() {
        synchronized (results) {
            return new ArrayList<>(results.values());
        }
    }

    private static void keep(ScanResult result) {
        synchronized (results) {
            results.put(result.getDevice().getAddress(), result);
        }
    }

    private static boolean isInRange(int seconds) {
        return seconds >= MIN_SCAN_INTERVAL_SECONDS && seconds <= MAX_SCAN_INTERVAL_SECONDS;
    }

    private static BluetoothAdapter getAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }
}
