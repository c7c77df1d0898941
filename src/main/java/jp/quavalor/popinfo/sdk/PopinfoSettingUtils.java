package jp.quavalor.popinfo.sdk;

import android.content.Context;

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.device.BluetoothScanner;
import jp.quavalor.popinfo.sdk.manager.PopinfoSettingsManager;

/**
 * Settings related methods. <br/>
 * 設定関連のメソッド <br/>
 */
public final class PopinfoSettingUtils {

    /**
     * Check whether the sound setting is enabled. <br/>
     * 音を鳴らすが真かチェックする。 <br/>
     * @param context
     * @return true if enabled. <br/>
     */
    public static boolean isSoundEnabled(Context context) {
        return PopinfoSettingsManager.isSoundEnabled(context);
    }

    /**
     * Set the Sound Enabled setting to true or false. <br/>
     * 音を鳴らすが真か偽か設定する。 <br/>
     * @param context
     * @param enabled true: Sound Enabled, false: sound Disabled.
     *  true: 音を鳴らす、 false: 音を鳴らさない <br/>
     */
    public static void setSoundEnabled(Context context, boolean enabled) {
        PopinfoSettingsManager.setSoundEnabled(context, enabled);
    }

    /**
     * Check whether the popup setting is enabled. <br/>
     * ポップアップ表示が真かチェックする。 <br/>
     * @param context
     * @return true if enabled. <br/>
     */
    public static boolean isPopupEnabled(Context context) {
        return PopinfoSettingsManager.isPopupEnabled(context);
    }

    /**
     * Set the Popup Enabled setting to true or false. <br/>
     * ポップアップ表示が真か偽か設定する。 <br/>
     * @param context
     * @param enabled true: popup display, false: no popup display.
     *  true: ポップアップ表示、 false: ポップアップ非表示。 <br/>
     */
    public static void setPopupEnabled(Context context, boolean enabled) {
        PopinfoSettingsManager.setPopupEnabled(context, enabled);
    }

    /**
     * Check whether the vibration setting is enabled. <br/>
     * バイブレーションが真かチェックする。 <br/>
     * @param context
     * @return true if enabled. <br/>
     */
    public static boolean isVibrationEnabled(Context context) {
        return PopinfoSettingsManager.isVibrationEnabled(context);
    }

    /**
     * Set the Vibration Enabled setting to true or false. <br/>
     * バイブレーションが真か偽か設定する。 <br/>
     * @param context
     * @param enabled true: with vibration, false: without vibration.
     *  true: バイブレーションあり、 false: バイブレーションなし。 <br/>
     */
    public static void setVibrationEnabled(Context context, boolean enabled) {
        PopinfoSettingsManager.setVibrationEnabled(context, enabled);
    }

    /**
     * Check if event tracking is enabled. Always true unless the
     * POPINFO_USES_EVENT_TRACKING_METHOD meta-data is set. <br/>
     * イベントトラッキングが有効かチェックする。 <br/>
     *
     * @param context
     * @return true if enabled. <br/>
     */
    public static boolean isEventTrackingEnabled(Context context) {
        // If the POPINFO_USES_EVENT_TRACKING_METHOD meta-data flag is false or absent, the stored
        // setting is never read and tracking reports as enabled. Only apps that set the flag can
        // ever get false here.
        return MetaDataReader.getMetaBoolean(context, "POPINFO_USES_EVENT_TRACKING_METHOD") ? PopinfoSettingsManager.isEventTrackingEnabled(context) : true;
    }

    /**
     * Set the Event Tracking Enabled setting to true or false.
     * Ignored unless the POPINFO_USES_EVENT_TRACKING_METHOD meta-data is set. <br/>
     * イベントトラッキングを有効にするか設定する。 <br/>
     *
     * @param context
     * @param enabled true: Event Tracking enabled; set to false: Event Tracking disabled.
     * true: イベントトラッキング有効; falseに設定した場合: イベントトラッキング無効。 <br/>
     */
    public static void setEventTrackingEnabled(Context context, boolean enabled) {
        // Without the meta-data flag this call does nothing. A call with false is not stored, and
        // isEventTrackingEnabled keeps returning true. Keep this guard matched with the one in
        // isEventTrackingEnabled.
        if (MetaDataReader.getMetaBoolean(context, "POPINFO_USES_EVENT_TRACKING_METHOD")) {
            PopinfoSettingsManager.setEventTrackingEnabled(context, enabled);
        }
    }

    /**
     * Check if location information is enabled. <br/>
     * 位置情報が有効かどうかを確認する。 <br/>
     * @param context
     * @return true if enabled. <br/>
     */
    public static boolean isLocationEnabled(Context context) {
        return PopinfoSettingsManager.isLocationEnabled(context);
    }

    /**
     * Set whether location information is enabled or not. <br/>
     * 位置情報を有効にするか設定する。 <br/>
     * @param context
     * @param enabled true: location information enabled; set to false: location information disabled.
     * true: 位置情報が有効; falseに設定した場合: 位置情報が無効。 <br/>
     * @param callback Callback specifying the process after the setting is completed. <br/>
     *      設定完了後の処理を指定するコールバック <br/>
     */
    public static void setLocationEnabled(Context context, boolean enabled, PopinfoAsyncCallback<Boolean> callback) {
        PopinfoSettingsManager.setLocationEnabled(context, enabled, callback);
    }

    /**
     * Get the current location mode. <br/>
     * 現在の位置情報モードを取得する。 <br/>
     * @param context
     * @return the location mode. <br/>
     */
    public static String getLocationMode(Context context) {
        return PopinfoSettingsManager.getLocationMode(context);
    }

    /**
     * Set which location sources are used. <br/>
     * 用いる位置情報ソースを設定する。 <br/>
     * @param context
     * @param enabled
     * @param isNetwork
     * @param isBeacon
     * @param callback Callback specifying the process after the setting is completed. <br/>
     *      設定完了後の処理を指定するコールバック <br/>
     */
    public static void setLocationSource(Context context, boolean enabled, boolean isNetwork, boolean isBeacon, PopinfoAsyncCallback<Boolean> callback) {
        // This overload passes the sources as separate flags through setLocationModeFlags. The
        // String overload below goes through setLocationMode instead. Both report completion
        // through the callback.
        PopinfoSettingsManager.setLocationModeFlags(context, enabled, isNetwork, isBeacon, callback);
    }

    /**
     * Set the location source. <br/>
     * 位置情報ソースを設定する。 <br/>
     * @param context
     * @param locationSource the location source to use. <br/>
     * @param callback Callback specifying the process after the setting is completed. <br/>
     *      設定完了後の処理を指定するコールバック <br/>
     */
    public static void setLocationSource(Context context, String locationSource, PopinfoAsyncCallback<Boolean> callback) {
        PopinfoSettingsManager.setLocationMode(context, locationSource, callback);
    }

    /**
     * Check whether push notification is enabled. <br/>
     * プッシュ通知が有効かチェックする。 <br/>
     * @param context
     * @return true if enabled. <br/>
     */
    public static boolean isPushEnabled(Context context) {
        // Push enablement uses the manager's general isEnabled and setEnabled pair, not a
        // push-specific setting.
        return PopinfoSettingsManager.isEnabled(context);
    }

    /**
     * Set whether notification is enabled or not. <br/>
     * プッシュ通知を有効にするか設定する。 <br/>
     * @param context
     * @param enabled true: Enable push notification; set to false: Disable push notification. <br/>
     * @param callback Callback specifying the process after the setting is completed. <br/>
     *      設定完了後の処理を指定するコールバック <br/>
     */
    public static void setPushEnabled(Context context, boolean enabled, PopinfoAsyncCallback<Boolean> callback) {
        PopinfoSettingsManager.setEnabled(context, enabled, callback);
    }

    /**
     * Get the beacon scan interval in seconds. <br/>
     * ビーコンスキャンの間隔を秒単位で取得する。 <br/>
     * @param context
     * @return Current beacon scan interval in seconds. <br/>
     */
    public static int getBluetoothScanInterval(Context context) {
        // The scanner stores milliseconds. Dividing as a long before the int cast truncates toward
        // zero: 90500 ms gives 90, and anything under 1000 ms gives 0.
        return (int) (BluetoothScanner.getScanIntervalMillis(context) / 1000L);
    }

    /**
     * Set the beacon scan interval in seconds. <br/>
     * ビーコンスキャンの間隔を秒単位で変更する。 <br/>
     * @param context
     * @param seconds
     * @return true: acknowledged, false: outside of setting range. trueが受理で、falseが設定範囲外 <br/>
     */
    public static boolean setBluetoothScanInterval(Context context, int seconds) {
        // This takes whole seconds, while the getter derives its seconds from a millisecond value.
        // A false return means the value was rejected as out of range.
        return BluetoothScanner.setScanInterval(context, seconds);
    }

    /**
     * Gets the interval for retrieving information. <br/>
     * 情報取得間隔を取得する。 <br/>
     * @param context
     * @return the configured interval. <br/>
     */
    public static int getGetInfoInterval(Context context) {
        return PopinfoSettingsManager.getInfoInterval(context);
    }

    /**
     * Sets the interval for retrieving information. <br/>
     * 情報取得間隔を変更する。 <br/>
     * @param context
     * @param seconds
     * @return true: acknowledged, false: outside of setting range. trueが受理で、falseが設定範囲外 <br/>
     */
    public static boolean setGetInfoInterval(Context context, int seconds) {
        // The range check happens in PopinfoSettingsManager. A false return means the value was
        // not accepted.
        return PopinfoSettingsManager.setInfoInterval(context, seconds);
    }
}
