/*
 * Turns a numeric dialog code into a shown dialog. Both public entry points go through open, which
 * refuses a missing or finishing activity. It then lets create pick a builder: progress, notice or
 * segmentOptIn. It shows the result and returns it so the caller can dismiss progress dialogs
 * later. The finishOnClose flag set by the entry point is passed down, and only notice uses it.
 */
package jp.quavalor.popinfo.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import jp.quavalor.popinfo.sdk.PopinfoUiUtils;

/**
 * The SDK's dialogs, chosen by code, with texts from the SDK strings: 4 connecting, 7 sync
 * failed, 8 message not found, 9 saving, 10 saving failed (retry), 11 not registered, 13 segment
 * form error, 14 agreements not done, 18 segment opt-in. Codes 4 and 9 are progress dialogs the
 * caller dismisses.
 */
public abstract class ActivityDialogLauncher {

    /**
     * Codes not listed here fall to create's default, which logs and returns null.
     */
    public static final int CONNECTING = 4;
    public static final int SYNC_FAILED = 7;
    public static final int NOT_FOUND = 8;
    public static final int SAVING = 9;
    public static final int RETRY = 10;
    public static final int NOT_REGISTERED = 11;
    public static final int SEGMENT_ERROR = 13;
    public static final int AGREEMENTS_MISSING = 14;
    public static final int SEGMENT_OPT_IN = 18;

    /**
     * Shows the dialog for the code over the activity and answers it; null for an unknown code or
     * an activity that is finishing.
     */
    public static AlertDialog show(Activity activity, int code) {
        return open(activity, code, false);
    }

    /**
     * The same for the SDK's own screens: closing an error dialog (7, 8, 13) also closes the
     * screen, which has nothing to show.
     */
    public static AlertDialog showDialog(Activity activity, int code) {
        return open(activity, code, true);
    }

    private static AlertDialog open(Activity activity, int code, boolean finishOnClose) {
        // No dialog is created for a missing or finishing activity, so no window is attached to a
        // screen that is going away.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog dialog = create(activity, code, finishOnClose);
        // Only an unlisted code reaches this branch, because every known case returns a dialog.
        if (dialog == null) {
            PLog.e("ActivityDialogLauncher: unknown dialog " + code);
            return null;
        }
        dialog.show();
        return dialog;
    }

    private static AlertDialog create(Activity activity, int code, boolean finishOnClose) {
        switch (code) {
            case CONNECTING:
                return progress(activity, "popinfo_message_connecting");
            case SAVING:
                return progress(activity, "popinfo_saving");
            case SYNC_FAILED:
                return notice(activity, "popinfo_error", "popinfo_message_error_network", finishOnClose);
            case NOT_FOUND:
                return notice(activity, "popinfo_error", "popinfo_message_not_found", finishOnClose);
            case RETRY:
                // Retry, not-registered and agreements-missing pass false outright, so they never
                // close the screen, even through showDialog.
                return notice(activity, "popinfo_error", "popinfo_saving_failed", false);
            case NOT_REGISTERED:
                return notice(activity, "popinfo_error", "popinfo_not_registered", false);
            case SEGMENT_ERROR:
                return notice(activity, "popinfo_user_segment_load_failed_dialog_title",
                        "popinfo_user_segment_load_failed_dialog_message", finishOnClose);
            case AGREEMENTS_MISSING:
                return notice(activity, "popinfo_information", "popinfo_not_initialized", false);
            case SEGMENT_OPT_IN:
                return segmentOptIn(activity);
            default:
                return null;
        }
    }

    private static AlertDialog progress(Activity activity, String messageName) {
        // ProgressDialog is an AlertDialog, so it fits the return type. Because it is not
        // cancelable, the back key leaves it up, and only the caller's dismiss closes it.
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(text(activity, messageName));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    private static AlertDialog notice(final Activity activity, String titleName, String messageName,
                                      final boolean finishOnClose) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(text(activity, titleName))
                .setMessage(text(activity, messageName))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed before finish, so the dialog is not left attached to the
                        // closing activity.
                        dialog.dismiss();
                        if (finishOnClose) {
                            activity.finish();
                        }
                    }
                });
        // Notices are cancelable by default. Without this listener, pressing back from showDialog
        // would close the dialog but leave an empty screen open. With it, code 8 from showDialog
        // closes the screen on either OK or back, while from show both only close the dialog.
        if (finishOnClose) {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }
        return builder.create();
    }

    private static AlertDialog segmentOptIn(final Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(text(activity, "popinfo_init_segment_title"))
                .setMessage(PopinfoCommonUtils.getFormattedString(activity, "popinfo_init_segment_message",
                        PopinfoCommonUtils.getAppLabel(activity)))
                .setCancelable(MetaDataReader.getMetaBoolean(activity, "POPINFO_OPTIN_CANCELABLE"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // OK opens the segment settings screen. Skip only closes the dialog and
                        // records nothing.
                        PopinfoUiUtils.showSegmentSettings(activity);
                    }
                })
                .setNegativeButton(text(activity, "popinfo_init_skip"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Every title and message is looked up by resource name through PopinfoCommonUtils, so the
     * texts come from the SDK's string resources.
     */
    private static String text(Activity activity, String name) {
        return PopinfoCommonUtils.getStringResource(activity, name);
    }
}
