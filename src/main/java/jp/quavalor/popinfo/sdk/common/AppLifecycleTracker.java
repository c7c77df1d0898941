/*
 * Keeps one shared tracker that, once registered on the Application, turns activity lifecycle and
 * configuration callbacks into foreground, session and background events. onActivityResumed on a
 * non-popup activity marks the app as in the foreground, records a foreground event and starts the
 * location alarm, Wi-Fi scan and Bluetooth scan actions. It also opens a session in preferences if
 * none is open, and then stores the resumed activity's class name. onActivityStopped compares the
 * stopped activity with that stored name to detect going to the background, then closes the
 * session and schedules sending. onConfigurationChanged raises a flag on an orientation change so
 * that the stop and resume pair caused by recreation is not counted.
 */
package jp.quavalor.popinfo.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;

import jp.quavalor.popinfo.sdk.baseui.PopinfoBasePopup;
import jp.quavalor.popinfo.sdk.event.EventTracker;
import jp.quavalor.popinfo.sdk.event.EventTracking;

/**
 * <p>
 * ライフサイクルを取得し、イベントとして記録します。
 * </p>
 * <p>
 * WiFi・Bluetoothスキャンの起動にも使用されます。
 * </p>
 */
public final class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {

	/**
	 * Class name of the last resumed activity, popups included, which onActivityStopped compares
	 * against; it stays null until the first resume that is not the one after a rotation.
	 */
	private String currentActivityName;

	/**
	 * アプリがフォアグランドか
	 */
	private boolean inForeground = false;
	/**
	 * Set by an orientation change and cleared by the next onActivityResumed; while it is set,
	 * onActivityStopped does nothing.
	 */
	private boolean configurationChanging = false;
	/**
	 * Last orientation seen by onConfigurationChanged; it starts at 0, so the first call with any
	 * other value also sets configurationChanging.
	 */
	private int orientation = 0;

	private static AppLifecycleTracker instance;

	/**
	 * Creates the instance on the first call; register and every callback use this same object, so
	 * the flags are shared across all activities.
	 */
	public static AppLifecycleTracker getInstance() {
		if(instance == null)
			instance = new AppLifecycleTracker();
		return instance;
	}

	public String getCurrentActivityName() {
		return currentActivityName;
	}

	/**
	 * このコンポーネントをApplicationに登録する
	 */
	public static void register(Application application) {
		// Unregistering first stops repeated register calls from adding the instance twice, which
		// would deliver every callback twice and record each event twice.
		application.unregisterActivityLifecycleCallbacks(getInstance());
		application.unregisterComponentCallbacks(getInstance());
		application.registerActivityLifecycleCallbacks(getInstance());
		application.registerComponentCallbacks(getInstance());
	}

	private void recordActivityName(Activity activity) {
		currentActivityName = activity.getClass().getName();
	}

	/**
	 * 現在実行中のActivityがPopupであるかを判断して返します。
	 */
	private boolean isPopupActivity(Activity activity) {
		return (activity instanceof PopinfoBasePopup);
	}

	private AppLifecycleTracker() {}

	/**
	 * アプリがフォアグランドか取得します
	 * 
	 * @return アプリがフォアグランドならtrue
	 */
	public boolean isInForeground() {
		return inForeground;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		PLog.d("<LyfeCycleCallback> onActivityCreated: " + activity.getClass().getName()+ " onCreate");
	}


	@Override
	public void onActivityDestroyed(Activity activity) {
		PLog.d("<LyfeCycleCallback> onActivityDestroyed: " + activity.getClass().getName()+ " onDestroy");
	}

	@Override
	public void onActivityPaused(Activity activity) {
		PLog.d("<LyfeCycleCallback> onActivityPaused: " + activity.getClass().getName()+ " onPause");
	}

	@Override
	public void onActivityResumed(Activity activity) {
		PLog.d("<LyfeCycleCallback> onActivityResumed: " + activity.getClass().getName()+ " onResume");

		// The resume after an orientation change only clears the flag; returning here also skips
		// recordActivityName, so the stored name is left unchanged.
		if (configurationChanging) {
			configurationChanging = false;
			return;
		}

		// Popup activities never change foreground or session state, but their name is still
		// recorded below.
		if (!isPopupActivity(activity)) {

			// 現在フォアグランド状態でないとき（バックグランドから復帰した場合）
			if (!inForeground) {
				EventTracker.trackAppForeground(activity);
				// MARK: アプリフォアグラウンド状態フラグON
				inForeground = true;

				PLog.d("<LyfeCycleCallback> Foreground");
				// These three actions start only on the background-to-foreground transition, not
				// on each resume while moving between activities.
				PopinfoCommonUtils.startPopinfoAction(activity, "jp.quavalor.popinfo.sdk.intent.LOCATION_ALARM");
				PopinfoCommonUtils.startPopinfoAction(activity, "jp.quavalor.popinfo.sdk.action.WIFI_SCAN");
				PopinfoCommonUtils.startPopinfoAction(activity, "jp.quavalor.popinfo.sdk.action.BLUETOOTH_SCAN");

			}


			// セッション開始しておらず、現在ポップアップアクティビティーでない場合
			// MARK: セッション開始していない場合は行う
			if (!PopinfoPrefs.getBooleanPref(activity, "popinfo_session_start")) {
				PLog.d("<LyfeCycleCallback> Active");
				// The session flag is read from preferences through PopinfoPrefs, not from this
				// object, and stays set until the background branch of onActivityStopped clears
				// it.
				EventTracking.addEventTracking(activity, "_S.app.active", null);

				// MARK: セッション開始フラグON
				PopinfoPrefs.setBooleanPref(activity, "popinfo_session_start", true);
			}

		}
		// バックグラウンド判定用に現在のActivity名を記録
		recordActivityName(activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		PLog.d("<LyfeCycleCallback> onActivitySaveInstanceState: " + activity.getClass().getName()+ " onSaveInstanceState");
	}


	@Override
	public void onActivityStarted(Activity activity) {
		PLog.d("<LyfeCycleCallback> onActivityStarted: " + activity.getClass().getName()+ " onStart");
	}

	@Override
	public void onActivityStopped(Activity activity) {
		PLog.d("<LyfeCycleCallback> onActivityStopped: " + activity.getClass().getName()+ " onStop");
		// Stops caused by recreation after a rotation are ignored so they are not reported as
		// going to the background.
		if (configurationChanging) {
			return;
		}

		// バックグラウンド判定
		if (currentActivityName != null && currentActivityName.equals(activity.getClass().getName())) {
			// ポップアップ起因のイベントは無視
			if (!isPopupActivity(activity)) {
				// Reached only when the stopped activity is the last resumed one and not a popup;
				// when activity A opens B, B resumes before A stops, so A's stop does not match
				// and no background event is sent.
				PLog.d("<LyfeCycleCallback> background");
				// バックグラウンド送信
				EventTracking.addEventTracking(activity, "_S.app.background", null);

				// セッション終了
				PopinfoPrefs.setBooleanPref(activity, "popinfo_session_start", false);
				inForeground = false;

				EventTracking.scheduleEventSend(activity, "background");
			}
		}
	}

	@Override
	public void onLowMemory() {}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		PLog.d("<LyfeCycleCallback> onConfigurationChanged:orientation: " + newConfig.orientation);
		// Only a change of orientation sets the flag; any other configuration change leaves
		// tracking untouched.
		if (newConfig.orientation != orientation) {
			PLog.d("<LyfeCycleCallback> orientation changed:" + newConfig.orientation);
			orientation = newConfig.orientation;
			configurationChanging = true;
		}
	}
}
