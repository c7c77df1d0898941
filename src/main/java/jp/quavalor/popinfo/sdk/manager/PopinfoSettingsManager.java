/*
 * Keeps the SDK's user settings in preferences and, for settings the server must know about, runs
 * a guarded send-then-save sequence. The public setters for enablement, location mode, location
 * on/off and privacy status first check agreements, registration or privacy state. They then turn
 * old and new values into a list of NamedPair changes and pass it to updateUserStatus. That method
 * shows a saving dialog, drops channel values equal to those last sent, sends the rest in a task,
 * and writes the preference only when the task reports success. The static dialog field is the one
 * piece of shared state: it lets the task's completion dismiss the saving dialog.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.PopinfoPrivacyControlStatus;
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.quavalor.popinfo.sdk.common.ActivityDialogLauncher;
import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.NamedPair;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.device.BluetoothScanner;
import jp.quavalor.popinfo.sdk.device.DeviceHelper;
import jp.quavalor.popinfo.sdk.device.LocationProvider;
import jp.quavalor.popinfo.sdk.device.WifiScanner;
import jp.quavalor.popinfo.sdk.event.EventTracking;
import jp.quavalor.popinfo.sdk.net.UserStatusRequest;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PopinfoSettingsManager {
    /**
     * Set only by showDialog with keep true, so it holds the saving dialog. Error and retry
     * dialogs are shown without being stored, and hideDialog cannot dismiss them.
     */
    private static AlertDialog dialog = null;

    /**
     * The interval is stored as a string, with a string resource as its default. Any value that
     * fails to parse, including a non-numeric default, yields -1.
     */
    public static int getInfoInterval(Context context) {
        String defaultValue = PopinfoCommonUtils.getStringResource(context, "popinfo_getinfo_interval_default");

        try {
            return Integer.parseInt(PopinfoPrefs.getStringPref(context, "popinfo_getinfo_interval", defaultValue));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static List getFilteredItems(Context context, List items) throws JSONException {
        return filterChangedItems(context, items);
    }

    public static void hideDialog() {
        dismissDialog();
    }

    /**
     * Decodes a location-mode string into three channel flags. A flag is true only if the manifest
     * metadata enables that channel and the mode selects it. For example, with all three channels
     * enabled in metadata, "|fused|wifi|" gives location and wifi true and bluetooth false. ""
     * selects nothing, so all three flags are false.
     */
    public static class ChannelFlags {
        public boolean location;
        public boolean wifi;
        public boolean bluetooth;

        public ChannelFlags(Context context, String mode) {
            // "all" selects every channel the metadata allows. Any other string is matched by its
            // pipe-delimited names.
            if (mode.equals("all")) {
                this.location = MetaDataReader.usesLocation(context);
                this.wifi = MetaDataReader.usesWifi(context);
                this.bluetooth = MetaDataReader.usesBeaconLocation(context);
            } else {
                this.location = MetaDataReader.usesLocation(context) && mode.contains("|fused|");
                this.wifi = MetaDataReader.usesWifi(context) && mode.contains("|wifi|");
                this.bluetooth = MetaDataReader.usesBeaconLocation(context) && mode.contains("|bluetooth|");
            }

        }

        /**
         * Called as old.changesFrom(new): it lists each flag that differs, carrying the new value.
         * For example, an old mode "all" and a new mode "|wifi|", with all channels allowed, give
         * location_enabled=false and bluetooth_enabled=false.
         */
        public List changesFrom(ChannelFlags other) {
            ArrayList items = new ArrayList();
            if (this.location != other.location) {
                items.add(new NamedPair("location_enabled", other.location));
            }

            if (this.wifi != other.wifi) {
                items.add(new NamedPair("wifi_enabled", other.wifi));
            }

            if (this.bluetooth != other.bluetooth) {
                items.add(new NamedPair("bluetooth_enabled", other.bluetooth));
            }

            return items;
        }
    }

    private static void showErrorDialog(Context context, int errId) {
        showDialog(context, errId, false);
    }

    public static void showRetryDialog(Context context) {
        showDialog(context, ActivityDialogLauncher.RETRY, false);
    }

    // Returns "all" when every available channel is on, otherwise "|name|name|" of the enabled ones
    private static String buildLocationModeValue(Context context, boolean fused, boolean wifi, boolean bluetooth) {
        // Channels the metadata does not allow are skipped, so they never stop the result from
        // being "all". If only location and wifi are allowed, with fused true and wifi false, the
        // result is "|fused|". If every allowed flag is false, joining an empty list also yields
        // "||".
        ArrayList nameList = new ArrayList();
        if (MetaDataReader.usesLocation(context)) {
            nameList.add(new NamedPair("fused", fused));
        }

        if (MetaDataReader.usesWifi(context)) {
            nameList.add(new NamedPair("wifi", wifi));
        }

        if (MetaDataReader.usesBeaconLocation(context)) {
            nameList.add(new NamedPair("bluetooth", bluetooth));
        }

        if (nameList.size() == 0) {
            return "||";
        } else {
            boolean isAllChecked = true;
            ArrayList<String> checkedNames = new ArrayList();

            NamedPair pair;
            // The update clause runs after each body pass and ANDs the current pair's flag into
            // isAllChecked. A single false among the allowed channels therefore rules out "all".
            for(Iterator iterator = nameList.iterator(); iterator.hasNext(); isAllChecked = isAllChecked && (Boolean)pair.second) {
                pair = (NamedPair)iterator.next();
                if ((Boolean)pair.second) {
                    checkedNames.add(pair.first);
                }
            }

            return isAllChecked ? "all" : "|" + TextUtils.join("|", checkedNames) + "|";
        }
    }

    public static String getLocationMode(Context context) {
        return PopinfoPrefs.getString(context, "popinfo_location_mode");
    }

    /**
     * The message count is stored as a string. A value that fails to parse falls back to 1000,
     * which is also the value setMessagesNum substitutes for non-positive input.
     */
    public static int getMessagesNum(Context context) {
        String defaultValue = PopinfoCommonUtils.getStringResource(context, "popinfo_messages_num_default");

        try {
            return Integer.parseInt(PopinfoPrefs.getStringPref(context, "popinfo_messages_num", defaultValue));
        } catch (NumberFormatException e) {
            return 1000;
        }
    }

    public static void setVibrationEnabled(Context context, boolean enabled) {
        PopinfoPrefs.setBooleanPref(context, "popinfo_vibration_enabled", enabled);
    }

    /**
     * Called from the task's doInBackground. "enabled" and "push_enabled" always pass through
     * unchanged. Each channel flag is first adjusted by its device class's resolveEnabled, then
     * kept only if it differs from the matching key in the last-sent JSON stored under
     * popinfo_old_send_value. Pairs with any other key are dropped.
     */
    private static List filterChangedItems(Context context, List items) throws JSONException {
        String oldJsonStr = PopinfoPrefs.getString(context, "popinfo_old_send_value");
        List nameList = new ArrayList();
        JSONObject oldJsonObj = NetworkManager.toJsonObject(context, oldJsonStr);
        Iterator iterator = items.iterator();

        while (iterator.hasNext()) {
            Pair pair = (Pair) iterator.next();
            boolean enabled;
            boolean isChanged;
            if (((String) pair.first).equals("enabled")) {
                nameList.add(new NamedPair("enabled", pair.second));
            } else if (((String) pair.first).equals("push_enabled")) {
                nameList.add(new NamedPair("push_enabled", pair.second));
            } else {
                if (((String) pair.first).equals("location_enabled")) {
                    // The resolved value, not the requested one, is both compared and sent. The
                    // server therefore receives what resolveEnabled reports for this device.
                    enabled = LocationProvider.resolveEnabled(context, (boolean) pair.second);
                    isChanged = NetworkManager.isValueChanged(context, oldJsonObj, "location_enabled", enabled);
                    if (isChanged) {
                        nameList.add(new NamedPair("location_enabled", enabled));
                    }
                } else if (((String) pair.first).equals("wifi_enabled")) {
                    enabled = WifiScanner.resolveEnabled(context, (boolean) pair.second);
                    isChanged = NetworkManager.isValueChanged(context, oldJsonObj, "wifi_enabled", enabled);
                    if (isChanged) {
                        nameList.add(new NamedPair("wifi_enabled", enabled));
                    }
                } else if (((String) pair.first).equals("bluetooth_enabled")) {
                    enabled = BluetoothScanner.resolveEnabled(context, (boolean) pair.second);
                    isChanged = NetworkManager.isValueChanged(context, oldJsonObj, "bluetooth_enabled", enabled);
                    if (isChanged) {
                        nameList.add(new NamedPair("bluetooth_enabled", enabled));
                    }
                }
            }
        }

        return nameList;
    }

    public static void setLocationInterval(Context context, int locationInterval) {
        // Out-of-range values are replaced rather than rejected: 0 becomes 5, and so does 1000.
        // 999 is kept.
        if (locationInterval <= 0 || locationInterval > 999) {
            locationInterval = 5;
        }

        PopinfoPrefs.setStringPref(context, "popinfo_location_interval", String.valueOf(locationInterval));
    }

    public static void setMessagesNum(Context context, int messagesNum) {
        if (messagesNum <= 0) {
            messagesNum = 1000;
        }

        PopinfoPrefs.setStringPref(context, "popinfo_messages_num", String.valueOf(messagesNum));
    }

    /**
     * While privacy control is pending, this reports false whatever is stored. Otherwise the
     * default is true when the preference was never written.
     */
    public static boolean isEventTrackingEnabled(Context context) {
        if (PopinfoPrefs.isPrivacyControlPending(context)) {
            PLog.Privacy.logBlocked(context, "PopinfoSettingsManager isEventTrackingEnabled");
            return false;
        } else {
            return PopinfoPrefs.getBooleanPrefDefault(context, "popinfo_event_tracking_enabled", true);
        }
    }

    private static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }

        // Cleared even when nothing was shown, so the next keep-true showDialog creates a fresh
        // dialog.
        dialog = null;
    }

    public static void setPopupEnabled(Context context, boolean enabled) {
        PopinfoPrefs.setBooleanPref(context, "popinfo_popup_enabled", enabled);
    }

    public static void setSoundEnabled(Context context, boolean enabled) {
        PopinfoPrefs.setBooleanPref(context, "popinfo_sound_enabled", enabled);
    }

    private static void showDialog(Context context, int errId, boolean keep) {
        Activity activity = null;
        // A non-Activity context shows nothing. The caller's callback still fires on its own path.
        if (context instanceof Activity) {
            activity = (Activity)context;
        }

        if (activity != null) {
            // With keep true, at most one stored dialog exists, and a second request while one is
            // stored is ignored. With keep false, the dialog is shown but not tracked.
            if (keep) {
                if (dialog == null) {
                    dialog = ActivityDialogLauncher.show(activity, errId);
                }
            } else {
                ActivityDialogLauncher.show(activity, errId);
            }
        }

    }

    /**
     * Order matters. Push support is checked first, then agreements, then registration. A
     * registered install with the same value answers true without any network call. An
     * unregistered install may only turn enabling on, and that change is saved locally with no
     * send. Turning it off while unregistered shows an error and answers false.
     */
    public static void setEnabled(final Context context, final boolean enabled, final PopinfoAsyncCallback callback) {
        if (!MetaDataReader.usesPush(context)) {
            callback.onResponse(false);
        } else if (!PopinfoPrefs.isAllAgreementsDone(context)) {
            showErrorDialog(context, ActivityDialogLauncher.AGREEMENTS_MISSING);
            callback.onResponse(false);
        } else if (NetworkManager.isRegistered(context)) {
            if (isEnabled(context) == enabled) {
                callback.onResponse(true);
                return;
            }

            List items = new ArrayList();
            items.add(new NamedPair("push_enabled", enabled));
            // Only push_enabled is sent, but the value is saved under popinfo_enabled once the
            // send succeeds.
            updateUserStatus(context, "popinfo_enabled", enabled, items, callback);
        } else if (enabled) {
            PopinfoPrefs.setBooleanPref(context, "popinfo_enabled", true);
            ManagerHelper.onSettingsUpdated(context);
            callback.onResponse(true);
        } else {
            showErrorDialog(context, ActivityDialogLauncher.NOT_REGISTERED);
            callback.onResponse(false);
        }

    }

    /**
     * Both mode strings are decoded with ChannelFlags, and only channels that actually change are
     * sent. If no flag changes, the callback gets true and the preference is left as it was. For
     * example, with all channels allowed, switching from "all" to "|fused|wifi|bluetooth|" keeps
     * the stored "all".
     */
    private static void updateLocationStatus(Context context, String key, Object value, String oldValue, String newValue, PopinfoAsyncCallback callback) {
        if (!PopinfoPrefs.isAllAgreementsDone(context)) {
            showErrorDialog(context, ActivityDialogLauncher.AGREEMENTS_MISSING);
            callback.onResponse(false);
        } else if (!NetworkManager.isRegistered(context)) {
            showErrorDialog(context, ActivityDialogLauncher.NOT_REGISTERED);
            callback.onResponse(false);
        } else {
            ChannelFlags oldFlag = new ChannelFlags(context, oldValue);
            ChannelFlags newFlag = new ChannelFlags(context, newValue);
            List items = oldFlag.changesFrom(newFlag);
            if (items.size() == 0) {
                callback.onResponse(true);
            } else {
                updateUserStatus(context, key, value, items, callback);
            }
        }
    }

    private static void updateUserStatus(final Context context, final String key, final Object value, final List items, final PopinfoAsyncCallback callback) {
        // No dialog and no send happen while privacy control is pending. The caller just gets
        // false.
        if (PopinfoPrefs.isPrivacyControlPending(context)) {
            PLog.Privacy.logBlocked(context, "PopinfoSettingsManager updateUserStatus");
            callback.onResponse(false);
        } else {
            // keep true stores this dialog in the static field so that onPostExecute can dismiss
            // it through hideDialog.
            showDialog(context, ActivityDialogLauncher.SAVING, true);
            PAsyncTask task = new PAsyncTask(callback) {
                // Written in doInBackground and read in onPostExecute. It stays null if
                // getFilteredItems throws.
                private List changedItems;

                @Override
                public Boolean doInBackground(Object... params) {
                    try {
                        this.changedItems = PopinfoSettingsManager.getFilteredItems(context, items);
                        // When filtering leaves nothing, no request is sent, but true is still
                        // returned. The new value is then saved locally.
                        if (this.changedItems.size() > 0) {
                            UserStatusRequest userStatuses = new UserStatusRequest(context, this.changedItems, true);
                            userStatuses.send();
                        }

                        return true;
                    } catch (IOException | JSONException e) {
                        PLog.e(e);
                        return false;
                    }
                }

                public void onPostExecute(Boolean result) {
                    PopinfoSettingsManager.hideDialog();
                    if (result) {
                        // popinfo_location_mode is the only string-valued key passed in. Every
                        // other key must carry a Boolean value, or the cast fails.
                        if (key.equals("popinfo_location_mode")) {
                            PopinfoPrefs.setStringPref(context, key, (String)value);
                        } else {
                            PopinfoPrefs.setBooleanPref(context, key, (Boolean)value);
                        }

                        List<PopinfoEventItem> list = new ArrayList();
                        if (this.changedItems != null) {
                            Iterator iterator = this.changedItems.iterator();

                            while(iterator.hasNext()) {
                                NamedPair pair = (NamedPair)iterator.next();
                                // Event keys come from the filtered items. For example,
                                // "wifi_enabled" becomes "wifiEnabled" with value "true",
                                // "push_enabled" becomes "pushEnabled", and "enabled" stays
                                // "enabled".
                                String eventKey = pair.first.replace("_enabled", "Enabled");
                                String eventVal = pair.second.toString();
                                PopinfoEventItem item = new PopinfoEventItem(eventKey, eventVal);
                                list.add(item);
                            }
                        }

                        // No event is recorded when filtering removed every item.
                        if (list.size() > 0) {
                            EventTracking.addEventTracking(context, "_update.status", EventTracking.joinEventItems(list));
                        }

                        // This scans the unfiltered items, so a push, wifi or bluetooth flag being
                        // turned on triggers onFeatureEnabled even if it was filtered out as
                        // unchanged. A location_enabled change never triggers it. The break keeps
                        // it to one call.
                        Iterator iterator = items.iterator();

                        while(iterator.hasNext()) {
                            Pair pair = (Pair)iterator.next();
                            if ((((String)pair.first).equals("push_enabled") || ((String)pair.first).equals("wifi_enabled") || ((String)pair.first).equals("bluetooth_enabled")) && (Boolean)pair.second) {
                                DeviceHelper.onFeatureEnabled(context);
                                break;
                            }
                        }

                        ManagerHelper.onSettingsUpdated(context);
                        callback.onResponse(true);
                    } else {
                        // The retry dialog is suppressed when the app uses privacy control. The
                        // callback gets false in both cases.
                        if (!MetaDataReader.usesPrivacyControl(context)) {
                            PopinfoSettingsManager.showRetryDialog(context);
                        }

                        callback.onResponse(false);
                    }

                }

                @Override
                public void onPostExecute(Object result) {
                    // Routes the Object-typed overload to the Boolean version above.
                    onPostExecute((Boolean) result);
                }
            };
            task.execute();
        }
    }

    public static void setLocationMode(final Context context, final String mode, final PopinfoAsyncCallback callback) {
        // The stored mode is the baseline, so the server receives only the channels this new mode
        // changes.
        String oldMode = getLocationMode(context);
        updateLocationStatus(context, "popinfo_location_mode", mode, oldMode, mode, callback);
    }

    public static void setPrivacyControlStatus(final Context context, final PopinfoPrivacyControlStatus status, final PopinfoAsyncCallback callback) {
        PLog.d("<PRIVACY_CONTROL> setPrivacyControlStatus() " + status);
        // If the app does not use privacy control and there is no callback, the call does nothing
        // at all.
        if (!MetaDataReader.usesPrivacyControl(context)) {
            if (callback != null) {
                callback.onResponse(false);
                return;
            }
        } else {
            if (context == null) {
                if (callback != null) {
                    callback.onResponse(false);
                }

                return;
            }

            final PopinfoPrivacyControlStatus current = PopinfoPrefs.getPrivacyControlStatus(context);
            // Setting the current status again succeeds immediately with no send.
            if (current == status) {
                if (callback != null) {
                    callback.onResponse(true);
                }
            } else if (status == PopinfoPrivacyControlStatus.Accepted) {
                // In the Accepted branch, the new status is stored before anything else. If the
                // later send fails, it is reverted to the previous status.
                PopinfoPrefs.setIntPref(context, "popinfo_privacy_control", status.ordinal());
                String registryId = PopinfoPrefs.getStoredPopinfoId(context);
                // With no stored popinfo id, the SDK is started and the call succeeds without a
                // status send.
                if (registryId == null) {
                    Popinfo.start(context, true);
                    if (callback != null) {
                        callback.onResponse(true);
                    }
                } else {
                    // Re-sends the stored push preference with enabled true. The SDK starts only
                    // after the server accepts it.
                    setEnabledWithPush(context, PopinfoPrefs.isEnabled(context), true, new PopinfoAsyncCallback<Boolean>() {
                        @Override
                        public void onResponse(Boolean value) {
                            if (!value) {
                                PopinfoPrefs.setIntPref(context, "popinfo_privacy_control", current.ordinal());
                                if (callback != null) {
                                    callback.onResponse(false);
                                }
                            } else {
                                Popinfo.start(context, true);
                                if (callback != null) {
                                    callback.onResponse(true);
                                }
                            }

                        }
                    });
                }
            } else if (NetworkManager.isRegistered(context) && current == PopinfoPrivacyControlStatus.Accepted) {
                // Leaving Accepted while registered sends enabled false while the stored status is
                // still Accepted. The new status is written only after success, and on failure the
                // old status stays.
                setEnabledWithPush(context, PopinfoPrefs.isEnabled(context), false, new PopinfoAsyncCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean value) {
                        if (!value) {
                            if (callback != null) {
                                callback.onResponse(false);
                            }
                        } else {
                            PopinfoPrefs.setIntPref(context, "popinfo_privacy_control", status.ordinal());
                            if (callback != null) {
                                callback.onResponse(true);
                            }
                        }

                    }
                });
            } else {
                // Any other transition, such as unregistered or not coming from Accepted, is saved
                // locally with no send.
                PopinfoPrefs.setIntPref(context, "popinfo_privacy_control", status.ordinal());
                if (callback != null) {
                    callback.onResponse(true);
                }
            }
        }

    }

    /**
     * The preference is written before the periodic event work is scheduled or cancelled, so both
     * always reflect the same setting.
     */
    public static void setEventTrackingEnabled(Context context, boolean enabled) {
        PopinfoPrefs.setBooleanPref(context, "popinfo_event_tracking_enabled", enabled);
        if (enabled) {
            PopinfoCommonUtils.schedulePeriodicEventSend(context);
        } else {
            PopinfoCommonUtils.cancelPeriodicEventWork(context);
        }

    }

    public static void setLocationEnabled(final Context context, final boolean enabled, final PopinfoAsyncCallback callback) {
        // Asking for the current value answers false here, whereas setEnabled answers true in the
        // same case.
        if (isLocationEnabled(context) == enabled) {
            callback.onResponse(false);
        } else {
            String mode = getLocationMode(context);
            if (enabled) {
                // Enabling compares "" (no channels) with the stored mode, so every channel that
                // mode selects is sent as turned on. Disabling swaps the two, sending each one as
                // off. The boolean is stored under popinfo_location_enabled.
                updateLocationStatus(context, "popinfo_location_enabled", enabled, "", mode, callback);
            } else {
                updateLocationStatus(context, "popinfo_location_enabled", enabled, mode, "", callback);
            }
        }

    }

    /**
     * Both items always survive filterChangedItems and are sent. Only pushEnabled is saved, under
     * popinfo_enabled; the enabled flag is sent but not stored here.
     */
    public static void setEnabledWithPush(Context context, boolean pushEnabled, boolean enabled, PopinfoAsyncCallback callback) {
        if (!MetaDataReader.usesPush(context)) {
            callback.onResponse(false);
        } else {
            List tmpItems = new ArrayList();
            tmpItems.add(new NamedPair("push_enabled", pushEnabled));
            tmpItems.add(new NamedPair("enabled", enabled));
            updateUserStatus(context, "popinfo_enabled", pushEnabled, tmpItems, callback);
        }

    }

    public static void setLocationModeFlags(Context context, boolean fused, boolean wifi, boolean bluetooth, PopinfoAsyncCallback callback) {
        String oldMode = getLocationMode(context);
        // The flags become a mode string first, so a change is detected and stored the same way as
        // in setLocationMode.
        String newMode = buildLocationModeValue(context, fused, wifi, bluetooth);
        updateLocationStatus(context, "popinfo_location_mode", newMode, oldMode, newMode, callback);
    }

    public static boolean setInfoInterval(Context context, int interval) {
        // Non-positive intervals are rejected with false, and nothing is stored.
        if (interval > 0) {
            PopinfoPrefs.setStringPref(context, "popinfo_getinfo_interval", String.valueOf(interval));
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLocationEnabled(Context context) {
        return PopinfoPrefs.getBooleanPref(context, "popinfo_location_enabled");
    }

    public static boolean isPopupEnabled(Context context) {
        return PopinfoPrefs.getBooleanPref(context, "popinfo_popup_enabled");
    }

    public static boolean isEnabled(Context context) {
        return PopinfoPrefs.getBooleanPref(context, "popinfo_enabled");
    }

    public static boolean isSoundEnabled(Context context) {
        return PopinfoPrefs.getBooleanPref(context, "popinfo_sound_enabled");
    }

    public static boolean isVibrationEnabled(Context context) {
        return PopinfoPrefs.getBooleanPref(context, "popinfo_vibration_enabled");
    }

    public static void openNotificationSettings(Context context) {
        // Below API 26 nothing is opened. The intent targets this app's own notification settings
        // screen by package name.
        if (PopinfoCommonUtils.isApi26OrAbove()) {
            Intent settingsIntent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
            settingsIntent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            context.startActivity(settingsIntent);
        }
    }
}
