package jp.quavalor.popinfo.sdk.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;

/**
 * The device's location: whether the SDK can use it, and the latest fix it knows.
 */
public abstract class LocationProvider {

    private static final String PREF_LATITUDE = "popinfo_latest_location_latitude";
    private static final String PREF_LONGITUDE = "popinfo_latest_location_longitude";
    private static final String PREF_ACCURACY = "popinfo_latest_location_accuracy";
    private static final String PREF_TIME = "popinfo_latest_location_time";
    private static final String PREF_PROVIDER = "popinfo_latest_location_provider";

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    /**
     * The requested value, narrowed to what the device can really do: the app must use the
     * location source, hold the location permission and have location services on.
     */
    public static boolean resolveEnabled(Context context, boolean requested) {
        return requested
                && MetaDataReader.usesLocation(context)
                && PopinfoCommonUtils.hasLocationPermissionForScan(context)
                && PopinfoCommonUtils.isLocationEnabled(context);
    }

    /**
     * The newest of the fix the SDK stored and the providers' last known fixes, or null when there
     * is none. The providers are asked only with the location permission.
     */
    public static Location getLatestLocation(Context context) {
        Location latest = getStoredLocation(context);
        if (!PopinfoCommonUtils.hasLocationPermissionForScan(context)) {
            return latest;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return latest;
        }
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                    latest = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                PLog.e(e);
            }
        }
        return latest;
    }

    /** Keeps a fix the SDK obtained, so it outlives the process. */
    public static void storeLocation(Context context, Location location) {
        PopinfoPrefs.setStringPref(context, PREF_LATITUDE, String.valueOf(location.getLatitude()));
        PopinfoPrefs.setStringPref(context, PREF_LONGITUDE, String.valueOf(location.getLongitude()));
        PopinfoPrefs.setStringPref(context, PREF_ACCURACY, String.valueOf(location.getAccuracy()));
        PopinfoPrefs.setLongPref(context, PREF_TIME, location.getTime());
        PopinfoPrefs.setStringPref(context, PREF_PROVIDER, location.getProvider());
    }

    static Location getStoredLocation(Context context) {
        String latitude = PopinfoPrefs.getString(context, PREF_LATITUDE);
        String longitude = PopinfoPrefs.getString(context, PREF_LONGITUDE);
        if (latitude == null || longitude == null) {
            return null;
        }
        try {
            Location location = new Location(PopinfoPrefs.getString(context, PREF_PROVIDER));
            location.setLatitude(Double.parseDouble(latitude));
            location.setLongitude(Double.parseDouble(longitude));
            String accuracy = PopinfoPrefs.getString(context, PREF_ACCURACY);
            if (accuracy != null) {
                location.setAccuracy(Float.parseFloat(accuracy));
            }
            location.setTime(PopinfoPrefs.getLongPref(context, PREF_TIME));
            return location;
        } catch (NumberFormatException e) {
            PLog.e(e);
            return null;
        }
    }
}
