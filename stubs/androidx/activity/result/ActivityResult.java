// Stand-in for androidx.activity.result.ActivityResult.
package androidx.activity.result;

import android.content.Intent;

/**
 * Not Parcelable here, unlike the library class, so no Bundle can hold it.
 */
public final class ActivityResult {
    private final int resultCode;
    private final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }

    @Override
    public String toString() {
        String code;
        if (resultCode == -1) {
            code = "RESULT_OK";
        } else if (resultCode == 0) {
            code = "RESULT_CANCELED";
        } else {
            code = String.valueOf(resultCode);
        }
        return "ActivityResult{resultCode=" + code + ", data=" + data + '}';
    }
}
