// Stand-in for androidx.fragment.app.FragmentStateManager.
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.SpecialEffectsController.Operation;
import androidx.lifecycle.Lifecycle;

public final class FragmentStateManager {
    final Fragment fragment;
    private final FragmentManager fragmentManager;
    private boolean movingToState;

    FragmentStateManager(FragmentManager fragmentManager, Fragment fragment) {
        this.fragmentManager = fragmentManager;
        this.fragment = fragment;
    }

    /**
     * Unlike the library, this stub puts no cap on the state of a fragment inflated from a layout
     * or of one whose start is deferred.
     */
    int computeExpectedState() {
        if (fragment.fragmentManager == null) {
            return fragment.state;
        }
        int maxState = fragmentManager.curState;
        Lifecycle.State maxLifecycle = fragment.maxState;
        if (maxLifecycle == Lifecycle.State.STARTED) {
            maxState = Math.min(maxState, Fragment.STARTED);
        } else if (maxLifecycle == Lifecycle.State.CREATED) {
            maxState = Math.min(maxState, Fragment.CREATED);
        } else if (maxLifecycle == Lifecycle.State.INITIALIZED) {
            maxState = Math.min(maxState, Fragment.ATTACHED);
        } else if (maxLifecycle != Lifecycle.State.RESUMED) {
            maxState = Math.min(maxState, Fragment.INITIALIZING);
        }
        if (!fragment.added) {
            maxState = Math.min(maxState, Fragment.CREATED);
        }
        int awaitingEffect = Operation.IMPACT_NONE;
        if (fragment.mContainer != null) {
            awaitingEffect = fragmentManager.controllerFor(fragment.mContainer).getAwaitingCompletionLifecycleImpact(this);
        }
        if (awaitingEffect == Operation.IMPACT_ADDING) {
            maxState = Math.min(maxState, Fragment.AWAITING_ENTER_EFFECTS);
        } else if (awaitingEffect == Operation.IMPACT_REMOVING) {
            maxState = Math.max(maxState, Fragment.AWAITING_EXIT_EFFECTS);
        } else if (fragment.removing) {
            if (fragment.isInBackStack()) {
                maxState = Math.min(maxState, Fragment.CREATED);
            } else {
                maxState = Math.min(maxState, Fragment.INITIALIZING);
            }
        }
        return maxState;
    }

    public void moveToExpectedState() {
        if (movingToState) {
            return;
        }
        movingToState = true;
        try {
            int newState;
            while ((newState = computeExpectedState()) != fragment.state) {
                if (newState > fragment.state) {
                    switch (fragment.state + 1) {
                        case Fragment.ATTACHED:
                            attach();
                            break;
                        case Fragment.CREATED:
                            create();
                            break;
                        case Fragment.VIEW_CREATED:
                            createView();
                            break;
                        case Fragment.AWAITING_EXIT_EFFECTS:
                            fragment.performActivityCreated();
                            break;
                        case Fragment.ACTIVITY_CREATED:
                            if (fragment.view != null && fragment.mContainer != null) {
                                int finalState = fragment.view.getVisibility() == View.GONE ? Operation.STATE_GONE
                                        : fragment.view.getVisibility() == View.INVISIBLE ? Operation.STATE_INVISIBLE : Operation.STATE_VISIBLE;
                                fragmentManager.controllerFor(fragment.mContainer).enqueueAdd(finalState, this);
                            }
                            fragment.state = Fragment.ACTIVITY_CREATED;
                            break;
                        case Fragment.STARTED:
                            fragment.performStart();
                            break;
                        case Fragment.AWAITING_ENTER_EFFECTS:
                            fragment.state = Fragment.AWAITING_ENTER_EFFECTS;
                            break;
                        default:
                            fragment.performResume();
                            break;
                    }
                } else {
                    switch (fragment.state - 1) {
                        case Fragment.AWAITING_ENTER_EFFECTS:
                            fragment.performPause();
                            break;
                        case Fragment.STARTED:
                            fragment.state = Fragment.STARTED;
                            break;
                        case Fragment.ACTIVITY_CREATED:
                            fragment.performStop();
                            break;
                        case Fragment.AWAITING_EXIT_EFFECTS:
                            if (fragment.view != null && fragment.mContainer != null) {
                                fragmentManager.controllerFor(fragment.mContainer).enqueueRemove(this);
                            }
                            fragment.state = Fragment.AWAITING_EXIT_EFFECTS;
                            break;
                        case Fragment.VIEW_CREATED:
                            fragment.state = Fragment.VIEW_CREATED;
                            break;
                        case Fragment.CREATED:
                            destroyFragmentView();
                            break;
                        case Fragment.ATTACHED:
                            destroy();
                            break;
                        default:
                            detach();
                            break;
                    }
                }
            }
        } finally {
            movingToState = false;
        }
    }

    private void attach() {
        fragmentManager.makeActive(this);
        fragment.performAttach(fragmentManager.host, fragmentManager);
        fragment.state = Fragment.ATTACHED;
    }

    private void create() {
        fragment.performCreate();
    }

    /**
     * The library also tags the view with its fragment and hides the view of a hidden fragment,
     * and it finds the container through the fragment manager's container; this stub does neither
     * of the first two and searches the host instead.
     */
    private void createView() {
        LayoutInflater inflater = fragment.host.getLayoutInflater();
        ViewGroup container = fragment.mContainer;
        if (container == null) {
            container = fragment.dynamicContainer;
        }
        if (container == null && fragment.containerId != 0) {
            if (fragment.containerId == View.NO_ID) {
                throw new IllegalArgumentException("Cannot create fragment " + fragment + " for a container view with no id");
            }
            View found = fragment.host.findViewById(fragment.containerId);
            if (!(found instanceof ViewGroup)) {
                String resName;
                try {
                    resName = fragment.getResources().getResourceName(fragment.containerId);
                } catch (android.content.res.Resources.NotFoundException e) {
                    resName = "unknown";
                }
                throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(fragment.containerId)
                        + " (" + resName + ") for fragment " + fragment);
            }
            container = (ViewGroup) found;
        }
        fragment.mContainer = container;
        fragment.performCreateView(inflater, container);
        if (fragment.view != null) {
            fragment.view.setSaveFromParentEnabled(false);
            if (container != null && fragment.view.getParent() == null) {
                container.addView(fragment.view);
            }
            fragment.performViewCreated();
        }
        fragment.state = Fragment.VIEW_CREATED;
    }

    /**
     * The library also sets the fragment's view lifecycle owner LiveData to null here; this stub
     * only clears the field.
     */
    private void destroyFragmentView() {
        if (fragment.mContainer != null && fragment.view != null && fragment.view.getParent() == fragment.mContainer) {
            fragment.mContainer.removeView(fragment.view);
        }
        fragment.performDestroyView();
        fragment.mContainer = null;
        fragment.view = null;
        fragment.viewLifecycleOwner = null;
        fragment.state = Fragment.CREATED;
    }

    private void destroy() {
        fragment.performDestroy();
    }

    /**
     * Here initState runs on every detach, while the library resets the fragment only when it is
     * being removed or is not retained.
     */
    private void detach() {
        fragment.performDetach();
        fragmentManager.makeInactive(this);
        fragment.initState();
    }
}
