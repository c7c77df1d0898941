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

import l0.S_2;
import l0.z_2;
import testsupport.AppTestBase;

public class FragmentBackCallbackTest extends AppTestBase {
    public static class PageFragment extends z_2 {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }
    }

    private AppCompatActivity activity;
    private S_2 fm;
    private FrameLayout container;
    private final c.b_2 event = new c.b_2(10f, 20f, 0.5f, 0);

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
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void registeredDisabledEnabledByBackStackAndBackPopsTheEntry() {
        BackCallback callback = fm.i_2;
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
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void predictiveBackCancelledRestoresTheEntryAndCompletedPopsIt() {
        PageFragment fragment = pushEntry();
        c.z_2 dispatcher = activity.getOnBackPressedDispatcher();

        dispatcher.dispatchOnBackStarted(event);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.h != null && fragment.A_3);
        dispatcher.dispatchOnBackProgressed(event);
        dispatcher.dispatchOnBackCancelled();
        assertNull(fm.h);
        assertEquals(1, fm.getBackStackEntryCount());
        assertTrue(fragment.isAdded());
        assertSame(fragment.getView(), container.getChildAt(0));
        assertTrue(fm.i_2.enabled);

        dispatcher.dispatchOnBackStarted(event);
        shadowOf(Looper.getMainLooper()).idle();
        dispatcher.dispatchOnBackProgressed(event);
        dispatcher.c();
        assertNull(fm.h);
        assertFalse(fragment.A_3);
        assertEquals(0, fm.getBackStackEntryCount());
        assertFalse(fragment.isAdded());
        assertEquals(0, container.getChildCount());
        assertFalse(fm.i_2.enabled);
    }
}
