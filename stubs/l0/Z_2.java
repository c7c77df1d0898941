// Stand-in for androidx.fragment.app.FragmentTransaction.Op (R8 name l0.Z; fragment is b).
package l0;

import androidx.lifecycle.Lifecycle;

public final class Z_2 {
    public int a;
    public z_2 b;
    public Lifecycle.State oldMaxState;
    public Lifecycle.State currentMaxState;

    public Z_2(int cmd, z_2 fragment) {
        this.a = cmd;
        this.b = fragment;
        this.oldMaxState = Lifecycle.State.RESUMED;
        this.currentMaxState = Lifecycle.State.RESUMED;
    }

    public Z_2(int cmd, z_2 fragment, Lifecycle.State state) {
        this.a = cmd;
        this.b = fragment;
        this.oldMaxState = fragment.maxState;
        this.currentMaxState = state;
    }
}
