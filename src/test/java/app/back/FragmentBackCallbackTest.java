/*
 * Checks the back callback that FragmentManager keeps in mOnBackPressedCallback. The callback is
 * disabled while the back stack is empty and enabled once an entry is pushed. A plain back press
 * pops the top entry and removes its view. A predictive back gesture builds a transitioning
 * operation that a cancel undoes and a completed gesture commits. Every test starts from an empty
 * container, and pushEntry is the only way entries are added.
 */
package app.back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import androidx.activity.BackEventCompat;
import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import testsupport.AppTestBase;

public class FragmentBackCallbackTest extends AppTestBase {
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }
    }

    private AppCompatActivity activity;
    private FragmentManager fm;
    private FrameLayout container;
    /**
     * Touch at (10, 20), halfway through the gesture (progress 0.5), swiping from the left edge
     * (0). The same event serves every started and progressed dispatch.
     */
    private final BackEventCompat event = new BackEventCompat(10f, 20f, 0.5f, 0);

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        fm = activity.getSupportFragmentManager();
    }

    private PageFragment pushEntry() {
        PageFragment fragment = new PageFragment();
        fm.beginTransaction().add(container, fragment, "page").addToBackStack(null).commit();
        // commit only posts the transaction, so the main looper is idled before the test reads the
        // back stack or the view.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void registeredDisabledEnabledByBackStackAndBackPopsTheEntry() {
        // Kind 2 marks the manager's own callback. Before any push it must be disabled, or the
        // first back press would be taken from the activity.
        BackCallback callback = fm.mOnBackPressedCallback;
        assertEquals(2, callback.kind);
        assertFalse(callback.enabled);

        PageFragment fragment = pushEntry();
        assertTrue(callback.enabled);
        assertSame(fragment.getView(), container.getChildAt(0));

        activity.onBackPressed();
        assertEquals(0, fm.getBackStackEntryCount());
        assertFalse(fragment.isAdded());
        assertEquals(0, container.getChildCount());
        assertFalse(callback.enabled);
        // Once the pop disables the callback, nothing handles the next back press. The second
        // press therefore reaches the activity's default handling and finishes it.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void predictiveBackCancelledRestoresTheEntryAndCompletedPopsIt() {
        PageFragment fragment = pushEntry();
        OnBackPressedDispatcher dispatcher = activity.getOnBackPressedDispatcher();

        dispatcher.dispatchOnBackStarted(event);
        shadowOf(Looper.getMainLooper()).idle();
        // The looper idle lets the started event build the pop operation, which leaves it in
        // mTransitioningOp with the fragment marked as transitioning.
        assertTrue(fm.mTransitioningOp != null && fragment.mTransitioning);
        dispatcher.dispatchOnBackProgressed(event);
        // A cancel after progress must drop the operation and leave the entry, the fragment and
        // its view exactly as before the gesture.
        dispatcher.dispatchOnBackCancelled();
        assertNull(fm.mTransitioningOp);
        assertEquals(1, fm.getBackStackEntryCount());
        assertTrue(fragment.isAdded());
        assertSame(fragment.getView(), container.getChildAt(0));
        assertTrue(fm.mOnBackPressedCallback.enabled);

        dispatcher.dispatchOnBackStarted(event);
        shadowOf(Looper.getMainLooper()).idle();
        dispatcher.dispatchOnBackProgressed(event);
        // onBackPressed here completes the gesture that is in progress, so the same operation runs
        // to the end and clears the transitioning state.
        dispatcher.onBackPressed();
        assertNull(fm.mTransitioningOp);
        assertFalse(fragment.mTransitioning);
        assertEquals(0, fm.getBackStackEntryCount());
        assertFalse(fragment.isAdded());
        assertEquals(0, container.getChildCount());
        assertFalse(fm.mOnBackPressedCallback.enabled);
    }
}
