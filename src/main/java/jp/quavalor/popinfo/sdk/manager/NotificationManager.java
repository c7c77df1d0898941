/*
 * Posts, clears and sets up the SDK's message notifications. showNotification first makes sure the
 * channel exists through createChannel. It then posts with tag TAG and the message id narrowed to
 * int, the same pair both clearNotification methods use to find notifications again. The channel
 * is created silent, so on API 26 and above the sound and vibration the settings allow are played
 * directly after notify; below 26 they travel on the notification itself. Resource lookups fall
 * back to built-in defaults when the app supplies no override.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import jp.quavalor.popinfo.sdk.PopinfoPushOpenActivity;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;

/**
 * The SDK's message notifications: one per message, on the SDK's channel, tagged
 * {@link #TAG} with the message id as notification id.
 */
public abstract class NotificationManager {
    public static final String CHANNEL_ID = "popinfo";
    public static final String TAG = "popinfo";

    /**
     * Used when the app has no popinfo_vibration_pattern array or it is empty: wait 0 ms, vibrate
     * 300 ms, pause 200 ms, vibrate 300 ms.
     */
    private static final long[] DEFAULT_VIBRATION_PATTERN = {0L, 300L, 200L, 300L};

    /**
     * Creates the SDK's channel when it is missing. The channel itself is silent: each message
     * plays the sound and vibration the settings allow.
     */
    public static void createChannel(Context context) {
        // Notification channels only exist from API 26; older versions post without one.
        if (!PopinfoCommonUtils.isApi26OrAbove()) {
            return;
        }
        android.app.NotificationManager manager = getSystemManager(context);
        // An existing channel is left as it is, so later changes to the name or importance
        // resources are not applied to it.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) {
            return;
        }
        String name = PopinfoCommonUtils.getStringResource(context, "popinfo_notification_channel_name");
        // A missing or empty channel-name resource falls back to the app's label.
        if (TextUtils.isEmpty(name)) {
            name = PopinfoCommonUtils.getAppLabel(context);
        }
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, getChannelImportance(context));
        // Sound and vibration come from showNotification instead, so the user's settings can turn
        // them off for each message.
        channel.setSound(null, null);
        channel.enableVibration(false);
        manager.createNotificationChannel(channel);
    }

    /**
     * Posts the notification of a message; tapping it opens the message screen and records the
     * push open.
     *
     * @param title the title, or null for the app's label
     * @param text  the message text
     */
    public static void showNotification(Context context, long messageId, String title, String text) {
        // Called on every post so that a deleted channel is recreated; it returns early when the
        // channel is present.
        createChannel(context);
        boolean sound = PopinfoSettingsManager.isSoundEnabled(context);
        boolean vibration = PopinfoSettingsManager.isVibrationEnabled(context);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        long[] pattern = getVibrationPattern(context);

        Intent openIntent = new Intent(context, PopinfoPushOpenActivity.class);
        openIntent.putExtra("id", String.valueOf(messageId));
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the message id narrowed to int, so each message gets its own
        // PendingIntent. Ids equal in their low 32 bits share one, and with FLAG_UPDATE_CURRENT
        // the later extras replace the earlier ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) messageId, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = PopinfoCommonUtils.isApi26OrAbove()
                ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        builder.setSmallIcon(getSmallIcon(context))
                .setContentTitle(TextUtils.isEmpty(title) ? PopinfoCommonUtils.getAppLabel(context) : title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // On API 26 and above the channel's settings govern, so this sound and the vibration below
        // only take effect on older versions.
        if (sound) {
            builder.setSound(soundUri, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        }
        if (vibration) {
            builder.setVibrate(pattern);
        }
        // Posting again for the same message id replaces its notification rather than adding a
        // second one.
        getSystemManager(context).notify(TAG, (int) messageId, builder.build());

        // The silent channel suppresses the builder's sound and vibration here, so they are played
        // by hand and only when the settings allow.
        if (PopinfoCommonUtils.isApi26OrAbove()) {
            if (sound) {
                playSound(context, soundUri);
            }
            if (vibration) {
                vibrate(context, pattern);
            }
        }
    }

    /**
     * Removes every notification the SDK posted.
     */
    public static void clearNotification(Context context) {
        android.app.NotificationManager manager = getSystemManager(context);
        // Only notifications tagged TAG are cancelled; the app's other notifications stay.
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (TAG.equals(notification.getTag())) {
                manager.cancel(TAG, notification.getId());
            }
        }
    }

    /**
     * Removes the notification of one message.
     */
    public static void clearNotification(Context context, long messageId) {
        // The id is narrowed exactly as in showNotification, so it matches the posted
        // notification.
        getSystemManager(context).cancel(TAG, (int) messageId);
    }

    private static android.app.NotificationManager getSystemManager(Context context) {
        return (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static int getChannelImportance(Context context) {
        // API 29 and above read their own resource key, so the two ranges can be given different
        // importances.
        String key = PopinfoCommonUtils.isApi29OrAbove()
                ? "popinfo_notification_channel_importance_q_or_higher"
                : "popinfo_notification_channel_importance";
        try {
            // Text that isn't an integer, including null, throws NumberFormatException and gives
            // IMPORTANCE_DEFAULT.
            return Integer.parseInt(PopinfoCommonUtils.getStringResource(context, key));
        } catch (NumberFormatException e) {
            return android.app.NotificationManager.IMPORTANCE_DEFAULT;
        }
    }

    private static int getSmallIcon(Context context) {
        // The lookup order is the app's popinfo_notification_icon drawable, then the app icon,
        // then the system info icon. A result of 0 means not found.
        int icon = PopinfoCommonUtils.getResourceId(context, "popinfo_notification_icon", "drawable");
        if (icon == 0) {
            icon = PopinfoCommonUtils.getAppIconResId(context);
        }
        if (icon == 0) {
            icon = android.R.drawable.ic_dialog_info;
        }
        return icon;
    }

    private static long[] getVibrationPattern(Context context) {
        int id = PopinfoCommonUtils.getResourceId(context, "popinfo_vibration_pattern", "array");
        if (id == 0) {
            return DEFAULT_VIBRATION_PATTERN;
        }
        try {
            // The resource ints are widened to long for the Vibrator API. An empty array still
            // falls back to the default pattern.
            int[] values = context.getResources().getIntArray(id);
            long[] pattern = new long[values.length];
            for (int i = 0; i < values.length; i++) {
                pattern[i] = values[i];
            }
            return pattern.length > 0 ? pattern : DEFAULT_VIBRATION_PATTERN;
        } catch (Resources.NotFoundException e) {
            return DEFAULT_VIBRATION_PATTERN;
        }
    }

    private static void playSound(Context context, Uri soundUri) {
        // Failures are only logged, because the notification has already been posted and should
        // stay.
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(context, soundUri);
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (RuntimeException e) {
            PLog.e(e);
        }
    }

    private static void vibrate(Context context, long[] pattern) {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                // A repeat index of -1 plays the waveform once.
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
            }
        } catch (RuntimeException e) {
            PLog.e(e);
        }
    }
}
