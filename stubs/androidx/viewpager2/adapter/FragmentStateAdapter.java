// Stand-in for androidx.viewpager2.adapter.FragmentStateAdapter: each page is a fragment added to the fragment manager with the tag "f" + item id; the current page may resume, the others stay started.
package androidx.viewpager2.adapter;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Fragments added here are never removed, and their state is never saved, when pages leave view,
 * unlike the library, which recycles pages and keeps their saved state.
 */
public abstract class FragmentStateAdapter {
    private final FragmentManager fragmentManager;
    private final Lifecycle lifecycle;
    private final LifecycleEventObserver lifecycleObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.getLifecycle().removeObserver(this);
                return;
            }
            updateFragmentMaxLifecycle();
        }
    };
    private int primaryPosition = -1;
    private int appliedPrimaryPosition = -1;

    public FragmentStateAdapter(AppCompatActivity activity) {
        this(activity.getSupportFragmentManager(), activity.getLifecycle());
    }

    public FragmentStateAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        this.fragmentManager = fragmentManager;
        this.lifecycle = lifecycle;
    }

    public abstract Fragment createFragment(int position);

    public abstract int getItemCount();

    public long getItemId(int position) {
        return position;
    }

    public static String tagFor(long itemId) {
        return "f" + itemId;
    }

    public void onAttachedToViewPager() {
        lifecycle.addObserver(lifecycleObserver);
    }

    public void onDetachedFromViewPager() {
        lifecycle.removeObserver(lifecycleObserver);
    }

    public Fragment findFragment(int position) {
        return fragmentManager.findFragmentByTag(tagFor(getItemId(position)));
    }

    public boolean placeFragment(int position, ViewGroup container) {
        Fragment fragment = findFragment(position);
        if (fragment != null) {
            return true;
        }
        // Here false is returned and nothing retries the placement, whereas the library waits on
        // the lifecycle and places the fragment once the state is no longer saved.
        if (fragmentManager.isStateSaved()) {
            return false;
        }
        fragment = createFragment(position);
        fragmentManager.beginTransaction()
                .add(container, fragment, tagFor(getItemId(position)))
                .setMaxLifecycle(fragment, Lifecycle.State.STARTED)
                .commitNow();
        return true;
    }

    public void setPrimaryItem(int position) {
        primaryPosition = position;
        updateFragmentMaxLifecycle();
    }

    private void updateFragmentMaxLifecycle() {
        if (primaryPosition < 0 || primaryPosition == appliedPrimaryPosition || fragmentManager.isStateSaved()) {
            return;
        }
        Fragment primary = null;
        BackStackRecord transaction = fragmentManager.beginTransaction();
        boolean changed = false;
        for (int position = 0; position < getItemCount(); position++) {
            Fragment fragment = findFragment(position);
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            if (position == primaryPosition) {
                primary = fragment;
            } else {
                transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
                changed = true;
            }
        }
        if (primary != null) {
            transaction.setMaxLifecycle(primary, Lifecycle.State.RESUMED);
            changed = true;
        }
        if (changed) {
            transaction.commitNow();
        }
        if (primary != null) {
            appliedPrimaryPosition = primaryPosition;
        }
    }
}
