// Stand-in for androidx.preference.PreferenceManager (R8 name D4.d): d = getDefaultSharedPreferences.
package D4;

import android.content.Context;
import android.content.SharedPreferences;

public final class d_2 {
    private d_2() {
    }

    public static SharedPreferences d(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
