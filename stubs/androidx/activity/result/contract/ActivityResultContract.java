// Stand-in for androidx.activity.result.contract.ActivityResultContract and its contracts (kind 0 RequestMultiplePermissions, kind 1 StartActivityForResult).
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One class covers both contracts by kind, where the library has a generic abstract class and a
 * subclass for each; any kind but 0 acts like StartActivityForResult.
 */
public class ActivityResultContract {
    public static final String ACTION_REQUEST_PERMISSIONS = "androidx.activity.result.contract.action.REQUEST_PERMISSIONS";
    public static final String EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
    public static final String EXTRA_PERMISSION_GRANT_RESULTS = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";
    public static final int REQUEST_MULTIPLE_PERMISSIONS = 0;
    public static final int START_ACTIVITY_FOR_RESULT = 1;

    public final int kind;

    public ActivityResultContract(int kind) {
        this.kind = kind;
    }

    public Intent createIntent(Context context, Object input) {
        if (kind == REQUEST_MULTIPLE_PERMISSIONS) {
            return new Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, (String[]) input);
        }
        return (Intent) input;
    }

    /** Returns the result without launching anything, or null when a launch is needed. */
    public Object getSynchronousResult(Context context, Object input) {
        // Returns the bare map or null, not the library's SynchronousResult wrapper.
        if (kind != REQUEST_MULTIPLE_PERMISSIONS) {
            return null;
        }
        String[] permissions = (String[]) input;
        LinkedHashMap<String, Boolean> granted = new LinkedHashMap<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            granted.put(permission, Boolean.TRUE);
        }
        return granted;
    }

    public Object parseResult(int resultCode, Intent intent) {
        if (kind != REQUEST_MULTIPLE_PERMISSIONS) {
            return new ActivityResult(resultCode, intent);
        }
        Map<String, Boolean> result = new LinkedHashMap<>();
        if (resultCode != -1 || intent == null) {
            return result;
        }
        String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        int[] grantResults = intent.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS);
        if (permissions == null || grantResults == null) {
            return result;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }
}
