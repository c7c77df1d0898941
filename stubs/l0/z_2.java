// Stand-in for androidx.fragment.app.Fragment (R8 name l0.z); base.BaseFragment is its readable name.
package l0;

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

public class z_2 implements LifecycleOwner {
    static final int INITIALIZING = -1;
    static final int ATTACHED = 0;
    static final int CREATED = 1;
    static final int VIEW_CREATED = 2;
    static final int AWAITING_EXIT_EFFECTS = 3;
    static final int ACTIVITY_CREATED = 4;
    static final int STARTED = 5;
    static final int AWAITING_ENTER_EFFECTS = 6;
    static final int RESUMED = 7;

    /** mTransitioning: the fragment belongs to the back-stack entry a predictive back gesture is seeking. */
    public boolean A_3;
    /** mCalled: set by the base lifecycle callbacks so the framework can check super was called. */
    public boolean R_3;
    /** mContainer: the view group the fragment's view is placed in. */
    public ViewGroup S;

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
    S_2 fragmentManager;
    AppCompatActivity host;
    Bundle savedFragmentState;
    FragmentViewLifecycleOwner viewLifecycleOwner;
    private final LifecycleRegistry lifecycleRegistry;

    public z_2() {
        lifecycleRegistry = new LifecycleRegistry(this);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public final FragmentViewLifecycleOwner n() {
        FragmentViewLifecycleOwner owner = viewLifecycleOwner;
        if (owner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner for " + this
                    + " when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        return owner;
    }

    public final FragmentViewLifecycleOwner getViewLifecycleOwner() {
        return n();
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

    public final Context K() {
        return requireContext();
    }

    public final AppCompatActivity getActivity() {
        return host;
    }

    public final AppCompatActivity j() {
        return getActivity();
    }

    public final AppCompatActivity getHostActivity() {
        return getActivity();
    }

    public final AppCompatActivity requireActivity() {
        AppCompatActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }

    public final AppCompatActivity J() {
        return requireActivity();
    }

    public final AppCompatActivity webMessageOrigins() {
        return requireActivity();
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final Resources m() {
        return getResources();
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

    public void v(Context context) {
        onAttach(context);
    }

    public void onAttach(Context context) {
        R_3 = true;
    }

    public void onCreate(Bundle savedInstanceState) {
        R_3 = true;
    }

    public View x(LayoutInflater inflater, ViewGroup container) {
        return onCreateView(inflater, container, savedFragmentState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void G(View view) {
        onViewCreated(view, savedFragmentState);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        onViewCreated(view);
    }

    public void onViewCreated(View view) {
    }

    public void onStart() {
        R_3 = true;
    }

    public void onResume() {
        R_3 = true;
    }

    public void onPause() {
        R_3 = true;
    }

    public void onStop() {
        R_3 = true;
    }

    public void z() {
        onDestroyView();
    }

    public void onDestroyView() {
        R_3 = true;
    }

    public void onDestroy() {
        R_3 = true;
    }

    public void onDetach() {
        R_3 = true;
    }

    private void checkCalled(String method) {
        if (!R_3) {
            throw new AndroidRuntimeException("Fragment " + this + " did not call through to super." + method + "()");
        }
    }

    void performAttach(AppCompatActivity activity, S_2 manager) {
        host = activity;
        fragmentManager = manager;
        R_3 = false;
        v(activity);
        checkCalled("onAttach");
    }

    void performCreate() {
        state = CREATED;
        R_3 = false;
        onCreate(savedFragmentState);
        checkCalled("onCreate");
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    void performCreateView(LayoutInflater inflater, ViewGroup container) {
        viewLifecycleOwner = new FragmentViewLifecycleOwner(this);
        view = x(inflater, container);
        if (view != null) {
            viewLifecycleOwner.f();
        } else {
            if (viewLifecycleOwner.isInitialized()) {
                throw new IllegalStateException("Called getViewLifecycleOwner() but onCreateView() returned null");
            }
            viewLifecycleOwner = null;
        }
    }

    void performViewCreated() {
        G(view);
    }

    void performActivityCreated() {
        state = AWAITING_EXIT_EFFECTS;
        if (view != null) {
            viewLifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        }
    }

    void performStart() {
        state = STARTED;
        R_3 = false;
        onStart();
        checkCalled("onStart");
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        if (view != null) {
            viewLifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
    }

    void performResume() {
        state = RESUMED;
        R_3 = false;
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
        R_3 = false;
        onPause();
        checkCalled("onPause");
    }

    void performStop() {
        if (view != null) {
            viewLifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        state = ACTIVITY_CREATED;
        R_3 = false;
        onStop();
        checkCalled("onStop");
    }

    void performDestroyView() {
        if (view != null && viewLifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            viewLifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }
        state = CREATED;
        R_3 = false;
        z();
        checkCalled("onDestroyView");
    }

    void performDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        state = ATTACHED;
        R_3 = false;
        onDestroy();
        checkCalled("onDestroy");
    }

    void performDetach() {
        state = INITIALIZING;
        R_3 = false;
        onDetach();
        checkCalled("onDetach");
    }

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
