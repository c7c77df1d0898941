// Stand-in for androidx.fragment.app.SpecialEffectsController.Effect (R8 name l0.c0; onProgress is c).
package l0;

import android.view.ViewGroup;

public abstract class c0 {
    private boolean started;
    private boolean completed;

    public final void performStart(ViewGroup container) {
        if (!started) {
            onStart(container);
        }
        started = true;
    }

    public void onStart(ViewGroup container) {
    }

    public void c(c.b_2 backEvent, ViewGroup container) {
    }

    public final void performCommit(ViewGroup container) {
        if (!completed) {
            onCommit(container);
        }
        completed = true;
    }

    public void onCommit(ViewGroup container) {
    }

    public final void performCancel(ViewGroup container) {
        if (!completed) {
            onCancel(container);
        }
        completed = true;
    }

    public void onCancel(ViewGroup container) {
    }
}
