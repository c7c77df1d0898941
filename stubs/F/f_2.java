// Stand-in for androidx.core.content.ContextCompat (R8 name F.f): checkSelfPermission as b.
package F;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class f_2 extends ContextCompat {
    public static int b(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }
}
