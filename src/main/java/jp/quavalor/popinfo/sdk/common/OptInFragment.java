/*
 * Drives the SDK's opt-in sequence by placing a UI-less proxy fragment under TAG_PROXY: the proxy
 * owns every runtime permission request and receives the results, while OptInDialog shows the
 * agreement, push and background-location dialogs under TAG_OPT_IN. State lives in statics:
 * sActivity is set in onAttach and used by all later steps, so addFragment must have run first.
 * sRequestShowing is saved across recreation so a proxy rebuilt while a system prompt is up does
 * not show a dialog again. Dialog steps use codes 0 agreement, 1 push, 2 notification permission,
 * 3 location permission, 4 background dialog and -1 finish. Permission requests use their own
 * numbering: 1 location, 2 background and 3 notification.
 */
package jp.quavalor.popinfo.sdk.common;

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
import java.util.List;

import jp.quavalor.popinfo.sdk.device.DeviceLocation;
import jp.quavalor.popinfo.sdk.manager.ManagerController;

public final class OptInFragment extends Fragment {
    private static final String STATE_REQUEST_SHOWING = "request_showing";
    private static final String TAG_OPT_IN = "popinfo_optin_dialog";
    private static final String TAG_PROXY = "DialogV23Fragment";
    /**
     * Activity the proxy was last attached to; every static step reads from it and uses its
     * FragmentManager.
     */
    private static Activity sActivity;
    /**
     * True while a system permission prompt is up. onCreate reads it to decide whether to show the
     * opt-in dialog.
     */
    private static boolean sRequestShowing;

    private void resetRequestShowing() {
        sRequestShowing = false;
    }

    public static Activity currentActivity() {
        return sActivity;
    }

    public static void optInNext(int requestCode) {
        showOptInNext(requestCode);
    }

    public static void finishLocationSetup() {
        saveLocationOptIn();
    }

    public static void onBackgroundLocationConfirmed() {
        requestBackgroundLocationPermission();
    }

    public static void onLocationConfirmed() {
        requestLocationPermissions();
    }

    /**
     * Clears both the opt-in dialog and the proxy from the current activity; does nothing when no
     * activity has been attached.
     */
    public void endTransaction() {
        PLog.i("[OPTIN] endTransaction()");
        detachFragmentByTag(TAG_OPT_IN);
        detachFragmentByTag(TAG_PROXY);
        removeFragmentByTag(TAG_OPT_IN);
        removeFragmentByTag(TAG_PROXY);
    }

    /**
     * Removes the current opt-in dialog first, so only one fragment is ever tagged TAG_OPT_IN when
     * the next step is shown.
     */
    private static void showOptInNext(int requestCode) {
        PLog.i("[OPTIN] optInNext: " + requestCode);
        removeFragmentByTag(TAG_OPT_IN);
        new OptInDialog().showDialog(requestCode);
    }

    /**
     * Adds the proxy only if none is registered, so repeated calls do not create several proxies
     * that would each show a dialog in onCreate. Transactions commit asynchronously, so the
     * proxy's onAttach and onCreate run later.
     */
    public void addFragment(Activity activity) {
        if (activity != null) {
            FragmentManager manager = activity.getFragmentManager();
            if (manager.findFragmentByTag(TAG_PROXY) == null) {
                manager.beginTransaction().add(this, TAG_PROXY).commit();
            }
        }
    }

    private void setActivity(Activity activity) {
        sActivity = activity;
    }

    private static void removeFragmentByTag(String tag) {
        Activity act = sActivity;
        if (act != null) {
            FragmentManager manager = act.getFragmentManager();
            Fragment fg = manager.findFragmentByTag(tag);
            if (fg != null) {
                manager.beginTransaction().remove(fg).commit();
            }
        }
    }

    private static void detachFragmentByTag(String tag) {
        Activity act = sActivity;
        if (act != null) {
            FragmentManager manager = act.getFragmentManager();
            Fragment fg = manager.findFragmentByTag(tag);
            if (fg != null) {
                manager.beginTransaction().detach(fg).commit();
            }
        }
    }

    private void setRequestShowing(boolean showing) {
        sRequestShowing = showing;
    }

    /**
     * Runs after the notification-permission result and marks the push agreement as done whatever
     * the answer was. It then either continues to the location step (code 3) or ends the flow
     * through showDialog(-1).
     */
    private static void completeAgreement() {
        PopinfoPrefs.setBooleanPref(sActivity, "popinfo_agreement_push", true);
        PopinfoPrefs.setBooleanPref(sActivity, "popinfo_optin_push", true);
        if (PopinfoPrefs.shouldShowLocationDialog(sActivity)) {
            showOptInNext(3);
        } else {
            new OptInDialog().showDialog(-1);
        }
    }

    /**
     * Final location step: it records agreement and opt-in and, when Bluetooth scanning is
     * required, the Bluetooth flags too. Updates start only if location is enabled, and the
     * manager is restarted so it picks up the new settings.
     */
    private static void saveLocationOptIn() {
        PopinfoPrefs.setBooleanPref(sActivity, "popinfo_agreement_location", true);
        PopinfoPrefs.setBooleanPref(sActivity, "popinfo_optin_location", true);
        if (PopinfoCommonUtils.isBluetoothScanRequired(sActivity)) {
            PopinfoPrefs.setBooleanPref(sActivity, "popinfo_agreement_bluetooth", true);
            PopinfoPrefs.setBooleanPref(sActivity, "popinfo_optin_bluetooth", true);
        }
        if (PopinfoPrefs.isLocationEnabled(sActivity)) {
            DeviceLocation.startUpdates(sActivity);
        }
        AgreementTracker.recordLocationAgreement(sActivity);
        ManagerController.restartManager(sActivity);
    }

    private static void requestBackgroundLocationPermission() {
        PLog.i("[OPTIN] requestPermissionBackgroundLocation");
        // Set like the other requests, so a fragment recreated under the prompt stays quiet.
        sRequestShowing = true;
        List<String> permissions = new ArrayList<>();
        permissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
        // The result arrives in onRequestPermissionsResult with code 2, which falls through to
        // saveLocationOptIn.
        sActivity.getFragmentManager().findFragmentByTag(TAG_PROXY).requestPermissions(permissions.toArray(new String[permissions.size()]), 2);
    }

    private static void requestLocationPermissions() {
        PLog.i("[OPTIN] requestPermissionLocation");
        sRequestShowing = true;
        List<String> permissions = new ArrayList<>();
        // Foreground permissions are skipped once a location agreement is stored. The list may
        // then hold only background or Bluetooth entries.
        if (!PopinfoPrefs.getBooleanPref(sActivity, "popinfo_agreement_location")) {
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
            // From API 31 fine location is requested together with coarse, so the user can choose
            // approximate location.
            if (PopinfoCommonUtils.isApi31OrAbove()) {
                permissions.add("android.permission.ACCESS_COARSE_LOCATION");
            }
        }
        // Background location is requested together with foreground only on Q or with a pre-30 target
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && PopinfoCommonUtils.getTargetSdkVersion(sActivity) < Build.VERSION_CODES.R)) {
            permissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
        }
        if (PopinfoCommonUtils.isBluetoothScanRequired(sActivity)) {
            permissions.add("android.permission.BLUETOOTH_SCAN");
        }
        // Requires the proxy added by addFragment to be registered under TAG_PROXY.
        sActivity.getFragmentManager().findFragmentByTag(TAG_PROXY).requestPermissions(permissions.toArray(new String[permissions.size()]), 1);
    }

    /**
     * Used only from showDialog(2) on apps targeting API 33 or above; the result comes back as
     * code 3.
     */
    public static void requestNotificationPermission() {
        sRequestShowing = true;
        sActivity.getFragmentManager().findFragmentByTag(TAG_PROXY).requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 3);
    }

    public void showOptInDialog() {
        OptInDialog dialog = new OptInDialog();
        dialog.showIfNotShown();
    }

    @Override // android.app.Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        PLog.i("[OPTIN] onAttach(Context context)");
        // Resets the flag on every attach; onCreate then restores the saved value when the proxy
        // is recreated.
        resetRequestShowing();
        if (context instanceof Activity) {
            setActivity((Activity) context);
        }
    }

    @Override // android.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PLog.i("[OPTIN] onCreate()");
        if (savedInstanceState != null) {
            setRequestShowing(savedInstanceState.getBoolean(STATE_REQUEST_SHOWING));
            PLog.d("[OPTIN] restore data: request_showing=" + sRequestShowing);
        }
        // For example, if the process is rebuilt during a location prompt, the saved value true is
        // restored and no dialog is shown over the prompt.
        if (!sRequestShowing) {
            showOptInDialog();
        }
    }

    @Override // android.app.Fragment
    public void onDetach() {
        super.onDetach();
        PLog.i("[OPTIN] onDetach()");
    }

    @Override // android.app.Fragment
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        PLog.i("[OPTIN] onRequestPermissionsResult()");
        boolean granted = false;
        // Notification result: the first result alone sets whether notifications are enabled.
        if (requestCode == 3) {
            // An interrupted request delivers empty results, which counts as denied
            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                PopinfoPrefs.setEnabled(sActivity, true);
            } else {
                PopinfoPrefs.setEnabled(sActivity, false);
            }
            completeAgreement();
            return;
        }
        // Location result: permissions and results are walked in step, stopping at the shorter
        // array. Once granted becomes true it stays true for later entries.
        if (requestCode == 1) {
            int length = permissions.length;
            int i = 0;
            int j = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                String permission = permissions[i];
                if (j >= results.length) {
                    break;
                }
                if (permission.equals("android.permission.ACCESS_FINE_LOCATION") || permission.equals("android.permission.ACCESS_COARSE_LOCATION")) {
                    if (results[j] == PackageManager.PERMISSION_GRANTED) {
                        // Enables location only on the first agreement, so an earlier choice
                        // stored in preferences is not overwritten.
                        if (!PopinfoPrefs.getBooleanPref(sActivity, "popinfo_agreement_location")) {
                            PopinfoPrefs.setLocationEnabled(sActivity, true);
                        }
                        granted = true;
                    }
                    // Once foreground location is granted, continue with the background location dialog
                    if (granted && PopinfoCommonUtils.isTargetApi30OrAbove(sActivity) && !MetaDataReader.skipBackgroundLocationInit(sActivity) && PopinfoCommonUtils.hasBackgroundLocationPermission(sActivity)) {
                        // Leaves the flow before saveLocationOptIn; the background dialog's
                        // buttons finish it later.
                        showOptInNext(4);
                        sRequestShowing = false;
                        return;
                    }
                }
                j++;
                i++;
            }
        }
        // Reached for a background result (code 2), for a denied or empty location result, and for
        // a grant that does not lead to the background dialog.
        PLog.d("[OPTIN] location app permission: " + requestCode + "," + granted);
        saveLocationOptIn();
    }

    @Override // android.app.Fragment
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PLog.i("[OPTIN] onSaveInstanceState()");
        PLog.d("[OPTIN] save data: request_showing=" + sRequestShowing);
        outState.putBoolean(STATE_REQUEST_SHOWING, sRequestShowing);
    }

    /**
     * Dialog for a single step: the step code is passed as an argument, and each click re-resolves
     * the next step from the preferences just written.
     */
    public static class OptInDialog extends DialogFragment {
        private static final String ARG_REQUEST_CODE = "request_code";

        /**
         * Static accessor so the anonymous click listeners can resolve the next step for their
         * enclosing dialog.
         */
        public static int getRequestCode(OptInDialog optInDialog) {
            return optInDialog.resolveRequestCode();
        }

        public void showDialog(int requestCode) {
            PLog.i("[OPTIN] showOptInDialog(): requestCode=" + requestCode);
            // -1 ends the flow without showing anything: agreement is recorded and the manager
            // restarted.
            if (requestCode == -1) {
                AgreementTracker.recordLocationAgreement(OptInFragment.currentActivity());
                ManagerController.restartManager(OptInFragment.currentActivity());
                return;
            }
            // Code 2 is only resolved for targets of API 33 or above, so this branch handles every
            // case where it is produced.
            if (PopinfoCommonUtils.isTargetApi33OrAbove(OptInFragment.currentActivity()) && requestCode == 2) {
                OptInFragment.requestNotificationPermission();
                return;
            }
            // Code 3 shows no dialog of its own and goes straight to the system location prompt.
            if (requestCode == 3) {
                confirmLocation();
                return;
            }
            setArguments(buildArguments(requestCode));
            // A missing POPINFO_OPTIN_CANCELABLE reads as false, so by default the dialog cannot
            // be dismissed with back or an outside tap.
            setCancelable(MetaDataReader.getMetaBoolean(OptInFragment.currentActivity(), "POPINFO_OPTIN_CANCELABLE"));
            show(OptInFragment.currentActivity().getFragmentManager(), OptInFragment.TAG_OPT_IN);
        }

        /**
         * Push comes first, then location, then finish. For example, with push pending on a
         * target-33 app the result is 2 (system prompt); on older targets it is 1 (the push
         * dialog).
         */
        private int resolveRequestCode() {
            if (isPushPending()) {
                if (PopinfoCommonUtils.isTargetApi33OrAbove(OptInFragment.currentActivity())) {
                    return 2;
                }
                return 1;
            } else if (isAgreementPending()) {
                return 3;
            } else {
                return -1;
            }
        }

        /**
         * True only when the agreement init is not skipped (meta-data sets it to false), some
         * location source is configured, and no location agreement is stored yet.
         */
        private boolean shouldShowLocationPrompt() {
            return !MetaDataReader.skipAgreementInit(OptInFragment.currentActivity()) && MetaDataReader.needsLocationPermission(OptInFragment.currentActivity()) && !PopinfoPrefs.getBooleanPref(OptInFragment.currentActivity(), "popinfo_agreement_location");
        }

        private Bundle buildArguments(int requestCode) {
            Bundle args = new Bundle();
            args.putInt(ARG_REQUEST_CODE, requestCode);
            return args;
        }

        private boolean isAgreementPending() {
            return PopinfoPrefs.shouldShowLocationDialog(OptInFragment.currentActivity());
        }

        private boolean isPushPending() {
            return PopinfoPrefs.shouldShowPushDialog(OptInFragment.currentActivity());
        }

        private void confirmLocation() {
            OptInFragment.onLocationConfirmed();
        }

        private Dialog createPushDialog() {
            String key;
            // The message with the popup wording is used only if the popup preference is on and
            // usesPopup also allows it.
            if (PopinfoPrefs.getBooleanPref(OptInFragment.currentActivity(), "popinfo_popup_enabled")) {
                key = "popinfo_init_push_message";
            } else {
                key = "popinfo_init_push_message_no_popup";
            }
            if (!MetaDataReader.usesPopup(OptInFragment.currentActivity())) {
                key = "popinfo_init_push_message_no_popup";
            }
            // Both buttons share this listener: positive enables push, negative disables it, and
            // the agreement flags are set either way.
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialog, int which) {
                    PopinfoPrefs.setEnabled(OptInFragment.currentActivity(), which == DialogInterface.BUTTON_POSITIVE);
                    PopinfoPrefs.setBooleanPref(OptInFragment.currentActivity(), "popinfo_agreement_push", true);
                    PopinfoPrefs.setBooleanPref(OptInFragment.currentActivity(), "popinfo_optin_push", true);
                    OptInFragment.optInNext(OptInDialog.getRequestCode(OptInDialog.this));
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(OptInFragment.currentActivity()).setTitle(PopinfoCommonUtils.getResourceId(OptInFragment.currentActivity(), "popinfo_init_push_title", "string")).setMessage(PopinfoCommonUtils.getFormattedString(OptInFragment.currentActivity(), key, new Object[]{PopinfoCommonUtils.getAppLabel(OptInFragment.currentActivity())}));
            builder.setPositiveButton(android.R.string.ok, clickListener);
            builder.setNegativeButton(PopinfoCommonUtils.getStringResource(OptInFragment.currentActivity(), "popinfo_init_dont_allow"), clickListener);
            return builder.create();
        }

        public Dialog createAgreementDialog() {
            AgreementTracker.recordAgreementDialogShown(OptInFragment.currentActivity());
            // Picks the message variant that mentions analytics when analytics is in use.
            String message = PopinfoPrefs.usesAnalytics(OptInFragment.currentActivity()) ? "popinfo_init_agreement_message_analytics" : "popinfo_init_agreement_message";
            // The only button is OK, which sets the information opt-in and moves on to the next
            // resolved step.
            return new AlertDialog.Builder(OptInFragment.currentActivity()).setTitle(PopinfoCommonUtils.getResourceId(OptInFragment.currentActivity(), "popinfo_information", "string")).setMessage(PopinfoCommonUtils.getResourceId(OptInFragment.currentActivity(), message, "string")).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialog, int which) {
                    PopinfoPrefs.setBooleanPref(OptInFragment.currentActivity(), "popinfo_optin_information", true);
                    OptInFragment.optInNext(OptInDialog.getRequestCode(OptInDialog.this));
                }
            }).create();
        }

        public Dialog createBackgroundLocationDialog() {
            int layoutResourceId = PopinfoCommonUtils.getResourceId(OptInFragment.currentActivity(), "popinfo_background_location_dialog", "layout");
            LayoutInflater inflater = (LayoutInflater) OptInFragment.currentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(layoutResourceId, null);
            // Positive dismisses and asks for background location, request code 2.
            dialogView.findViewById(PopinfoCommonUtils.getResourceId(OptInFragment.currentActivity(), "popinfo_background_location_positive", "id")).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    OptInDialog.this.getDialog().dismiss();
                    OptInFragment.onBackgroundLocationConfirmed();
                }
            });
            // The negative button is optional in the layout
            int negativeResourceId = PopinfoCommonUtils.getResourceId(OptInFragment.currentActivity(), "popinfo_background_location_negative", "id");
            // A resource id of 0 means the layout has no negative button, so no listener is set.
            if (negativeResourceId != 0) {
                dialogView.findViewById(negativeResourceId).setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        OptInDialog.this.getDialog().dismiss();
                        // Declining still completes the location opt-in, just without background
                        // access.
                        OptInFragment.finishLocationSetup();
                    }
                });
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(OptInFragment.currentActivity());
            builder.setView(dialogView);
            return builder.create();
        }

        /**
         * Shows nothing while an opt-in dialog is already tagged, which prevents duplicates when
         * the proxy is recreated.
         */
        public void showIfNotShown() {
            if (OptInFragment.currentActivity().getFragmentManager().findFragmentByTag(OptInFragment.TAG_OPT_IN) == null) {
                int requestCode = resolveRequestCode();
                // The agreement dialog comes before any other step
                if (shouldShowLocationPrompt()) {
                    // Replaces the resolved code with 0, so the agreement dialog appears first
                    // whenever its conditions hold.
                    requestCode = 0;
                }
                showDialog(requestCode);
            }
        }

        @Override // android.app.DialogFragment, android.app.Fragment
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            PLog.i("[OPTIN] onAttach():DialogFragment");
        }

        @Override // android.app.DialogFragment
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            PLog.i("[OPTIN] onCreateDialog():DialogFragment");
            int requestCode = getArguments().getInt(ARG_REQUEST_CODE);
            if (requestCode == 0) {
                return createAgreementDialog();
            }
            if (requestCode == 1) {
                return createPushDialog();
            }
            // Only codes 0, 1 and 4 have dialogs. The other codes are handled in showDialog before
            // show() is called.
            if (requestCode != 4) {
                return null;
            }
            return createBackgroundLocationDialog();
        }

        @Override // android.app.DialogFragment, android.app.Fragment
        public void onDetach() {
            super.onDetach();
            PLog.i("[OPTIN] onDetach():DialogFragment");
        }
    }
}
