// Stand-in for androidx.fragment.app.FragmentViewLifecycleOwner (lifecycle registry d, initialize f).
package l0;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public final class FragmentViewLifecycleOwner implements LifecycleOwner {
    public final z_2 fragment;
    public LifecycleRegistry d;

    FragmentViewLifecycleOwner(z_2 fragment) {
        this.fragment = fragment;
    }

    public void f() {
        if (d == null) {
            d = new LifecycleRegistry(this);
        }
    }

    boolean isInitialized() {
        return d != null;
    }

    @Override
    public Lifecycle getLifecycle() {
        f();
        return d;
    }

    void handleLifecycleEvent(Lifecycle.Event event) {
        f();
        d.handleLifecycleEvent(event);
    }

}
