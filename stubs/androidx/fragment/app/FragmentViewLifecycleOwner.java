// Stand-in for androidx.fragment.app.FragmentViewLifecycleOwner.
package androidx.fragment.app;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * Unlike the library, this owner has no view model store or saved state registry.
 */
public final class FragmentViewLifecycleOwner implements LifecycleOwner {
    public final Fragment fragment;
    public LifecycleRegistry mLifecycleRegistry;

    FragmentViewLifecycleOwner(Fragment fragment) {
        this.fragment = fragment;
    }

    public void initialize() {
        if (mLifecycleRegistry == null) {
            mLifecycleRegistry = new LifecycleRegistry(this);
        }
    }

    boolean isInitialized() {
        return mLifecycleRegistry != null;
    }

    @Override
    public Lifecycle getLifecycle() {
        initialize();
        return mLifecycleRegistry;
    }

    void handleLifecycleEvent(Lifecycle.Event event) {
        initialize();
        mLifecycleRegistry.handleLifecycleEvent(event);
    }

}
