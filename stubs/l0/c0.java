// Stand-in for androidx.fragment.app.SpecialEffectsController.Effect (R8 name l0.c0; onProgress is c).
package l0;

import android.view.ViewGroup;

public abstract class c0 {
    public void c(c.b_2 backEvent, ViewGroup container) {
    }
}
