/*
 * Keeps the SDK's persistent state in the app's default SharedPreferences: enable flags,
 * registration identifiers, alarm and location timestamps, agreement flags and the privacy-control
 * status. All typed setters and getters go through one cached SharedPreferences and one cached
 * Editor, and every write commits at once. Identity getters check isPrivacyControlPending first
 * and return null until the status is Accepted, so the registration checks built on them also fail
 * while it is pending. The dialog checks convert agreement values stored as integers into booleans
 * when they read them.
 */
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import jp.quavalor.popinfo.sdk.PopinfoPrivacyControlStatus;

public abstract class PopinfoPrefs {

    /**
     * Set by the first getPreferences call and reused after that, so every later call reads the
     * preferences found through that first context.
     */
    private static SharedPreferences preferences;
    /**
     * One shared editor for all writers; each setter puts its value and commits before returning,
     * so no caller leaves changes pending on it.
     */
    private static SharedPreferences.Editor editor;

    private static final String PREF_ENABLED = "popinfo_enabled";
    private static final String PREF_REGISTRATION_ID = "popinfo_registration_id";
    private static final String PREF_SERVER_REGISTERED_ID = "popinfo_server_registered_id";
    private static final String PREF_GETINFO_ALARM_TIME = "popinfo_getinfo_alarm_time";
    /**
     * These keys are public because code outside this class reads or writes them directly through
     * the generic accessors.
     */
    public static final String PREF_LOCATION_ALARM_TIME = "popinfo_location_alarm_time";
    public static final String PREF_LOCATION_REQUEST_TIME = "popinfo_location_request_time";
    public static final String PREF_LOCATION_INTERVAL = "popinfo_location_interval";
    private static final String PREF_MESSAGES_RECEIVED = "popinfo_messages_received";
    private static final String PREF_POPINFO_ID = "popinfo_id";
    private static final String PREF_USER_ID = "popinfo_user_id";
    private static final String PREF_AGREEMENT_PUSH = "popinfo_agreement_push";
    private static final String PREF_AGREEMENT_LOCATION = "popinfo_agreement_location";
    private static final String PREF_AGREEMENT_BLUETOOTH = "popinfo_agreement_bluetooth";
    private static final String PREF_LOCATION_ENABLED = "popinfo_location_enabled";
    public static final String PREF_PRIVACY_CONTROL = "popinfo_privacy_control";

    /**
     * Lazily fills the cache with the default shared preferences on the first call; not
     * synchronized, so two first calls on different threads may each build one.
     */
    public static SharedPreferences getPreferences(final Context context) {
        if (null == preferences) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return preferences;
    }

    public static SharedPreferences.Editor getEditor(final Context context) {
        if (null == editor) {
            editor = getPreferences(context).edit();
        }
        return editor;
    }

    /**
     * commit() writes synchronously, so the value is on disk when the method returns; the other
     * setters and removePref follow the same put-then-commit pattern.
     */
    public static void setBooleanPref(final Context context, final String key, final boolean value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setIntPref(final Context context, final String key, final int value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setLongPref(final Context context, final String key, final long value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        editor.commit();
    }

    public static void setStringPref(final Context context, final String key, final String value) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * getBoolean throws ClassCastException when the key holds another type, and this catch turns
     * that case into false, the same result as a missing key.
     */
    public static boolean getBooleanPref(final Context context, final String key) {
        final SharedPreferences prefs = getPreferences(context);
        try {
            return prefs.getBoolean(key, false);
        } catch (final Exception e) {
            return false;
        }
    }

    public static int getIntPref(final Context context, final String key) {
        final SharedPreferences prefs = getPreferences(context);
        try {
            return prefs.getInt(key, 0);
        } catch (final Exception e) {
            return 0;
        }
    }

    public static long getLongPref(final Context context, final String key) {
        final SharedPreferences prefs = getPreferences(context);
        try {
            return prefs.getLong(key, 0L);
        } catch (final Exception e) {
            return 0L;
        }
    }

    /**
     * On an exception this returns null rather than defaultValue, so callers must handle null even
     * when they pass a default.
     */
    public static String getStringPref(final Context context, final String key, final String defaultValue) {
        final SharedPreferences prefs = getPreferences(context);
        try {
            return prefs.getString(key, defaultValue);
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Same as getStringPref with a null default; a missing key and a non-string value both give
     * null.
     */
    public static String getString(final Context context, final String key) {
        final SharedPreferences prefs = getPreferences(context);
        try {
            return prefs.getString(key, null);
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Unlike getBooleanPref, a missing or wrongly typed value yields the caller's default instead
     * of false.
     */
    public static boolean getBooleanPrefDefault(final Context context, final String key, final boolean defaultValue) {
        final SharedPreferences prefs = getPreferences(context);
        try {
            return prefs.getBoolean(key, defaultValue);
        } catch (final Exception e) {
            return defaultValue;
        }
    }

    public static boolean hasPref(final Context context, final String key) {
        final SharedPreferences prefs = getPreferences(context);
        return prefs.contains(key);
    }

    public static void removePref(final Context context, final String key) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.remove(key);
        editor.commit();
    }

    public static void setMessagesReceived(final Context context, final boolean flag) {
        setBooleanPref(context, PREF_MESSAGES_RECEIVED, flag);
    }

    public static boolean isMessagesReceived(final Context context) {
        return getBooleanPref(context, PREF_MESSAGES_RECEIVED);
    }

    public static void setEnabled(final Context context, final boolean enabled) {
        setBooleanPref(context, PREF_ENABLED, enabled);
    }

    public static boolean isEnabled(final Context context) {
        return getBooleanPref(context, PREF_ENABLED);
    }


    public static void setRegistrationId(final Context context, final String value) {
        setStringPref(context, PREF_REGISTRATION_ID, value);
    }

    public static String getRegistrationId(final Context context) {
        return getString(context, PREF_REGISTRATION_ID);
    }

    public static void setServerRegisteredId(final Context context, final String value) {
        setStringPref(context, PREF_SERVER_REGISTERED_ID, value);
    }

    /**
     * Returns null while privacy control is pending, even when an identifier is stored, and logs a
     * warning.
     */
    public static String getServerRegistrationId(final Context context) {

        if (isPrivacyControlPending(context)) {
            PLog.Internal.w(context, "Prefs getServerRegistrationId null");
            return null;
        }

        return getString(context, PREF_SERVER_REGISTERED_ID);
    }

    public static void setGetinfoAlarmTime(final Context context, final long time) {
        setLongPref(context, PREF_GETINFO_ALARM_TIME, time);
    }

    public static void setLocationAlarmTime(final Context context, final long time) {
        setLongPref(context, PREF_LOCATION_ALARM_TIME, time);
    }

    public static void setLocationRequestTime(final Context context, final long time) {
        setLongPref(context, PREF_LOCATION_REQUEST_TIME, time);
    }


    public static long getLocationAlarmTime(final Context context) {
        return getLongPref(context, PREF_LOCATION_ALARM_TIME);
    }

    public static long getLocationRequestTime(final Context context) {
        return getLongPref(context, PREF_LOCATION_REQUEST_TIME);
    }

    /**
     * The stored value is a string count of minutes, e.g. "10" gives 10 * 60 * 1000 = 600000 ms;
     * with no stored value the string resource default is parsed instead.
     */
    public static int getLocationIntervalMillis(final Context context) {
        final String DEFAULT_LOCATION_INTERVAL = PopinfoCommonUtils.getStringResource(context, "popinfo_location_interval_default");
        try {
            return Integer.parseInt(getStringPref(context, PREF_LOCATION_INTERVAL, DEFAULT_LOCATION_INTERVAL)) * 60 * 1000;
        } catch (final NumberFormatException e) {
            // Reached when the value is not a number, or when getStringPref returned null, since
            // parseInt(null) also throws NumberFormatException; the fallback is 300000 ms, i.e.
            // 300 seconds.
            return 300 * 1000;
        }
    }

    /**
     * True only when a popinfo id is visible and the server-registered id is non-null and equal to
     * the local registration id; both checks give false while privacy control is pending.
     */
    public static boolean isRegistrationSynced(final Context context) {
        final String popinfoId = getPopinfoId(context);
        if (null == popinfoId) {

            return false;
        }
        final String registeredId = getServerRegistrationId(context);
        return registeredId != null && registeredId.equals(getRegistrationId(context));
    }

    /**
     * Differs from isRegistrationSynced because TextUtils.equals treats two nulls as equal, so
     * this is true when a popinfo id exists and neither registration id is stored.
     */
    public static boolean isRegistrationComplete(final Context context) {
        return getPopinfoId(context) != null
                && TextUtils.equals(getRegistrationId(context), getServerRegistrationId(context));
    }

    public static void setPopinfoId(final Context context, final String value) {
        setStringPref(context, PREF_POPINFO_ID, value);
    }

    /**
     * Reads the id without the privacy gate; getPrivacyControlStatus uses it to tell a fresh
     * install from one that already registered.
     */
    public static String getStoredPopinfoId(final Context context) {
        return getString(context, PREF_POPINFO_ID);
    }

    public static String getPopinfoId(final Context context) {
        if (isPrivacyControlPending(context)) {
            PLog.Internal.w(context, "Prefs getPopinfoId null");
            return null;
        }
        return getString(context, PREF_POPINFO_ID);
    }

    public static void setUserId(final Context context, final String value) {
        setStringPref(context, PREF_USER_ID, value);
    }

    public static String getUserId(final Context context) {
        if (isPrivacyControlPending(context)) {
            PLog.Internal.w(context, "Prefs getUserId");
            return null;
        }
        return getString(context, PREF_USER_ID);
    }

    public static boolean isLocationEnabled(final Context context) {
        return getBooleanPref(context, PREF_LOCATION_ENABLED);
    }

    public static void setLocationEnabled(final Context context, final boolean enabled) {
        setBooleanPref(context, PREF_LOCATION_ENABLED, enabled);
    }

    /**
     * 通知のアプリ内利用許諾画面に進まなくてもいいか判定する
     *
     * @return true:利用許諾画面に進まなくてもいい,false:利用許諾画面に進むべき
     */
    public static boolean isAllAgreementsDone(final Context context) {
        return !shouldShowPushDialog(context) && !shouldShowLocationDialog(context);
    }

    /**
     * Returns true when location agreement is missing, or, for apps using beacon location that
     * target API 31 or above, when Bluetooth agreement is missing; it returns false when the
     * manifest needs no location permission or privacy control is pending.
     */
    public static boolean shouldShowLocationDialog(final Context context) {
        if (!MetaDataReader.needsLocationPermission(context)) {
            return false;
        }
        if (isPrivacyControlPending(context)) {
            PLog.Internal.w(context, "Prefs shouldShowInitLocationDialog");
            return false;
        }

        // Location 同意
        final Object value = getPreferences(context).getAll().get(PREF_AGREEMENT_LOCATION);
        // getAll() exposes the raw stored type, which a typed getter would hide; an Integer means
        // the flag was saved as a number, so it is read once and overwritten as a boolean, e.g. 1
        // becomes true and 0 becomes false.
        if (value instanceof Integer) {
            // バージョンアップ時の互換性対応
            final boolean flag = getIntPref(context, PREF_AGREEMENT_LOCATION) > 0;
            setBooleanPref(context, PREF_AGREEMENT_LOCATION, flag);
            if (!flag) {
                return true;
            }
        } else {
            // With the value already boolean, a missing key reads as false and so also asks for
            // the dialog.
            if (!getBooleanPref(context, PREF_AGREEMENT_LOCATION)) {
                return true;
            }
        }

        // Bluetooth 同意
        return MetaDataReader.usesBeaconLocation(context) &&
                PopinfoCommonUtils.isTargetApi31OrAbove(context) && !getBooleanPref(context, PREF_AGREEMENT_BLUETOOTH);
    }

    /**
     * Returns false when the app does not use push; otherwise true until the push agreement flag
     * reads true.
     */
    public static boolean shouldShowPushDialog(final Context context) {

        if (!MetaDataReader.usesPush(context)) {
            return false;
        }

        // Push 同意
        final Object pushValue = getPreferences(context).getAll().get(PREF_AGREEMENT_PUSH);
        // Same integer-to-boolean conversion as in shouldShowLocationDialog, but it does not
        // return early, because the skip option below still runs on the converted value.
        if (pushValue instanceof Integer) {
            // バージョンアップ時の互換性対応
            final boolean flag = getIntPref(context, PREF_AGREEMENT_PUSH) > 0;
            setBooleanPref(context, PREF_AGREEMENT_PUSH, flag);
        }
        // オプションで同意画面を出さなくすることが可能
        if (MetaDataReader.skipPushAgreement(context) && !getBooleanPref(context, PREF_AGREEMENT_PUSH)) {
            // When the manifest skips the push agreement and it is not yet granted, resetAgreement
            // is called; the final read below sees whatever that call stored.
            PopinfoCommonUtils.resetAgreement(context);
        }
        // Reads the flag again after the possible conversion and reset, so the result reflects
        // their writes.
        return !getBooleanPref(context, PREF_AGREEMENT_PUSH);
    }

    /**
     * Pending means privacy control is used and the status is anything other than Accepted; apps
     * without privacy control are never pending.
     */
    public static Boolean isPrivacyControlPending(final Context context) {
        if (!MetaDataReader.usesPrivacyControl(context)) {
            return false;
        }
        return !PopinfoPrivacyControlStatus.Accepted.equals(getPrivacyControlStatus(context));
    }

    /**
     * Resolves the stored integer to an enum constant by comparing with getInt(); with no stored
     * value, or no matching constant, a status is chosen and saved.
     */
    public static PopinfoPrivacyControlStatus getPrivacyControlStatus(final Context context) {
        PopinfoPrivacyControlStatus status = null;
        if (hasPref(context, PREF_PRIVACY_CONTROL)) {
            for (final PopinfoPrivacyControlStatus instance : PopinfoPrivacyControlStatus.values()) {
                if (instance.getInt() == getIntPref(context, PREF_PRIVACY_CONTROL)) {
                    status = instance;
                    break;
                }
            }
        }
        if (null == status) {
            // No stored popinfo id means the SDK has not registered yet, so consent is still
            // needed; an existing id means the install registered before privacy control existed
            // and is treated as accepted.
            if (null == getStoredPopinfoId(context)) {
                // 未初期化
                status = PopinfoPrivacyControlStatus.NotDetermined;
            } else {
                // 未移行時は
                status = PopinfoPrivacyControlStatus.Accepted;
            }
            // Saves the chosen status as its ordinal under the same key, so the next call reads it
            // from storage.
            setIntPref(context, PREF_PRIVACY_CONTROL, status.ordinal());
        }
        return status;

    }

    /**
     * Comes from the app's manifest metadata, not from these preferences.
     */
    public static boolean usesAnalytics(final Context context) {
        return MetaDataReader.getMetaBoolean(context, "POPINFO_USES_ANALYTICS");
    }
}
