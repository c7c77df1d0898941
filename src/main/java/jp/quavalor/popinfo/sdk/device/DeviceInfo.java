package jp.quavalor.popinfo.sdk.device;

import android.bluetooth.le.ScanRecord;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.quavalor.popinfo.sdk.event.EventTracking;

/**
 * A device seen by a scan, as stay tracking uses it: a Wi-Fi access point (category "wifi") or a
 * Bluetooth LE beacon (category "beacon").
 * <p>
 * The event value names the device in its events and keys its stay: "bssid=..&amp;essid=.." for
 * an access point, "uuid=..&amp;major=..&amp;minor=.." for an iBeacon, "name=..&amp;address=.." for
 * another named beacon. The whitelist names it matches (see WhitelistApiRequest) are: an access
 * point's BSSID (lower case, type BSSID) and SSID (type ESSID); an iBeacon's proximity UUID (lower
 * case, type iBeacon), alone or followed by "_major" or "_major_minor"; a beacon's advertised
 * local name (type BLU300).
 */
public final class DeviceInfo {

    public static final String CATEGORY_WIFI = "wifi";
    public static final String CATEGORY_BEACON = "beacon";

    private static final int APPLE_COMPANY_ID = 0x004C;

    private final String eventCategory;
    private final String eventValue;
    private final int rssi;
    private final List<String> whitelistNames;
    private final String beaconUuid;
    private final int beaconMajor;
    private final int beaconMinor;

    private DeviceInfo(String eventCategory, String eventValue, int rssi, List<String> whitelistNames,
                       String beaconUuid, int beaconMajor, int beaconMinor) {
        this.eventCategory = eventCategory;
        this.eventValue = eventValue;
        this.rssi = rssi;
        this.whitelistNames = whitelistNames;
        this.beaconUuid = beaconUuid;
        this.beaconMajor = beaconMajor;
        this.beaconMinor = beaconMinor;
    }

    /** An access point from a Wi-Fi scan, or null when the result has no BSSID. */
    public static DeviceInfo fromWifi(android.net.wifi.ScanResult result) {
        if (result == null || TextUtils.isEmpty(result.BSSID)) {
            return null;
        }
        String bssid = result.BSSID.toLowerCase(Locale.US);
        String ssid = plainSsid(result.SSID);
        List<String> names = new ArrayList<>();
        names.add(bssid + "_BSSID");
        if (!TextUtils.isEmpty(ssid)) {
            names.add(ssid + "_ESSID");
        }
        String value = EventTracking.encodePair("bssid", bssid) + "&" + EventTracking.encodePair("essid", ssid);
        return new DeviceInfo(CATEGORY_WIFI, value, result.level, names, null, -1, -1);
    }

    /**
     * A beacon from a Bluetooth LE scan: an iBeacon when its advertisement carries an iBeacon
     * frame, else a named beacon when it advertises a local name; null for anything else.
     */
    public static DeviceInfo fromBeacon(android.bluetooth.le.ScanResult result) {
        if (result == null) {
            return null;
        }
        ScanRecord record = result.getScanRecord();
        String localName = record == null ? null : record.getDeviceName();
        List<String> names = new ArrayList<>();
        byte[] frame = record == null ? null : record.getManufacturerSpecificData(APPLE_COMPANY_ID);
        if (isIBeaconFrame(frame)) {
            String uuid = uuidOf(frame);
            int major = ((frame[18] & 0xff) << 8) | (frame[19] & 0xff);
            int minor = ((frame[20] & 0xff) << 8) | (frame[21] & 0xff);
            names.add(uuid + "_iBeacon");
            names.add(uuid + "_" + major + "_iBeacon");
            names.add(uuid + "_" + major + "_" + minor + "_iBeacon");
            if (!TextUtils.isEmpty(localName)) {
                names.add(localName + "_BLU300");
            }
            String value = EventTracking.encodePair("uuid", uuid)
                    + "&" + EventTracking.encodePair("major", String.valueOf(major))
                    + "&" + EventTracking.encodePair("minor", String.valueOf(minor));
            return new DeviceInfo(CATEGORY_BEACON, value, result.getRssi(), names, uuid, major, minor);
        }
        if (TextUtils.isEmpty(localName)) {
            return null;
        }
        names.add(localName + "_BLU300");
        String address = result.getDevice() == null ? "" : result.getDevice().getAddress();
        String value = EventTracking.encodePair("name", localName) + "&" + EventTracking.encodePair("address", address);
        return new DeviceInfo(CATEGORY_BEACON, value, result.getRssi(), names, null, -1, -1);
    }

    public String getEventCategory() {
        return eventCategory;
    }

    public String getEventValue() {
        return eventValue;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * The whitelist rows this device starts a stay for: one of its names, with an entry RSSI the
     * device's RSSI reaches. A complete WHERE clause with its values inlined (escaped).
     */
    public String getWhitelistSelection() {
        StringBuilder sb = new StringBuilder("name_type IN (");
        for (int i = 0; i < whitelistNames.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(DatabaseUtils.sqlEscapeString(whitelistNames.get(i)));
        }
        return sb.append(") AND rssi <= ").append(rssi).toString();
    }

    public boolean isIBeacon() {
        return beaconUuid != null;
    }

    public String getBeaconUuid() {
        return beaconUuid;
    }

    public int getBeaconMajor() {
        return beaconMajor;
    }

    public int getBeaconMinor() {
        return beaconMinor;
    }

    /** The SSID without the quotes Android puts around a UTF-8 name; "" for a hidden one. */
    private static String plainSsid(String ssid) {
        if (ssid == null || ssid.equals("<unknown ssid>")) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** Apple manufacturer data of an iBeacon: 0x02 0x15, UUID (16), major (2), minor (2), power (1). */
    private static boolean isIBeaconFrame(byte[] data) {
        return data != null && data.length >= 23 && data[0] == 0x02 && data[1] == 0x15;
    }

    private static String uuidOf(byte[] frame) {
        StringBuilder hex = new StringBuilder();
        for (int i = 2; i < 18; i++) {
            hex.append(String.format(Locale.US, "%02x", frame[i] & 0xff));
        }
        hex.insert(20, '-').insert(16, '-').insert(12, '-').insert(8, '-');
        return hex.toString();
    }
}
