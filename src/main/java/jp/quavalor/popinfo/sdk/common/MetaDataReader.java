/*
 * Reads the app's manifest meta-data once and answers configuration questions from it through
 * typed lookups with per-key defaults. Every public method goes through getMetaData, so the first
 * call loads the Bundle and later calls share the same cached object. The location-source checks
 * also write their resolved answers back into that shared Bundle. Where both a source list and a
 * legacy flag exist, the POPINFO_LOCATION_SOURCES list takes precedence.
 */
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import jp.quavalor.popinfo.sdk.common.ConfigKeys;

public abstract class MetaDataReader {
    /**
     * Shared cache filled by the first getMetaData call and never cleared, so meta-data is read
     * from the PackageManager only once per process.
     */
    private static Bundle metaData = null;

    /**
     * Always returns a non-null Bundle: missing meta-data or an unknown package both produce an
     * empty Bundle, so callers can call getString or getBoolean without null checks.
     */
    public static Bundle getMetaData(Context context) {
        try {
            if (metaData == null) {
                Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                metaData = bundle;
                if (bundle == null) {
                    metaData = new Bundle();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            metaData = new Bundle();
        }
        return metaData;
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getMetaString(Context context, String key) {
        Bundle data = getMetaData(context);
        return data.getString(key);
    }

    public static boolean skipBackgroundLocationInit(Context context) {
        Bundle data = getMetaData(context);
        return data.getBoolean("POPINFO_SKIP_INIT_BACKGROUND_LOCATION", false);
    }

    /**
     * Returns false when the key is absent, unlike the named helpers below that supply their own
     * defaults.
     */
    public static boolean getMetaBoolean(Context context, String key) {
        Bundle data = getMetaData(context);
        return data.getBoolean(key);
    }

    public static boolean usesV2SegmentSettings(Context context) {
        Bundle data = getMetaData(context);
        return data.getBoolean("POPINFO_USES_V2_SEGMENT_SETTINGS", false);
    }

    // Resolves a source from the comma separated list once and caches the answer in the bundle
    private static boolean usesLocationSource(Context context, String source) {
        Bundle data = getMetaData(context);
        String key = ConfigKeys.join("POPINFO_LOCATION_SOURCES_", source);
        // A previous call stored the answer under this derived key in the shared cached Bundle, so
        // repeat lookups skip the split.
        if (data.containsKey(key)) {
            return data.getBoolean(key);
        }
        String sourcesStr = data.getString("POPINFO_LOCATION_SOURCES");
        if (sourcesStr != null) {
            // Entries are compared exactly, so spaces around commas or a different case prevent a
            // match. For example, with "GPS,iBeacon" and source "Wi-Fi", neither entry matches and
            // false is cached.
            String[] sources = TextUtils.split(sourcesStr, ",");
            for (String s : sources) {
                if (s.equals(source)) {
                    data.putBoolean(key, true);
                    return true;
                }
            }
        }
        data.putBoolean(key, false);
        return false;
    }

    /**
     * Defaults to true, so the agreement prompt is skipped unless the manifest sets this to false.
     */
    public static boolean skipAgreementInit(Context context) {
        Bundle data = getMetaData(context);
        return data.getBoolean("POPINFO_SKIP_INIT_AGREEMENT", true);
    }

    public static boolean skipPushAgreement(Context context) {
        Bundle data = getMetaData(context);
        return data.getBoolean("POPINFO_SKIP_PUSH_AGREEMENT", false);
    }

    public static boolean usesAnalytics(Context context) {
        return getMetaBoolean(context, "POPINFO_USES_ANALYTICS");
    }

    public static boolean usesBeaconLocation(Context context) {
        return usesIBeacon(context);
    }

    /**
     * Defaults to true when the key is missing.
     */
    public static boolean usesEventTracking(Context context) {
        Bundle data = getMetaData(context);
        return data.getBoolean("POPINFO_USES_EVENT_TRACKING", true);
    }

    /**
     * With a source list present, only a "GPS" entry counts and POPINFO_USES_LOCATION is ignored;
     * with neither key present, location is off.
     */
    public static boolean usesLocation(Context context) {
        Bundle data = getMetaData(context);
        if (data.containsKey("POPINFO_LOCATION_SOURCES")) {
            return usesLocationSource(context, "GPS");
        }
        if (data.containsKey("POPINFO_USES_LOCATION")) {
            return data.getBoolean("POPINFO_USES_LOCATION");
        }
        return false;
    }

    public static boolean usesIBeacon(Context context) {
        return usesLocationSource(context, "iBeacon");
    }

    public static boolean needsLocationPermission(Context context) {
        // Short-circuits, so the Wi-Fi and beacon lookups, and their caching, only run when the
        // earlier checks are false.
        return usesLocation(context) || usesWifi(context) || usesBeaconLocation(context);
    }

    /**
     * On API 29 and above a separate key is read, and it defaults to false instead of true.
     */
    public static boolean usesPopup(Context context) {
        Bundle data = getMetaData(context);
        boolean defaultValue = true;
        String key = "POPINFO_USES_POPUP";
        if (PopinfoCommonUtils.isApi29OrAbove()) {
            defaultValue = false;
            key = "POPINFO_USES_POPUP_ANDROID_Q_OR_HIGHER";
        }
        return data.getBoolean(key, defaultValue);
    }

    public static boolean usesPrivacyControl(Context context) {
        Bundle data = getMetaData(context);
        return data.getBoolean("POPINFO_USES_PRIVACY_CONTROL", false);
    }

    /**
     * Defaults to true when the key is missing.
     */
    public static boolean usesPush(Context context) {
        Bundle data = getMetaData(context);
        return data.getBoolean("POPINFO_USES_PUSH", true);
    }

    public static boolean usesPushOnly(Context context) {
        Bundle data = getMetaData(context);
        return data.getBoolean("POPINFO_USES_PUSH_ONLY", false);
    }

    /**
     * Without a source list, a missing POPINFO_USES_WIFI reads as false.
     */
    public static boolean usesWifi(Context context) {
        Bundle data = getMetaData(context);
        if (data.containsKey("POPINFO_LOCATION_SOURCES")) {
            return usesLocationSource(context, "Wi-Fi");
        }
        return data.getBoolean("POPINFO_USES_WIFI");
    }
}
