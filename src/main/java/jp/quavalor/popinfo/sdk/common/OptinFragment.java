/*
 * Runs the opt-in flow. A fragment with no UI of its own is added under a tag built from a request
 * code; it then shows the agreement, push, background-location or segment dialog, or asks the
 * system for notification or location permissions. The user's choices are stored in preferences,
 * and the fragments are then removed. The host activity is held in a static field set in onAttach,
 * and the static helpers and the nested dialog fragment all work through it, so flows running at
 * the same time share one activity reference. Flow codes are 0 agreement, 1 push, 2 location, 3
 * background location and 4 segment; system requests use 1 for foreground location, 2 for
 * background location and 3 for notifications.
 */
package jp.quavalor.popinfo.sdk.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import jp.quavalor.popinfo.sdk.PopinfoUiUtils;
import jp.quavalor.popinfo.sdk.device.DeviceHelper;
import jp.quavalor.popinfo.sdk.manager.ManagerHelper;
import util.TagBuilder;

public class OptinFragment extends Fragment {

	/**
	 * Set in onAttach and cleared by endTransaction; the static helpers and the dialog fragment
	 * read it, and the ones that call methods on it need it non-null.
	 */
	private static Activity activity;
	/**
	 * Flow code of this instance; it must be set through showFragment before the fragment is
	 * added, because onCreate reads it, and a fragment the system recreates starts at -1 and does
	 * nothing.
	 */
	private int requestCode = -1;


	// ダイアログとフラグメントを片付ける
	private static void endTransaction(int dialogRequestCode) {
		// Detaches and then removes both the dialog and the host fragment for the code, each in
		// its own commit, and then drops the activity; if the activity is already null, nothing is
		// found or removed.
		PLog.i("[DIALOG] endTransaction");
		detachFragment(optionalDialogTag(dialogRequestCode));
		detachFragment(optionalFragmentTag(dialogRequestCode));
		removeFragment(optionalDialogTag(dialogRequestCode));
		removeFragment(optionalFragmentTag(dialogRequestCode));
		activity = null;
	}

	private static void detachFragment(String tag) {
		if(activity != null) {
			FragmentManager fm = activity.getFragmentManager();
			final Fragment fragment = fm.findFragmentByTag(tag);
			if(fragment != null)
				fm.beginTransaction().detach(fragment).commit();
		}
	}

	private static void removeFragment(String tag) {
		if(activity != null) {
			FragmentManager fm = activity.getFragmentManager();
			final Fragment fragment = fm.findFragmentByTag(tag);
			if(fragment != null)
				fm.beginTransaction().remove(fragment).commit();
		}
	}

	/**
	 * The dialog and the host fragment use different prefixes with the same code, so
	 * endTransaction can find both from the code alone.
	 */
	private static String optionalDialogTag(int dialogRequestCode) {
		return TagBuilder.build("Optional_Dialog_", dialogRequestCode);
	}

	private static String optionalFragmentTag(int dialogRequestCode) {
		return TagBuilder.build("Optional_Fragment_", dialogRequestCode);
	}

	/**
	 * requestCode is stored before the fragment is added, because onCreate branches on it once the
	 * fragment attaches.
	 */
	public void showFragment(Activity activity, int dialogRequestCode) {
		this.requestCode = dialogRequestCode;
		addFragment(activity);
	}
	private void addFragment(Activity activity) {
		if(activity != null) {
			FragmentManager fm = activity.getFragmentManager();
			// A host fragment already registered under this code's tag means that flow is running,
			// so a second add is skipped.
			if(fm.findFragmentByTag(optionalFragmentTag(requestCode)) == null)
				fm.beginTransaction().add(this, optionalFragmentTag(requestCode)).commit();
		}
	}

	private void setActivity(Activity activity) {
		OptinFragment.activity = activity;
	}

	public static Activity getCurrentActivity() {
		return activity;
	}


	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		PLog.i("[DIALOG] onAttach");
		// Only an Activity context is stored; for any other context the static field keeps its
		// previous value.
		if(context instanceof Activity){
			setActivity((Activity) context);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PLog.i("[DIALOG] onCreate : "+requestCode);

		// Example: showFragment(activity, 2) reaches requestLocationPermission, which looks up the
		// host fragment under the code-2 tag and requests through it, so the result comes back to
		// onRequestPermissionsResult on this fragment.
		if (requestCode == -1) {
			return;
		} else if (requestCode == 2) {

			requestLocationPermission();

		} else if (requestCode == 1) {
			// For push, apps whose target API is 33 or higher use the system notification
			// permission request instead of the in-app dialog.
			if (PopinfoCommonUtils.isTargetApi33OrAbove(activity)) {
				requestNotificationPermission();
				return;
			}

			OptinDialogFragment popupDialogFragment = new OptinDialogFragment();
			popupDialogFragment.showDialogIfAbsent(requestCode);

		} else {
			// Codes 0, 3 and 4, and any other code, go to the dialog fragment; a code with no case
			// in onCreateDialog gets a null dialog.
			OptinDialogFragment popupDialogFragment = new OptinDialogFragment();
			popupDialogFragment.showDialogIfAbsent(requestCode);
		}
	}


	@Override
	public void onDetach() {
		super.onDetach();
		PLog.i("[DIALOG] onDetach()");
	}

	/** プッシュ通知許可をリクエスト */
	@TargetApi(Build.VERSION_CODES.TIRAMISU)
	public static void requestNotificationPermission() {
		// Always looks up the code-1 host fragment, so activity must be set and that fragment
		// added; the result arrives with request code 3.
		Fragment optinFragment = activity.getFragmentManager().findFragmentByTag(optionalFragmentTag(1));
		optinFragment.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 3);
	}

	/** 位置情報許可をリクエスト */
	@TargetApi(Build.VERSION_CODES.M)
	@SuppressLint("InlinedApi")
	private static void requestLocationPermission() {
		PLog.i("[DIALOG] requestPermissionLocation");

		// リクエストする権限を格納するための変数
		ArrayList<String> requestPermissionsList = new ArrayList<>();

		// 位置情報のオプトインがまだなら許可リクエストを追加
		if(! PopinfoPrefs.getBooleanPref(activity, "popinfo_optin_location")) {
			// Fine location is requested only until location opt-in is recorded; on API 31 or
			// higher, coarse location is requested with it.
			requestPermissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
			if(PopinfoCommonUtils.isApi31OrAbove())
				requestPermissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}

		// 背景位置情報の許可リクエストを追加
		// ただし、targetSdkVersionが30以上のときはリクエストしない。
		// 30以上のときは位置情報の許可が完了した後のダイアログを表示した際に
		// 背景位置情報の許可リクエストが表示されるようにする
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && PopinfoCommonUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.R)) {
			// Example: on API 29 background is always added; on API 30 with targetSdk 29 it is
			// added; on API 30 with targetSdk 30 it is left to the code-3 dialog.
			requestPermissionsList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		}

		// BLEスキャンが必要な場合は許可リクエストを追加
		if(PopinfoCommonUtils.isBluetoothScanRequired(activity)) {
			requestPermissionsList.add(Manifest.permission.BLUETOOTH_SCAN);
		}

		// ここまでで加えた権限をリクエスト
		String[] permissionsArray = requestPermissionsList.toArray(new String[requestPermissionsList.size()]);
		Fragment optinFragment = activity.getFragmentManager().findFragmentByTag(optionalFragmentTag(2));
		// Results return with code 1 and go to handleLocationPermissionResult.
		optinFragment.requestPermissions(permissionsArray, 1);

	}

	/** 背景位置情報許可をリクエスト */
	@TargetApi(Build.VERSION_CODES.Q)
	@SuppressLint("InlinedApi")
	private static void requestBackgroundLocationPermission() {
		// Requests through the code-2 host fragment with request code 2, which falls to the
		// default branch of onRequestPermissionsResult, so the flow finishes whatever the user
		// chose.
		PLog.i("[DIALOG] requestPermissionBackgroundLocation");
		// リクエストする権限を格納するための変数
		ArrayList<String> requestPermissionsList = new ArrayList<>();

		// 背景位置情報の許可リクエストを追加
		requestPermissionsList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

		// ここまでで加えた権限をリクエスト
		activity.getFragmentManager().findFragmentByTag(optionalFragmentTag(2)).requestPermissions(requestPermissionsList.toArray(new String[requestPermissionsList.size()]), 2);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PLog.i("[DIALOG] onRequestPermissionsResult()");
		// Any code other than 1 and 3, including 2 for the background request, ends the location
		// flow without reading grantResults.
		switch (requestCode) {

			// プッシュ
			case 3:
				handleOptionalPushPermissionResult(grantResults);
				break;

			// 位置情報系
			case 1:
				handleLocationPermissionResult(permissions, grantResults);
				break;

			// 背景位置情報など
			default:
				handleLocationPermissionGranted();
				break;
		}
	}

	@TargetApi(Build.VERSION_CODES.TIRAMISU)
	private void handleOptionalPushPermissionResult(int[] grantResults) {

		// On target API 33 or higher the grant result decides whether push is enabled; below that
		// the enabled setting is left untouched, but agreement and opt-in are still recorded.
		if(PopinfoCommonUtils.isTargetApi33OrAbove(activity)){
			// プッシュ通知の許可がある場合はプッシュ通知をオンにする
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				PopinfoPrefs.setEnabled(activity, true);
			} else {
				PopinfoPrefs.setEnabled(activity, false);
			}
		}

		PopinfoPrefs.setBooleanPref(activity, "popinfo_agreement_push", true);

		// プッシュ通知のオプトインはON
		PopinfoPrefs.setBooleanPref(activity, "popinfo_optin_push", true);

		PopinfoCommonUtils.startPopinfoAction(activity, "jp.quavalor.popinfo.sdk.action.SEND_USER_STATUS");

		ManagerHelper.syncPushRegistration(activity);
		AgreementTracker.trackPushAccepted(activity);

		// Push END
		endTransaction(1);

	}


	/**
	 * Shared end of the location flow, reached from the permission results, the background request
	 * or the skip button; location opt-in is recorded whichever permissions were granted.
	 */
	private static void handleLocationPermissionGranted() {
		PLog.i("[DIALOG] locationPermissionResultAction");

		PopinfoCommonUtils.startPopinfoAction(activity, "jp.quavalor.popinfo.sdk.action.SEND_USER_STATUS");
		if(PopinfoPrefs.isLocationEnabled(activity))
			DeviceHelper.syncLocationStatus(activity);

		PopinfoPrefs.setBooleanPref(activity, "popinfo_optin_location", true);

		// オプトインするとBluetoothもONにする
		if(PopinfoCommonUtils.isBluetoothScanRequired(activity)) {
			PopinfoPrefs.setBooleanPref(activity, "popinfo_optin_bluetooth", true);
		}


		AgreementTracker.trackLocationAccepted(activity);

		// 位置情報と背景位置情報のダイアログを終了
		endTransaction(2);

		endTransaction(3);


	}

	// ── 位置情報権限結果ハンドリング ──
	@TargetApi(Build.VERSION_CODES.Q)
	@SuppressLint("InlinedApi")
	private void handleLocationPermissionResult(String[] permissions, int[] grantResults) {
		// i walks grantResults in step with permissions, and the loop stops early if grantResults
		// is shorter.
		int i = 0;
		boolean backgroundPermissionRequired = false;
		OUTER: for (String permission : permissions) {

			if(i >= grantResults.length)
				break OUTER;

			if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
				// Location ON
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					// 位置情報の許可がある場合
					// 最初の許可時のみ位置情報をオンにする
					if(! PopinfoPrefs.getBooleanPref(activity, "popinfo_optin_location")) {
						PopinfoPrefs.setLocationEnabled(activity, true);
					}
					// Once a fine or coarse grant is seen, the flag stays true, so the background
					// check below also runs for later entries.
					backgroundPermissionRequired = true;
				}
				if(backgroundPermissionRequired){
					// When the background dialog is shown, the method returns without calling
					// handleLocationPermissionGranted; that step runs later from the dialog's
					// buttons, through the background request or onLocationFlowSkipped.
					if(PopinfoCommonUtils.isTargetApi30OrAbove(activity) && !MetaDataReader.skipBackgroundLocationInit(activity) && PopinfoCommonUtils.hasBackgroundLocationPermission(activity)) {
						// requestCode becomes 3 so that createBackgroundLocationDialog builds the
						// dialog and it is shown under the code-3 tag.
						requestCode = 3;
						OptinDialogFragment popupDialogFragment = new OptinDialogFragment();
						popupDialogFragment.showDialog(requestCode);
						return;
					}
				}
			}
			i++;
		}
		// Example: permissions FINE and COARSE with results DENIED and DENIED leave the flag false
		// and come straight here.
		handleLocationPermissionGranted();
	}


	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		PLog.i("[DIALOG] onSaveInstanceState()");
	}

	/**
	 * Popinfoの同意・同意確認ダイアログを表示します。
	 */
	public static class OptinDialogFragment extends DialogFragment {

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			PLog.i("[DIALOG] onAttach():DialogFragment");
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Arguments are set only in showDialog, so the dialog must be shown through it.
			int dialogRequestCode = this.getArguments().getInt("dialog_request_code");

			PLog.i("[DIALOG] onCreateDialog():DialogFragment :"+dialogRequestCode);
			// Code 2 has no dialog here, because the location flow uses system permission requests
			// only.
			switch (dialogRequestCode) {
				case 0: // Information
					return createAgreementDialog();
				case 1: // Push
					return createPushDialog();
				case 3: // Background
					return createBackgroundLocationDialog();
				case 4: // Segment
					return createSegmentDialog();
			}
			return null;
		}

		/**
		 * インフォメーション通知ダイアログ生成
		 */
		Dialog createAgreementDialog() {
			String messageKey = PopinfoPrefs.usesAnalytics(activity) ? "popinfo_init_agreement_message_analytics" : "popinfo_init_agreement_message";
			return new AlertDialog.Builder(activity)
					.setTitle(PopinfoCommonUtils.getResourceId(activity, "popinfo_information", "string"))
					.setMessage(PopinfoCommonUtils.getResourceId(activity, messageKey, "string"))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							// ユーザーがOKを選択したのでインフォメーション通知ダイアログのオプトインはON
							PopinfoPrefs.setBooleanPref(activity, "popinfo_optin_information", true);

							// インフォメーションを許可された場合のアクション
							AgreementTracker.trackAgreementAccepted(activity);

							// Clears the code-0 dialog, the host fragment and the stored activity.
							endTransaction(0);
						}
					}).create();
		}


		/**
		 * 背景位置情報の許可を求めるダイアログ生成（独自レイアウト）
		 */
		Dialog createBackgroundLocationDialog() {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int layoutId = PopinfoCommonUtils.getResourceId(activity, "popinfo_background_location_dialog", "layout");
			final View view = inflater.inflate(layoutId, null);

			// The positive button must be in the layout; it dismisses the dialog and starts the
			// background permission request through the code-2 host.
			view.findViewById(PopinfoCommonUtils.getResourceId(activity, "popinfo_background_location_positive", "id")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getDialog().dismiss();
					onBackgroundLocationAccepted();
				}
			});

			// An id of 0 is taken to mean there is no negative button, and then only the positive
			// button moves the flow on.
			int negativeButtonId = PopinfoCommonUtils.getResourceId(activity, "popinfo_background_location_negative", "id");
			if(negativeButtonId != 0) {
				view.findViewById(negativeButtonId).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						getDialog().dismiss();
						onLocationFlowSkipped();
					}
				});
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setView(view);
			return builder.create();
		}

		/**
		 * プッシュ通知許可取得ダイアログ生成
		 */
		Dialog createPushDialog() {
			// 表示する文言（ポップアップが有効かどうか）
			String messageKey = PopinfoPrefs.getBooleanPref(activity, "popinfo_popup_enabled") ? "popinfo_init_push_message" : "popinfo_init_push_message_no_popup";
			// Example: popup enabled in preferences but usesPopup false still gives the no-popup
			// message; the popup message needs both to be true.
			messageKey = (MetaDataReader.usesPopup(activity) ? messageKey : "popinfo_init_push_message_no_popup");
			DialogInterface.OnClickListener pushOptinDialogListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Both buttons share this listener; the positive button enables push and the
					// negative one disables it, and either way push opt-in is recorded and code 1
					// is ended.
					boolean result = whichButton == DialogInterface.BUTTON_POSITIVE;

					PopinfoPrefs.setEnabled(activity, result);


					PopinfoCommonUtils.startPopinfoAction(activity, "jp.quavalor.popinfo.sdk.action.SEND_USER_STATUS");
					// プッシュ通知のオプトインはON
					PopinfoPrefs.setBooleanPref(activity, "popinfo_optin_push", true);

					ManagerHelper.syncPushRegistration(activity);

					AgreementTracker.trackPushAccepted(activity);

					// Push END
					endTransaction(1);

				}

			};
			return new AlertDialog.Builder(activity).setTitle(PopinfoCommonUtils.getResourceId(activity, "popinfo_init_push_title", "string"))
					.setMessage(PopinfoCommonUtils.getFormattedString(activity, messageKey, PopinfoCommonUtils.getAppLabel(activity))).setPositiveButton(android.R.string.ok, pushOptinDialogListener)
					.setNegativeButton(PopinfoCommonUtils.getStringResource(activity, "popinfo_init_dont_allow"), pushOptinDialogListener).create();
		}



		/**
		 * セグメント登録
		 */
		Dialog createSegmentDialog() {
			// Whether back or outside taps dismiss it comes from the manifest meta-data flag; both
			// buttons end code 4, and the positive one opens segment settings first.
			return new AlertDialog.Builder(activity).setTitle(PopinfoCommonUtils.getResourceId(activity, "popinfo_init_segment_title", "string"))
					.setMessage(PopinfoCommonUtils.getFormattedString(activity, "popinfo_init_segment_message", PopinfoCommonUtils.getAppLabel(activity)))
					.setCancelable(MetaDataReader.getMetaBoolean(activity, "POPINFO_OPTIN_CANCELABLE"))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							PopinfoUiUtils.showSegmentSettings(activity);
							endTransaction(4);
						}
					}).setNegativeButton(PopinfoCommonUtils.getResourceId(activity, "popinfo_init_skip", "string"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							endTransaction(4);
						}
					}).create();
		}

		@Override
		public void onDetach() {
			super.onDetach();
			PLog.i("[DIALOG] onDetach():DialogFragment");
		}


		public void showDialog(int dialogRequestCode) {
			// Code -1 shows nothing and only runs endTransaction(-1), which clears the stored
			// activity.
			if (dialogRequestCode == -1) {
				endTransaction(dialogRequestCode);
				return;
			}

			Bundle arg = new Bundle();
			arg.putInt("dialog_request_code", dialogRequestCode);
			this.setArguments(arg);
			// The cancelable flag on the DialogFragment controls dismissal by the back button and
			// is read from manifest meta-data.
			this.setCancelable(MetaDataReader.getMetaBoolean(activity, "POPINFO_OPTIN_CANCELABLE"));
			this.show(activity.getFragmentManager(), optionalDialogTag(dialogRequestCode));
		}

		public void showDialogIfAbsent(int dialogRequestCode) {
			// 同じタグのダイアログが表示済みなら何もしない
			PLog.i("[DIALOG] showDialog(): requestCode=" + dialogRequestCode);
			// Looking up the dialog tag for this code stops a second copy from being shown, for
			// example when onCreate runs again for the same code.
			if(activity.getFragmentManager().findFragmentByTag(optionalDialogTag(dialogRequestCode)) != null)
				return;
			showDialog(dialogRequestCode);
		}

	}

	/** バックグラウンド位置情報を求めるダイアログでOKをクリックした場合の処理 */
	public static void onBackgroundLocationAccepted() {
		// Called from the positive button of the background-location dialog; the result returns
		// with request code 2.
		requestBackgroundLocationPermission();
	}

	/** 位置情報フローでスキップした場合の処理 */
	public static void onLocationFlowSkipped() {
		handleLocationPermissionGranted();
	}

	/** fragmentでDialog表示後の後片付け */
	public static void finishDialog(int code) {
		// Lets other code end a flow by its code, which clears its dialog, its host fragment and
		// the stored activity.
		endTransaction(code);
	}

	/** ダイアログのtag生成 */
	public static String getDialogTag(int code) {
		return optionalDialogTag(code);
	}

}
