package jp.quavalor.popinfo.sdk;

import android.app.Activity;
import android.content.Context;

import jp.quavalor.popinfo.sdk.common.ActivityDialogLauncher;
import jp.quavalor.popinfo.sdk.common.OptinFragment;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.data.PopinfoInappMessage;
import jp.quavalor.popinfo.sdk.data.PopinfoMessage;
import jp.quavalor.popinfo.sdk.event.EventTracker;
import jp.quavalor.popinfo.sdk.exception.InvalidArgumentException;
import jp.quavalor.popinfo.sdk.manager.ActivityLauncher;
import jp.quavalor.popinfo.sdk.manager.NetworkManager;
import jp.quavalor.popinfo.sdk.manager.NotificationManager;
import jp.quavalor.popinfo.sdk.manager.PopinfoSettingsManager;

/**
 * UI-related utilities. <br/>
 * UI関連のユーティリティ。 <br/>
 */
public final class PopinfoUiUtils {

    /**
     * Transfer to the Popinfo Setting screen. <br/>
     * Popinfo 設定画面へ遷移する。 <br/>
     * @param context
     */
    public static void showPopinfoSettings(Context context) {
        ActivityLauncher.showPopinfoSettings(context);
    }

    /**
     * Provides screen transition to the Popinfo setting screen. (It can start the screen/activity <br/>
     * specified by the customActivityClass parameter) <br/>
     * Popinfo 設定画面への画面遷移を提供する。（引数 customActivityClass<br/>
     * のパラメータで指定された画面/アクティビティで起動できる） <br/>
     * @param context
     * @param customActivityClass custom Popinfo settings<br/>
     * カスタム版の Popinfo 設定 <br/>
     */
    @Deprecated
    public static void showPopinfoSettings(Context context, Class<?> customActivityClass) {
        // This is deprecated in favour of the overload without customActivityClass. That overload
        // passes no class, so ActivityLauncher chooses the screen.
        ActivityLauncher.showPopinfoSettings(context, customActivityClass);
    }

    /**
     * The setting screen of the segmentation/demography is called. <br/>
     * セグメンテーション／デモグラフィックの設定画面を呼び出す。 <br/>
     * @param context
     * @return True the screen is open successfully. <br/>
     * 画面を開くのが成功の場合 True <br/>
     */
    public static boolean showSegmentSettings(Context context) {
        // A false return means the screen could not be opened. Callers should check it rather than
        // assume the transition happened.
        return ActivityLauncher.showSegmentSettings(context);
    }

    /**
     * The setting screen of the segmentation/demography is called. <br/>
     * (It can start the screen/activity specified by the customActivityClass parameter) <br/>
     * セグメンテーション／デモグラフィックの設定画面を呼び出す。<br/>
     * （引数 customActivityClass のパラメータで指定された画面/アクティビティで起動できる） <br/>
     * @param context
     * @param customActivityClass custom segment settings <br/>
     * @return True the screen is open successfully. <br/>
     */
    @Deprecated
    public static boolean showSegmentSettings(Context context, Class<?> customActivityClass) {
        return ActivityLauncher.showSegmentSettings(context, customActivityClass);
    }

    /**
     * Clear the displayed Popinfo notification. <br/>
     * 表示されたPopinfoの通知を消す。 <br/>
     * @param context
     */
    public static void clearNotification(Context context) {
        NotificationManager.clearNotification(context);
    }

    /**
     * Clear the notification with the specified ID. <br/>
     * 指定されたIDの通知を消す。 <br/>
     * @param context
     * @param messageId ID of the notification to be dismissed.
     * 削除する通知のID。 <br/>
     */
    public static void clearNotification(Context context, long messageId) {
        // Unlike the overload above, this clears only the notification for the given message ID.
        NotificationManager.clearNotification(context, messageId);
    }

    /**
     * Starts the Activity/screen for displaying the message based on the message ID. <br/>
     * メッセージIDに基づいてメッセージを表示するアクティビティ／画面を起動する。<br/>
     * @param context
     * @param messageId
     */
    public static void showMessageView(Context context, long messageId) {
        ActivityLauncher.showMessageView(context, messageId);
    }

    /**
     * Starts the Activity/screen for displaying the message based on the message ID. <br/>
     * （A custom Activity/screen can be used) <br/>
     * メッセージIDに基づいてメッセージを表示するアクティビティ／画面を起動する。<br/>
     * （カスタムのActivity/画面を使える） <br/>
     * @param context
     * @param messageId
     * @param customActivityClass custom message view
     * カスタムのメッセージ表示画面。 <br/>
     */
    @Deprecated
    public static void showMessageView(Context context, long messageId, Class<?> customActivityClass) {
        ActivityLauncher.showMessageView(context, messageId, customActivityClass);
    }

    /**
     * Starts the Activity/screen for displaying the message. <br/>
     * メッセージを表示するアクティビティ／画面を起動する。<br/>
     * @param context
     * @param message
     */
    public static void showMessageView(Context context, PopinfoMessage message) {
        ActivityLauncher.showMessageView(context, message);
    }

    /**
     * Starts the Activity/screen for displaying the message. <br/>
     * （A custom Activity/screen can be used) <br/>
     * メッセージを表示するアクティビティ／画面を起動する。<br/>
     * （カスタムのActivity/画面を使える） <br/>
     * @param context
     * @param message
     * @param customActivityClass custom message view
     * カスタムのメッセージ表示画面。 <br/>
     */
    @Deprecated
    public static void showMessageView(Context context, PopinfoMessage message, Class<?> customActivityClass) {
        ActivityLauncher.showMessageView(context, message, customActivityClass);
    }

    /**
     * Starts the Activity/screen included in the message list. <br/>
     * メッセージのリストを含むアクティビティ／画面を起動する。<br/>
     * @param context
     */
    public static void showPopinfoList(Context context) {
        ActivityLauncher.showPopinfoList(context);
    }

    /**
     * Starts the Activity/screen included in the message list. <br/>
     * （A custom Activity/screen can be used) <br/>
     * メッセージのリストを含むアクティビティ／画面を起動する。<br/>
     * （カスタムのActivity/画面を使える） <br/>
     * @param context
     * @param customActivityClass custom message list view
     * カスタムのメッセージリスト画面。 <br/>
     */
    @Deprecated
    public static void showPopinfoList(Context context, Class<?> customActivityClass) {
        ActivityLauncher.showPopinfoList(context, customActivityClass);
    }

    /**
     * Opens the specified URL for the given message. <br/>
     * 指定したURLを表示する。 <br/>
     * @param context
     * @param url
     * @param messageId
     * @throws InvalidArgumentException
     */
    public static void openUrl(Context context, String url, long messageId) throws InvalidArgumentException {
        // InvalidArgumentException comes from ActivityLauncher.openUrl and reaches the caller
        // unchanged.
        ActivityLauncher.openUrl(context, url, messageId);
    }

    /**
     * Transfer to the app notification setting screen. <br/>
     * アプリの通知設定画面へ遷移する。 <br/>
     * @param context
     */
    public static void showChannelNotificationSettings(Context context) {
        // This goes through PopinfoSettingsManager, not ActivityLauncher like the other screens in
        // this class.
        PopinfoSettingsManager.openNotificationSettings(context);
    }

    /**
     * Display the message as an in-app message. <br/>
     * In-App Messageの形にメッセージを表示する。 <br/>
     * @param context
     * @param message
     * @return true when displayed.
     */
    public static boolean showInappMessage(Context context, PopinfoInappMessage message) {
        // A false return means the in-app message was not shown.
        return EventTracker.showInappMessage(context, message);
    }

    /**
     * Go to the MainActivity screen. <br/>
     * MainActivity画面に戻る。 <br/>
     * @param activity
     */
    public static void goToMainActivity(Activity activity) {
        // The back button on PopinfoSettings calls this.
        ActivityLauncher.goToMainActivity(activity);
    }

    /**
     * Show the segmentation form dialog, unless the preconditions fail
     * or privacy control is pending.
     * @param activity
     */
    public static void showSegmentDialog(Activity activity) {
        // The checks run in this order, and each one returns silently with nothing shown and no
        // result for the caller. No network exits first, then pending privacy control, which is
        // the only case that gets logged.
        if (!NetworkManager.isAvailable(activity)) {
            return;
        }
        if (PopinfoPrefs.isPrivacyControlPending(activity)) {
            PLog.ContextLogger.log(activity, "PopinfoUiUtils showSegmentDialog");
            return;
        }
        // Apps targeting API 23 or above get the OptinFragment. Apps with older targets get the
        // dialog activity instead.
        if (PopinfoCommonUtils.isTargetApi23OrAbove(activity)) {
            new OptinFragment().showFragment(activity, 4);
        } else {
            ActivityDialogLauncher.show(activity, ActivityDialogLauncher.SEGMENT_OPT_IN);
        }
    }
}
