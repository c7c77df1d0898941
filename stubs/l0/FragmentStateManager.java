// Stand-in for androidx.fragment.app.FragmentStateManager (moveToExpectedState is k).
package l0;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

public final class FragmentStateManager {
    final z_2 fragment;
    private final S_2 fragmentManager;
    private boolean movingToState;

    FragmentStateManager(S_2 fragmentManager, z_2 fragment) {
        this.fragmentManager = fragmentManager;
        this.fragment = fragment;
    }

    public void k() {
        moveToExpectedState();
    }

    int computeExpectedState() {
        if (fragment.fragmentManager == null) {
            return fragment.state;
        }
        int maxState = fragmentManager.curState;
        Lifecycle.State maxLifecycle = fragment.maxState;
        if (maxLifecycle == Lifecycle.State.STARTED) {
            maxState = Math.min(maxState, z_2.STARTED);
        } else if (maxLifecycle == Lifecycle.State.CREATED) {
            maxState = Math.min(maxState, z_2.CREATED);
        } else if (maxLifecycle == Lifecycle.State.INITIALIZED) {
            maxState = Math.min(maxState, z_2.ATTACHED);
        } else if (maxLifecycle != Lifecycle.State.RESUMED) {
            maxState = Math.min(maxState, z_2.INITIALIZING);
        }
        if (!fragment.added) {
            maxState = Math.min(maxState, z_2.CREATED);
        }
        int awaitingEffect = d0_2.IMPACT_NONE;
        if (fragment.S != null) {
            awaitingEffect = fragmentManager.controllerFor(fragment.S).getAwaitingCompletionLifecycleImpact(this);
        }
        if (awaitingEffect == d0_2.IMPACT_ADDING) {
            maxState = Math.min(maxState, z_2.AWAITING_ENTER_EFFECTS);
        } else if (awaitingEffect == d0_2.IMPACT_REMOVING) {
            maxState = Math.max(maxState, z_2.AWAITING_EXIT_EFFECTS);
        } else if (fragment.removing) {
            if (fragment.isInBackStack()) {
                maxState = Math.min(maxState, z_2.CREATED);
            } else {
                maxState = Math.min(maxState, z_2.INITIALIZING);
            }
        }
        return maxState;
    }

    void moveToExpectedState() {
        if (movingToState) {
            return;
        }
        movingToState = true;
        try {
            int newState;
            while ((newState = computeExpectedState()) != fragment.state) {
                if (newState > fragment.state) {
                    switch (fragment.state + 1) {
                        case z_2.ATTACHED:
                            attach();
                            break;
                        case z_2.CREATED:
                            create();
                            break;
                        case z_2.VIEW_CREATED:
                            createView();
                            break;
                        case z_2.AWAITING_EXIT_EFFECTS:
                            fragment.performActivityCreated();
                            break;
                        case z_2.ACTIVITY_CREATED:
                            if (fragment.view != null && fragment.S != null) {
                                int finalState = fragment.view.getVisibility() == View.GONE ? d0_2.STATE_GONE
                                        : fragment.view.getVisibility() == View.INVISIBLE ? d0_2.STATE_INVISIBLE : d0_2.STATE_VISIBLE;
                                fragmentManager.controllerFor(fragment.S).enqueueAdd(finalState, this);
                            }
                            fragment.state = z_2.ACTIVITY_CREATED;
                            break;
                        case z_2.STARTED:
                            fragment.performStart();
                            break;
                        case z_2.AWAITING_ENTER_EFFECTS:
                            fragment.state = z_2.AWAITING_ENTER_EFFECTS;
                            break;
                        default:
                            fragment.performResume();
                            break;
                    }
                } else {
                    switch (fragment.state - 1) {
                        case z_2.AWAITING_ENTER_EFFECTS:
                            fragment.performPause();
                            break;
                        case z_2.STARTED:
                            fragment.state = z_2.STARTED;
                            break;
                        case z_2.ACTIVITY_CREATED:
                            fragment.performStop();
                            break;
                        case z_2.AWAITING_EXIT_EFFECTS:
                            if (fragment.view != null && fragment.S != null) {
                                fragmentManager.controllerFor(fragment.S).enqueueRemove(this);
                            }
                            fragment.state = z_2.AWAITING_EXIT_EFFECTS;
                            break;
                        case z_2.VIEW_CREATED:
                            fragment.state = z_2.VIEW_CREATED;
                            break;
                        case z_2.CREATED:
                            destroyFragmentView();
                            break;
                        case z_2.ATTACHED:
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
        fragment.state = z_2.ATTACHED;
    }

    private void create() {
        fragment.performCreate();
    }

    private void createView() {
        LayoutInflater inflater = fragment.host.getLayoutInflater();
        ViewGroup container = fragment.S;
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
        fragment.S = container;
        fragment.performCreateView(inflater, container);
        if (fragment.view != null) {
            fragment.view.setSaveFromParentEnabled(false);
            if (container != null && fragment.view.getParent() == null) {
                container.addView(fragment.view);
            }
            fragment.performViewCreated();
        }
        fragment.state = z_2.VIEW_CREATED;
    }

    private void destroyFragmentView() {
        if (fragment.S != null && fragment.view != null && fragment.view.getParent() == fragment.S) {
            fragment.S.removeView(fragment.view);
        }
        fragment.performDestroyView();
        fragment.S = null;
        fragment.view = null;
        fragment.viewLifecycleOwner = null;
        fragment.state = z_2.CREATED;
    }

    private void destroy() {
        fragment.performDestroy();
    }

    private void detach() {
        fragment.performDetach();
        fragmentManager.makeInactive(this);
        fragment.initState();
    }
}
