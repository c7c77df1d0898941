// Stand-in for androidx.fragment.app.Fragment.
package androidx.fragment.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.UUID;

public class Fragment implements LifecycleOwner {
    static final int INITIALIZING = -1;
    static final int ATTACHED = 0;
    static final int CREATED = 1;
    static final int VIEW_CREATED = 2;
    static final int AWAITING_EXIT_EFFECTS = 3;
    static final int ACTIVITY_CREATED = 4;
    static final int STARTED = 5;
    static final int AWAITING_ENTER_EFFECTS = 6;
    static final int RESUMED = 7;

    /** Whether the fragment belongs to the back-stack entry a predictive back gesture is seeking. */
    public boolean mTransitioning;
    /** Set by the base lifecycle callbacks so the framework can check super was called. */
    public boolean mCalled;
    /** The view group the fragment's view is placed in. */
    public ViewGroup mContainer;

    int state = INITIALIZING;
    String who = UUID.randomUUID().toString();
    String tag;
    int containerId;
    ViewGroup dynamicContainer;
    View view;
    boolean added;
    boolean removing;
    int backStackNesting;
    Lifecycle.State maxState = Lifecycle.State.RESUMED;
    FragmentManager fragmentManager;
    AppCompatActivity host;
    Bundle savedFragmentState;
    FragmentViewLifecycleOwner viewLifecycleOwner;
    private final LifecycleRegistry lifecycleRegistry;

    public Fragment() {
        lifecycleRegistry = new LifecycleRegistry(this);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public final FragmentViewLifecycleOwner getViewLifecycleOwner() {
        FragmentViewLifecycleOwner owner = viewLifecycleOwner;
        if (owner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner for " + this
                    + " when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        return owner;
    }

    public final View getView() {
        return view;
    }

    public Context getContext() {
        return host;
    }

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public final AppCompatActivity getActivity() {
        return host;
    }

    public final AppCompatActivity requireActivity() {
        AppCompatActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final boolean isAdded() {
        return host != null && added;
    }

    final boolean isInBackStack() {
        return backStackNesting > 0;
    }

    public final ActivityResultLauncher registerForActivityResult(ActivityResultContract contract, ActivityResultCallback callback) {
        if (state > CREATED) {
            throw new IllegalStateException("Fragment " + this + " is attempting to registerForActivityResult after being created. Fragments must call registerForActivityResult() before they are created (i.e. initialization, onAttach(), or onCreate()).");
        }
        return new ActivityResultLauncher(contract, callback) {
            @Override
            protected ActivityResultRegistry registry() {
                return requireActivity().getActivityResultRegistry();
            }
        };
    }

    public void onAttach(Context context) {
        mCalled = true;
    }

    public void onCreate(Bundle savedInstanceState) {
        mCalled = true;
    }

    /**
     * The library's Fragment has no two-argument onCreateView. Its three-argument form inflates
     * the layout id given to the constructor, or returns null, rather than forwarding to an
     * overload as this stub does.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /**
     * As with onCreateView, the single-argument onViewCreated exists only in this stub. In the
     * library the two-argument form is the override point and does nothing by default.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        onViewCreated(view);
    }

    public void onViewCreated(View view) {
    }

    public void onStart() {
        mCalled = true;
    }

    public void onResume() {
        mCalled = true;
    }

    public void onPause() {
        mCalled = true;
    }

    public void onStop() {
        mCalled = true;
    }

    public void onDestroyView() {
        mCalled = true;
    }

    public void onDestroy() {
        mCalled = true;
    }

    public void onDetach() {
        mCalled = true;
    }

    private void checkCalled(String method) {
        if (!mCalled) {
            throw new AndroidRuntimeException("Fragment " + this + " did not call through to super." + method + "()");
        }
    }

    /**
     * The library sets the fragment's state to ATTACHED here before calling onAttach. This stub
     * leaves state unchanged, so a new fragment stays INITIALIZING until performCreate.
     */
    void performAttach(AppCompatActivity activity, FragmentManager manager) {
        host = activity;
        fragmentManager = manager;
        mCalled = false;
        onAttach(activity);
        checkCalled("onAttach");
    }

    void performCreate() {
        state = CREATED;
        mCalled = false;
        onCreate(savedFragmentState);
        checkCalled("onCreate");
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    void performCreateView(LayoutInflater inflater, ViewGroup container) {
        viewLifecycleOwner = new FragmentViewLifecycleOwner(this);
        view = onCreateView(inflater, container, savedFragmentState);
        if (view != null) {
            viewLifecycleOwner.initialize();
        } else {
            if (viewLifecycleOwner.isInitialized()) {
                throw new IllegalStateException("Called getViewLifecycleOwner() but onCreateView() returned null");
            }
            viewLifecycleOwner = null;
        }
    }

    void performViewCreated() {
        onViewCreated(view, savedFragmentState);
    }

    /**
     * The library also calls onActivityCreated here and checks that it called super. This stub has
     * no such callback; it only sets the state and moves the view lifecycle to CREATED.
     */
    void performActivityCreated() {
        state = AWAITING_EXIT_EFFECTS;
        if (view != null) {
            viewLifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        }
    }

    void performStart() {
        state = STARTED;
        mCalled = false;
        onStart();
        checkCalled("onStart");
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        if (view != null) {
            viewLifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
    }

    void performResume() {
        state = RESUMED;
        mCalled = false;
        onResume();
        checkCalled("onResume");
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        if (view != null) {
            viewLifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        }
    }

    void performPause() {
        if (view != null) {
            viewLifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        state = AWAITING_ENTER_EFFECTS;
        mCalled = false;
        onPause();
        checkCalled("onPause");
    }

    void performStop() {
        if (view != null) {
            viewLifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        state = ACTIVITY_CREATED;
        mCalled = false;
        onStop();
        checkCalled("onStop");
    }

    void performDestroyView() {
        if (view != null && viewLifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            viewLifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }
        state = CREATED;
        mCalled = false;
        onDestroyView();
        checkCalled("onDestroyView");
    }

    void performDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        state = ATTACHED;
        mCalled = false;
        onDestroy();
        checkCalled("onDestroy");
    }

    void performDetach() {
        state = INITIALIZING;
        mCalled = false;
        onDetach();
        checkCalled("onDetach");
    }

    /**
     * Unlike the library, this reset keeps tag, containerId and the lifecycle registry. The
     * library also clears the tag and container id and builds a fresh lifecycle.
     */
    void initState() {
        who = UUID.randomUUID().toString();
        added = false;
        removing = false;
        backStackNesting = 0;
        fragmentManager = null;
        host = null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append(getClass().getSimpleName()).append('{').append(Integer.toHexString(System.identityHashCode(this)))
                .append("} (").append(who);
        if (containerId != 0) {
            sb.append(" id=0x").append(Integer.toHexString(containerId));
        }
        if (tag != null) {
            sb.append(" tag=").append(tag);
        }
        sb.append(')');
        return sb.toString();
    }
}
