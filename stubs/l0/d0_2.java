// Stand-in for androidx.fragment.app.SpecialEffectsController.Operation (R8 name l0.d0; effects are k).
package l0;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class d0_2 {
    public static final int STATE_REMOVED = 0;
    public static final int STATE_VISIBLE = 1;
    public static final int STATE_GONE = 2;
    public static final int STATE_INVISIBLE = 3;

    public static final int IMPACT_NONE = 0;
    public static final int IMPACT_ADDING = 1;
    public static final int IMPACT_REMOVING = 2;

    public int finalState;
    public int lifecycleImpact;
    public final z_2 fragment;
    public final FragmentStateManager fragmentStateManager;
    public final ArrayList<c0> k = new ArrayList<>();
    public boolean isSeeking;
    public boolean isStarted;
    public boolean isComplete;
    private final ArrayList<Runnable> completionListeners = new ArrayList<>();

    public d0_2(int finalState, int lifecycleImpact, FragmentStateManager fragmentStateManager) {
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
