/*
 * Static helpers shared across the SDK: checks of the device and target API level, resource
 * lookups by name, app metadata, location and Bluetooth permission checks, icon caching, and
 * relative-time text. Icons pass from loadIcon through downloadIcon into the app's private files,
 * named by sanitizeFileName, and later calls read that cache. On API 26 and above, SDK actions
 * reach PopinfoWorker through WorkManager, with the action and extras packed into the worker's
 * input Data; below that they reach PopinfoService through startService. An hourly event send is
 * enqueued as unique periodic work, and cancelPeriodicEventWork cancels it by tag.
 */
package jp.quavalor.popinfo.sdk.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.Logger;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OperationKt;
import androidx.work.PeriodicWorkRequest;
import androidx.work.Tracer;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.CancelPeriodicEventSendWork;
import androidx.work.impl.utils.NetworkRequestCompat;
import androidx.work.impl.utils.SerialExecutorImpl;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

import jp.quavalor.popinfo.sdk.PopinfoService;
import jp.quavalor.popinfo.sdk.PopinfoWorker;

public abstract class PopinfoCommonUtils {
    /**
     * Returns true unconditionally, so every `if (!isFeatureAllowed()) return true;` guard below
     * falls through to the real check.
     */
    public static boolean isFeatureAllowed() {
        return true;
    }

    /**
     * API バージョン 26 以上
     *
     * @return API バージョン 26 以上か否か
     */
    public static boolean isApi26OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * API バージョン 29 以上
     *
     * @return API バージョン 29 以上か否か
     */
    public static boolean isApi29OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * API バージョン 30 以上
     *
     * @return API バージョン 30 以上か否か
     */
    public static boolean isApi30OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * API バージョン 31 以上
     *
     * @return API バージョン 31 以上か否か
     */
    public static boolean isApi31OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * API バージョン 33 以上
     *
     * @return API バージョン 33 以上か否か
     */
    public static boolean isApi33OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * ターゲット API バージョンを取得
     *
     * @param context
     * @return ターゲット API バージョン
     */
    public static int getTargetSdkVersion(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        if (info != null) {
            return info.targetSdkVersion;
        }
        // With no ApplicationInfo the target version counts as 0, so every isTargetApiNNOrAbove
        // check below returns false.
        return 0;
    }

    /**
     * ターゲット API バージョン 23 以上
     *
     * @param context
     * @return ターゲット API バージョン 23 以上か否か
     */
    public static boolean isTargetApi23OrAbove(Context context) {
        // Unlike the other target checks, this one does not also test the device API level,
        // because isFeatureAllowed is always true; only the target version decides.
        return isFeatureAllowed() && (getTargetSdkVersion(context) >= Build.VERSION_CODES.M);
    }

    /**
     * ターゲット API バージョン 30 以上
     *
     * @param context
     * @return ターゲット API バージョン 30 以上か否か
     */
    public static boolean isTargetApi30OrAbove(Context context) {
        // Both the device and the target must be at R or above: an app targeting 30 on an API 29
        // device gives false.
        return isApi30OrAbove() && (getTargetSdkVersion(context) >= Build.VERSION_CODES.R);
    }

    /**
     * ターゲット API バージョン 31以上
     *
     * @param context
     * @return ターゲット API バージョン 31以上か否か
     */
    public static boolean isTargetApi31OrAbove(Context context) {
        return isApi31OrAbove() && (getTargetSdkVersion(context) >= Build.VERSION_CODES.S);
    }

    /**
     * A scan permission is needed only when the app targets S or above on an S device and its
     * manifest metadata enables beacon location.
     */
    public static boolean isBluetoothScanRequired(Context context) {
        return isTargetApi31OrAbove(context) && MetaDataReader.usesBeaconLocation(context);
    }

    /**
     * ターゲット API バージョン 33以上
     *
     * @param context
     * @return ターゲット API バージョン 33以上か否か
     */
    public static boolean isTargetApi33OrAbove(Context context) {
        return isApi33OrAbove() && (getTargetSdkVersion(context) >= Build.VERSION_CODES.TIRAMISU);
    }

    /**
     * 指定されたリソースIDを取得
     *
     * @param context
     * @param name
     * @param type
     * @return リソースID
     */
    public static int getResourceId(Context context, String name, String type) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no resource of that name and type exists in the app's own
        // package, and the callers below treat 0 as missing.
        return resources.getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 文字列リソースの値を取得
     *
     * @param context Android Context
     * @param resName 文字列リソース ID
     * @return 文字列リソース値
     */
    public static String getStringResource(Context context, String resName) {
        try {
            // A missing name makes getResourceId return 0, and getString(0) throws
            // NotFoundException, so a missing string gives null here.
            return context.getString(getResourceId(context, resName, "string"));
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static String getFormattedString(Context context, String resName, Object... formatArgs) {
        // Unlike getStringResource, nothing is caught, so a missing name lets
        // Resources.NotFoundException reach the caller.
        return context.getString(getResourceId(context, resName, "string"), formatArgs);
    }

    /**
     * bool リソースの値を取得
     *
     * @param context Android Context
     * @param resName bool リソース ID
     * @return bool リソース値
     */
    public static boolean getBooleanResource(Context context, String resName) {
        // A missing bool resource reads as false; isFitsSystemWindowsAll and
        // isStatusbarContrastEnforced below default to true instead.
        try {
            return context.getResources().getBoolean(getResourceId(context, resName, "bool"));
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    /**
     * Base64 デコード
     *
     * @param base64DecodeTarget
     * @return デコードした文字列
     */
    public static String decodeBase64(String base64DecodeTarget) {
        String ret = null;
        // Null input gives null without decoding; malformed Base64 is logged and also gives null.
        if (base64DecodeTarget == null) return ret;
        try {
            // The decoded bytes become a String in the platform default charset.
            ret = new String(Base64.decode(base64DecodeTarget, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            PLog.e(e);
        }
        return ret;
    }

    /**
     * コンテキストからアプリ名を取得する
     */
    public static String getAppLabel(Context context) {
        return (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
    }

    /**
     * アプリのアイコンを取得する
     */
    public static int getAppIconResId(Context context) {
        return context.getApplicationInfo().icon;
    }

    /**
     * アプリのバージョン名を取得する
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            PLog.e(e);
            // Returns a fixed placeholder instead of null when the app's own package cannot be
            // found, so callers can always concatenate the result.
            return "UnknownVersion";
        }
    }

    /**
     * アイコンをファイル名に変換する
     */
    public static String sanitizeFileName(String name) {
        return name.replaceAll("[:/]", "_");
    }

    /**
     * アイコン設定
     *
     * @param context
     * @param view
     * @param url
     */
    public static void loadIcon(final Context context, final ImageView view, final String url) {
        // A null URL shows the SDK's default drawable, or the app icon when the app ships no
        // "popinfo_default_icon" resource.
        if (url == null) {
            int defaultIcon = getResourceId(context, "popinfo_default_icon", "drawable");
            if (defaultIcon == 0) {
                defaultIcon = getAppIconResId(context);
            }
            view.setImageResource(defaultIcon);
            return;
        }
        // An empty URL means no icon at all, which is kept apart from the null case above.
        if (url.equals("")) {
            view.setImageResource(getResourceId(context, "popinfo_no_icon", "drawable"));
            return;
        }
        // The cache file lives in the app's private files directory under the sanitized URL, the
        // same name downloadIcon writes to.
        File iconFile = context.getFileStreamPath(sanitizeFileName(url));
        if (iconFile.exists()) {
            Bitmap icon = BitmapFactory.decodeFile(iconFile.getPath());
            view.setImageBitmap(icon);
        } else {
            // A placeholder is shown at once while the download runs off the main thread; the view
            // gets the final image only when onPostExecute runs.
            view.setImageResource(getResourceId(context, "popinfo_loading_icon", "drawable"));
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    return downloadIcon(context, url);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        // On success, calling loadIcon again finds the cached file and takes the
                        // decode branch, so it does not download a second time.
                        loadIcon(context, view, url);
                    } else {
                        view.setImageResource(getResourceId(context, "popinfo_error_icon", "drawable"));
                    }
                }
            }.execute();
        }
    }

    /**
     * Synchronized on the class, so concurrent downloads run one at a time; a caller that waited
     * finds the file already written by the exists check and returns true.
     */
    public static synchronized boolean downloadIcon(Context context, String url) {
        File iconFile = context.getFileStreamPath(sanitizeFileName(url));
        if (iconFile.exists()) return true;
        PLog.d("Downloading icon: " + url);
        InputStream is = null;
        OutputStream os = null;
        try {
            is = (InputStream) FirebasePerfUrlConnection.getContent(new URL(url));
            os = context.openFileOutput(iconFile.getName(), Context.MODE_PRIVATE);
            // Copies the response to the file in 4096-byte chunks until read returns -1 at end of
            // stream.
            byte[] buffer = new byte[4096];
            int len;
            while (-1 != (len = is.read(buffer))) {
                os.write(buffer, 0, len);
            }
        } catch (Exception e) {
            PLog.e(e);
            // A file cut short would count as downloaded from now on.
            iconFile.delete();
            return false;
        } finally {
            // Each stream is closed on its own so that a failure closing one still lets the other
            // close; close errors are only logged.
            if (is != null) try {
                is.close();
            } catch (IOException e) {
                PLog.e(e);
            }
            if (os != null) try {
                os.close();
            } catch (IOException e) {
                PLog.e(e);
            }
        }
        return true;
    }

    /**
     * ハッシュ生成
     *
     * @param base
     * @return
     */
    public static String hashString(String base) {
        MessageDigest md;
        try {
            // SHA-384 gives a 48-byte digest of the input plus a fixed suffix, with the bytes
            // taken in the platform default charset.
            md = MessageDigest.getInstance("SHA-384");
            byte[] digest = md.digest((base + "LATUMAPIC").getBytes());
            StringBuilder sb = new StringBuilder();
            // Only digest bytes 10 through 29 are kept, 20 bytes printed as 40 lowercase hex
            // characters.
            for (int i = 10; i < 30; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            PLog.e(e);
            return null;
        }
    }

    /**
     * The context is not used; the name depends only on the URL and timestamp, e.g. url "u" and
     * timestamp 5 hash the string "u5popinfo".
     */
    public static String buildIconFileName(Context context, String url, long timestamp) {
        return hashString(url + timestamp + "popinfo");
    }

    /**
     * 時間を表示用に変換ヘルパー
     *
     * @param context   コンテキスト
     * @param timestamp 時間
     * @return 指定した日時からの時間
     */
    public static String formatTimeAgo(Context context, long timestamp) {
        long now = System.currentTimeMillis();
        long diff = now - timestamp;
        // Under one hour shows whole minutes, truncated: a diff of 125000 ms gives 2. A timestamp
        // in the future gives a negative diff and also lands here.
        if (diff < 60 * 60 * 1000) {
            return String.format(getStringResource(context, "popinfo_mins_ago"), diff / (60 * 1000));
        }
        // From one hour to under twelve hours shows whole hours, e.g. 7,300,000 ms gives 2.
        if (diff < 12 * 60 * 60 * 1000) {
            return String.format(getStringResource(context, "popinfo_hrs_ago"), diff / (60 * 60 * 1000));
        }
        // The twelve-hour cutoff comes first, so "today" is reached only for times at least twelve
        // hours old that still fall on the current calendar day.
        Calendar now_cal = Calendar.getInstance();
        now_cal.setTime(new Date(now));
        int now_year = now_cal.get(Calendar.YEAR);
        int now_month = now_cal.get(Calendar.MONTH);
        int now_day = now_cal.get(Calendar.DATE);
        now_cal.setTime(new Date(timestamp));
        int year = now_cal.get(Calendar.YEAR);
        int month = now_cal.get(Calendar.MONTH);
        int day = now_cal.get(Calendar.DATE);
        // Compares year, month and day of the timestamp against the captured values for now, in
        // the default time zone.
        if (year == now_year && month == now_month && day == now_day) {
            return getStringResource(context, "popinfo_today");
        }
        // Moving the timestamp's calendar forward one day and matching today means the timestamp
        // was on the previous calendar day; add() rolls month and year over, so Dec 31 maps to Jan
        // 1.
        now_cal.add(Calendar.DATE, 1);
        year = now_cal.get(Calendar.YEAR);
        month = now_cal.get(Calendar.MONTH);
        day = now_cal.get(Calendar.DATE);
        if (year == now_year && month == now_month && day == now_day) {
            return getStringResource(context, "popinfo_yesterday");
        }
        // Older times use the date pattern from the "popinfo_date" string resource, in the default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat(getStringResource(context, "popinfo_date"));
        return sdf.format(timestamp);
    }

    /**
     * 位置情報許可
     *
     * @param context
     * @return 許可済か否か
     */
    public static boolean hasFineLocationPermission(Context context) {
        if (!isFeatureAllowed()) return true;
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 位置情報利用可否
     *
     * @param context
     * @return 位置情報を利用できるか否か
     */
    public static boolean isLocationEnabled(Context context) {
        if (!isFeatureAllowed()) return true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without a LocationManager service, location counts as disabled.
        if (manager == null) return false;
        return (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * バックグランド位置情報許可
     *
     * @param context
     * @return マニフェストで要求しているか否か
     */
    public static boolean hasBackgroundLocationPermission(Context context) {
        try {
            // Reads the permissions the app requests in its manifest, not whether the user granted
            // them at runtime.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            // An app that requests no permissions has a null array, so this check keeps the loop
            // below from throwing.
            if (permissions == null) return false;
            for (String str : packageInfo.requestedPermissions) {
                if (str.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            PLog.e(e);
        }
        return false;
    }

    /**
     * スキャンタイプの位置情報許可
     *
     * @param context
     * @return 許可済か否か
     */
    public static boolean hasLocationPermissionForScan(Context context) {
        if (!isFeatureAllowed()) return true;
        // On S and above either fine or coarse location is enough for a scan; below S only fine
        // location counts.
        if (isApi31OrAbove()) {
            return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        } else {
            return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Bluetooth 権限
     *
     * @param context
     * @return 許可済か否か
     */
    public static boolean hasLocationAndBluetoothPermissions(Context context) {
        if (!isFeatureAllowed()) return true;

        // Needs both location services switched on and fine location granted; coarse alone is not
        // enough here.
        boolean hasLocation = isLocationEnabled(context) &&
                (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        // BLUETOOTH_SCAN is required only when both the device and the target are S or above.
        if (!isTargetApi31OrAbove(context)) {
            return hasLocation;
        }
        return hasLocation
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * クラス名が有効なものか否かをチェックする
     *
     * @param context Android Context
     * @return 有効なクラス名
     */
    public static String resolveClassName(Context context, String className) {
        if (className == null) return null;
        // Candidates are tried in order: package plus "." plus name, package plus name, then the
        // name as is. For package "com.example.app" and ".Main", the first try is
        // "com.example.app..Main" and fails, and the second is "com.example.app.Main".
        String[] classNames = new String[]{context.getPackageName() + "." + className, context.getPackageName() + className, className};
        // Returns the first candidate that Class.forName can load; if all three fail it logs and
        // returns null.
        for (int i = 0; i < 3; i++) {
            try {
                Class.forName(classNames[i]);
                return classNames[i];
            } catch (ClassNotFoundException ignored) {
            }
        }
        PLog.e("Specified class name is not found: " + className);
        return null;
    }


    /**
     * サービスを起動する。Android API 26 以上ならWorker、それ未満なら Service を利用する
     *
     * @param context Android Context
     * @param action  PopinfoSDK Action
     */
    public static void startPopinfoAction(Context context, String action) {
        // On API 26 and above the action goes to PopinfoWorker as input Data under the key
        // "action"; below that it goes to PopinfoService as the Intent's action.
        if (isApi26OrAbove()) {
            // Workerを利用する
            PLog.d("start PopinfoWorker");
            Intent intent = new Intent();
            intent.setAction(action);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("action", action);
            Data inputData = new Data(data);
            Data.toByteArrayInternalV1(inputData);
            // The input is set on the builder's WorkSpec before build(), so the built request
            // carries it.
            WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(PopinfoWorker.class);
            builder.workSpec.input = inputData;
            OneTimeWorkRequest request = (OneTimeWorkRequest) builder.build();
            WorkManager.getInstance(context)
                    .enqueue(request);
        } else {
            // Service を利用する
            PLog.d("start PopinfoService");
            Intent intent = new Intent(context, PopinfoService.class);
            intent.setAction(action);
            context.startService(intent);
        }
    }

    /**
     * サービスを起動する。Android API 26 以上なら Worker, それ未満なら Service を利用する
     *
     * @param context Android Context
     * @param intent  付加データを含むサービス起動する Intent
     */
    public static void startPopinfoWorkerWithIntent(Context context, Intent intent) {
        if (isApi26OrAbove()) {
            // Workerを利用する
            PLog.d("start PopinfoWorker");
            // The action is stored under the same "action" key that startPopinfoAction uses, so
            // the worker reads both paths the same way.
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("action", intent.getAction());
            // An Intent without extras yields input holding only the action.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Set<String> keySet = bundle.keySet();
                for (String key : keySet) {
                    // Only keys that getKeyType maps to TYPE_BOOLEAN, TYPE_LONG or TYPE_INT keep
                    // their boolean, long or int type. Every other extra is read with getString,
                    // which gives null for a non-string value.
                    switch (PopinfoWorker.getKeyType(key)) {
                        case PopinfoWorker.TYPE_BOOLEAN:
                            data.put(key, bundle.getBoolean(key));
                            break;
                        case PopinfoWorker.TYPE_LONG:
                            data.put(key, bundle.getLong(key));
                            break;
                        case PopinfoWorker.TYPE_INT:
                            data.put(key, bundle.getInt(key));
                            break;
                        default:
                            data.put(key, bundle.getString(key));
                            break;
                    }
                }
            }
            WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(PopinfoWorker.class);
            Data inputData = new Data(data);
            Data.toByteArrayInternalV1(inputData);
            builder.workSpec.input = inputData;
            OneTimeWorkRequest request = (OneTimeWorkRequest) builder.build();
            WorkManager.getInstance(context)
                    .enqueue(request);
        } else {
            // Service を利用する
            PLog.d("start PopinfoService");
            // Below API 26 the caller's own Intent is retargeted to PopinfoService and started, so
            // its extras pass through unchanged.
            intent.setClass(context, PopinfoService.class);
            context.startService(intent);
        }
    }

    /**
     * 定期的に PopinfoWorker を起動するタスクを設定する
     */
    public static void schedulePeriodicEventSend(Context context) {
        WorkManagerImpl workManagerImpl = WorkManager.getInstance(context);
        TimeUnit repeatIntervalTimeUnit = TimeUnit.MILLISECONDS;
        // One hour in milliseconds, used both as the repeat interval and as the initial delay
        // below.
        int repeatInterval = 60 * 60 * 1000;
        WorkRequest.Builder builder = new PeriodicWorkRequest.Builder(PopinfoWorker.class);
        WorkSpec workSpec = builder.workSpec;
        // 繰り返し間隔と flex 間隔を許容される範囲に補正する
        long intervalMillis = repeatIntervalTimeUnit.toMillis(repeatInterval);
        String logTag = WorkSpec.TAG;
        // Clamps the way PeriodicWorkRequest.Builder does: an interval under 15 minutes (900000
        // ms) is raised to it. One hour is above that, so the interval stays 3600000 ms.
        if (intervalMillis < 900000L) {
            Logger.get().warning(logTag, "Interval duration lesser than minimum allowed value; Changed to 900000");
        }
        // Flex starts equal to the interval, so with one hour both are 3600000 ms.
        long interval = intervalMillis < 900000L ? 900000L : intervalMillis;
        long flex = intervalMillis < 900000L ? 900000L : intervalMillis;
        if (interval < 900000L) {
            Logger.get().warning(logTag, "Interval duration lesser than minimum allowed value; Changed to 900000");
        }
        // Ensures the stored interval is never below 15 minutes, whatever the value computed
        // above.
        workSpec.intervalDuration = interval >= 900000L ? interval : 900000L;
        if (flex < 300000L) {
            Logger.get().warning(logTag, "Flex duration lesser than minimum allowed value; Changed to 300000");
        }
        if (flex > workSpec.intervalDuration) {
            Logger.get().warning(logTag, "Flex duration greater than interval duration; Changed to " + interval);
        }
        // Flex is clamped between 5 minutes and the interval; 3600000 clamped to [300000, 3600000]
        // stays 3600000, so the work may run anywhere in each hour.
        workSpec.flexDuration = RangesKt.coerceIn(flex, 300000L, workSpec.intervalDuration);
        // This tag is what cancelPeriodicEventWork cancels by.
        builder.tags.add("jp.quavalor.popinfo.sdk.PopinfoWorker.PERIODIC_EVENT_SEND_TAG");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("action", "jp.quavalor.popinfo.sdk.action.EVENT_SEND");
        data.put("send_trigger", "alarm");
        Data inputData = new Data(data);
        Data.toByteArrayInternalV1(inputData);
        builder.workSpec.input = inputData;
        LinkedHashSet triggers = new LinkedHashSet<>();
        NetworkRequestCompat networkRequest = new NetworkRequestCompat(null);
        Set triggerSet = CollectionsKt.toSet(triggers);
        // The only constraint is a connected network; the false flags and -1 durations leave
        // charging, battery, idle, storage and content triggers unset.
        Constraints constraints = new Constraints(networkRequest, Constraints.CONNECTED, false, false, false, false, -1L, -1L, triggerSet);
        builder.workSpec.constraints = constraints;
        // The first run waits the same hour as the repeat interval.
        List periodicWorkRequests = Collections.singletonList(builder.setInitialDelay(repeatInterval, repeatIntervalTimeUnit).build());
        // Unique work with the KEEP policy: if work under this name already exists, it is left in
        // place and this request is dropped, so repeated calls do not reset the schedule.
        new WorkContinuationImpl(workManagerImpl, "jp.quavalor.popinfo.sdk.PopinfoWorker.PERIODIC_EVENT_SEND", WorkContinuationImpl.KEEP, periodicWorkRequests).enqueue();
    }

    public static void cancelPeriodicEventWork(Context context) {
        WorkManagerImpl workManagerImpl = WorkManager.getInstance(context);
        Tracer tracer = workManagerImpl.mConfiguration.tracer;
        // The operation name is used only for tracing and matches WorkManager's own cancel-by-tag
        // naming.
        String name = "CancelWorkByTag_".concat("jp.quavalor.popinfo.sdk.PopinfoWorker.PERIODIC_EVENT_SEND_TAG");
        SerialExecutorImpl serialTaskExecutor = workManagerImpl.mWorkTaskExecutor.mBackgroundExecutor;
        // The cancel runs as an operation on WorkManager's serial background executor, so it is
        // ordered after work that was enqueued earlier.
        OperationKt.launchOperation(tracer, name, serialTaskExecutor, new CancelPeriodicEventSendWork(workManagerImpl));
    }

    public static void resetAgreement(Context context) {
        // Re-enables the SDK and restores the push agreement only; location, Bluetooth and other
        // flags keep their values.
        PopinfoPrefs.setEnabled(context, true);
        PopinfoPrefs.setBooleanPref(context, "popinfo_agreement_push", true);
    }

    public static void setDefaultAgreements(Context context) {
        // Sets five agreement and setup flags to true without changing the enabled flag.
        PopinfoPrefs.setBooleanPref(context, "popinfo_agreement_push", true);
        PopinfoPrefs.setBooleanPref(context, "popinfo_agreement_location", true);
        PopinfoPrefs.setBooleanPref(context, "popinfo_segment_initialized", true);
        PopinfoPrefs.setBooleanPref(context, "popinfo_agreement_bluetooth", true);
        PopinfoPrefs.setBooleanPref(context, "popinfo_optin_dialog_skip", true);
    }

    public static boolean isFitsSystemWindowsAll(Context context) {
        // Looked up directly instead of through getBooleanResource so that a missing resource
        // defaults to true, not false.
        int rid = context.getResources().getIdentifier("popinfo_is_fits_system_windows_all_for_api35", "bool", context.getPackageName());
        if (rid == 0) return true;
        return context.getResources().getBoolean(rid);
    }

    public static boolean isStatusbarContrastEnforced(Context context) {
        // As in isFitsSystemWindowsAll, a missing resource defaults to true.
        int rid = context.getResources().getIdentifier("popinfo_is_statusbar_contrast_enforced_all_for_api35", "bool", context.getPackageName());
        if (rid == 0) return true;
        return context.getResources().getBoolean(rid);
    }

    public static boolean isPopinfoReady(Context context) {
        // Ready while the app is in the foreground, or at any time if the manifest requests
        // background location.
        return AppLifecycleTracker.getInstance().isInForeground() || (hasBackgroundLocationPermission(context));
    }
}
