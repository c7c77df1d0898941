package jp.quavalor.popinfo.sdk.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.device.DeviceInfo;
import jp.quavalor.popinfo.sdk.event.EventTracking;

/**
 * Records the user's consent steps as SDK events, and supplies the consent state that is
 * appended to every event sent.
 */
public abstract class AgreementTracker {
    static final String PREF_DIALOG_SHOWN_COUNT = "popinfo_agreement_dialog_shown_count";
    static final String PREF_DEVICE_FOUND_PREFIX = "popinfo_agreement_device_found_";

    /** The agreement dialog was created; counts how often it has been shown. */
    public static void recordAgreementDialogShown(Context context) {
        int count = PopinfoPrefs.getIntPref(context, PREF_DIALOG_SHOWN_COUNT) + 1;
        PopinfoPrefs.setIntPref(context, PREF_DIALOG_SHOWN_COUNT, count);
        EventTracking.addEventTracking(context, "_agreement.show",
                EventTracking.encodePair("count", String.valueOf(count)));
    }

    /** The user accepted the information (terms) dialog. */
    public static void trackAgreementAccepted(Context context) {
        EventTracking.addEventTracking(context, "_agreement.information",
                EventTracking.encodePair("accepted", "true"));
    }

    /** The push step was answered; records whether push ended up enabled. */
    public static void trackPushAccepted(Context context) {
        EventTracking.addEventTracking(context, "_agreement.push",
                EventTracking.encodePair("enabled", String.valueOf(PopinfoPrefs.isEnabled(context))));
    }

    /** The location step was answered; records the resulting location state. */
    public static void trackLocationAccepted(Context context) {
        List<PopinfoEventItem> items = new ArrayList<>();
        items.add(new PopinfoEventItem("enabled", String.valueOf(PopinfoPrefs.isLocationEnabled(context))));
        items.add(new PopinfoEventItem("permission", String.valueOf(PopinfoCommonUtils.hasFineLocationPermission(context))));
        if (PopinfoCommonUtils.isBluetoothScanRequired(context)) {
            items.add(new PopinfoEventItem("bluetooth",
                    String.valueOf(PopinfoPrefs.getBooleanPref(context, "popinfo_agreement_bluetooth"))));
        }
        EventTracking.addEventTracking(context, "_agreement.location", EventTracking.joinEventItems(items));
    }

    /** Same as trackLocationAccepted; the name the opt-in fragment uses. */
    public static void recordLocationAgreement(Context context) {
        trackLocationAccepted(context);
    }

    /**
     * A whitelisted device came into range. The first one of each category after the location
     * agreement is recorded once.
     */
    public static void trackDevice(Context context, DeviceInfo deviceInfo) {
        String category = deviceInfo.getEventCategory();
        String key = PREF_DEVICE_FOUND_PREFIX + category;
        if (PopinfoPrefs.getBooleanPref(context, key)) {
            return;
        }
        if (EventTracking.addEventTracking(context, "_agreement.device",
                EventTracking.encodePair("category", category))) {
            PopinfoPrefs.setBooleanPref(context, key, true);
        }
    }

    /**
     * The consent flags stored so far, as event parameters (agreementPush, agreementLocation,
     * agreementBluetooth). Flags never stored are left out, so an app that has shown no agreement
     * adds nothing.
     */
    public static List<PopinfoEventItem> getExtraEventItems(Context context) {
        List<PopinfoEventItem> items = new ArrayList<>();
        addFlag(context, items, "agreementPush", "popinfo_agreement_push");
        addFlag(context, items, "agreementLocation", "popinfo_agreement_location");
        addFlag(context, items, "agreementBluetooth", "popinfo_agreement_bluetooth");
        return items;
    }

    private static void addFlag(Context context, List<PopinfoEventItem> items, String name, String prefKey) {
        if (!PopinfoPrefs.hasPref(context, prefKey)) {
            return;
        }
        Object value = PopinfoPrefs.getPreferences(context).getAll().get(prefKey);
        boolean flag = value instanceof Integer ? (Integer) value > 0 : Boolean.TRUE.equals(value);
        items.add(new PopinfoEventItem(name, String.valueOf(flag)));
    }
}
