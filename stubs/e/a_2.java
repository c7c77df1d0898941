// Stand-in for androidx.activity.result.ActivityResult (R8 name e.a; resultCode a, data b).
package e;

import android.content.Intent;

public final class a_2 {
    public final int a;
    public final Intent b;

    public a_2(int resultCode, Intent data) {
        this.a = resultCode;
        this.b = data;
    }

    @Override
    public String toString() {
        String code;
        if (a == -1) {
            code = "RESULT_OK";
        } else if (a == 0) {
            code = "RESULT_CANCELED";
        } else {
            code = String.valueOf(a);
        }
        return "ActivityResult{resultCode=" + code + ", data=" + b + '}';
    }
}
