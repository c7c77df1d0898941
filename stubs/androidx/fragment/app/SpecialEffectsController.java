// Stand-in for androidx.fragment.app.SpecialEffectsController with its Operation and Effect.
package androidx.fragment.app;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import androidx.activity.BackEventCompat;

public final class SpecialEffectsController {
    public final ViewGroup container;
    public final ArrayList<Operation> pendingOperations = new ArrayList<>();
    private final FragmentManager fragmentManager;

    SpecialEffectsController(ViewGroup container, FragmentManager fragmentManager) {
        this.container = container;
        this.fragmentManager = fragmentManager;
    }

    void enqueueAdd(int finalState, FragmentStateManager fragmentStateManager) {
        enqueue(finalState, Operation.IMPACT_ADDING, fragmentStateManager);
    }

    void enqueueRemove(FragmentStateManager fragmentStateManager) {
        enqueue(Operation.STATE_REMOVED, Operation.IMPACT_REMOVING, fragmentStateManager);
    }

    private void enqueue(int finalState, int lifecycleImpact, FragmentStateManager fragmentStateManager) {
        Operation existing = findPendingOperation(fragmentStateManager.fragment);
        if (existing != null) {
            existing.mergeWith(finalState, lifecycleImpact);
            return;
        }
        final Operation operation = new Operation(finalState, lifecycleImpact, fragmentStateManager);
        operation.isSeeking = fragmentStateManager.fragment.mTransitioning && fragmentManager.mTransitioningOp != null;
        operation.addCompletionListener(new Runnable() {
            @Override
            public void run() {
                pendingOperations.remove(operation);
            }
        });
        pendingOperations.add(operation);
    }

    private Operation findPendingOperation(Fragment fragment) {
        for (Operation operation : pendingOperations) {
            if (operation.fragment == fragment && !operation.isComplete) {
                return operation;
            }
        }
        return null;
    }

    int getAwaitingCompletionLifecycleImpact(FragmentStateManager fragmentStateManager) {
        Operation pending = findPendingOperation(fragmentStateManager.fragment);
        return pending != null ? pending.lifecycleImpact : Operation.IMPACT_NONE;
    }

    /** Starts every pending operation. */
    public void processStart(List operations) {
        for (Object operation : new ArrayList<Object>(operations)) {
            ((Operation) operation).onStart(container);
        }
    }

    /** Completes the operations. */
    public void commitEffects(List operations) {
        ArrayList<Operation> copy = new ArrayList<>();
        for (Object operation : operations) {
            copy.add((Operation) operation);
        }
        for (Operation operation : copy) {
            if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                Log.v("FragmentManager", "SpecialEffectsController: Completing " + operation);
            }
            operation.complete(container);
        }
    }

    /**
     * Unlike the library, this stub neither checks that the container is attached to a window nor
     * collects animations or transitions, so each pending operation that is not seeking is
     * completed within this call.
     */
    void executePendingOperations() {
        ArrayList<Operation> pending = new ArrayList<>(pendingOperations);
        if (pending.isEmpty()) {
            return;
        }
        processStart(pending);
        ArrayList<Operation> committable = new ArrayList<>();
        for (Operation operation : pending) {
            if (!operation.isSeeking) {
                committable.add(operation);
            }
        }
        commitEffects(committable);
    }

    void forceCompleteAllOperations() {
        ArrayList<Operation> pending = new ArrayList<>(pendingOperations);
        processStart(pending);
        for (Operation operation : pending) {
            operation.complete(container);
        }
    }

    void forcePostponedExecutePendingOperations() {
        ArrayList<Operation> pending = new ArrayList<>(pendingOperations);
        processStart(pending);
        commitEffects(pending);
    }

    public static final class Operation {
        public static final int STATE_REMOVED = 0;
        public static final int STATE_VISIBLE = 1;
        public static final int STATE_GONE = 2;
        public static final int STATE_INVISIBLE = 3;

        public static final int IMPACT_NONE = 0;
        public static final int IMPACT_ADDING = 1;
        public static final int IMPACT_REMOVING = 2;

        public int finalState;
        public int lifecycleImpact;
        public final Fragment fragment;
        public final FragmentStateManager fragmentStateManager;
        public final ArrayList<Effect> effects = new ArrayList<>();
        public boolean isSeeking;
        public boolean isStarted;
        public boolean isComplete;
        private final ArrayList<Runnable> completionListeners = new ArrayList<>();

        public Operation(int finalState, int lifecycleImpact, FragmentStateManager fragmentStateManager) {
            this.finalState = finalState;
            this.lifecycleImpact = lifecycleImpact;
            this.fragmentStateManager = fragmentStateManager;
            this.fragment = fragmentStateManager.fragment;
        }

        void mergeWith(int finalState, int lifecycleImpact) {
            if (lifecycleImpact == IMPACT_ADDING) {
                if (this.finalState == STATE_REMOVED) {
                    this.finalState = STATE_VISIBLE;
                    this.lifecycleImpact = IMPACT_ADDING;
                }
            } else if (lifecycleImpact == IMPACT_REMOVING) {
                this.finalState = STATE_REMOVED;
                this.lifecycleImpact = IMPACT_REMOVING;
            } else if (this.finalState != STATE_REMOVED) {
                this.finalState = finalState;
            }
        }

        void addCompletionListener(Runnable listener) {
            completionListeners.add(listener);
        }

        void onStart(ViewGroup container) {
            if (isStarted) {
                return;
            }
            isStarted = true;
            if (lifecycleImpact == IMPACT_ADDING) {
                View view = fragment.view;
                if (view != null && view.getParent() == null) {
                    container.addView(view);
                }
            }
        }

        void complete(ViewGroup container) {
            if (isComplete) {
                return;
            }
            isStarted = true;
            isComplete = true;
            applyState(container);
            for (Runnable listener : new ArrayList<>(completionListeners)) {
                listener.run();
            }
            completionListeners.clear();
            fragmentStateManager.moveToExpectedState();
        }

        private void applyState(ViewGroup container) {
            View view = fragment.view;
            if (view == null) {
                return;
            }
            switch (finalState) {
                case STATE_REMOVED:
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    break;
                case STATE_VISIBLE:
                    if (view.getParent() == null) {
                        container.addView(view);
                    }
                    view.setVisibility(View.VISIBLE);
                    break;
                case STATE_GONE:
                    view.setVisibility(View.GONE);
                    break;
                default:
                    view.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        @Override
        public String toString() {
            return "Operation {" + Integer.toHexString(System.identityHashCode(this)) + "} {finalState = " + finalState
                    + " lifecycleImpact = " + lifecycleImpact + " fragment = " + fragment + "}";
        }
    }

    /**
     * The library's Effect also has start, commit and cancel callbacks; this stub keeps only an
     * empty onProgress.
     */
    public abstract static class Effect {
        public void onProgress(BackEventCompat backEvent, ViewGroup container) {
        }
    }
}
