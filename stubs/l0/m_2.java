// Stand-in for androidx.fragment.app.SpecialEffectsController (R8 name l0.m; container a, pending operations c, processStart o, commitEffects c).
package l0;

import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class m_2 {
    public final ViewGroup a;
    public final ArrayList<d0_2> c = new ArrayList<>();
    private final S_2 fragmentManager;

    m_2(ViewGroup container, S_2 fragmentManager) {
        this.a = container;
        this.fragmentManager = fragmentManager;
    }

    void enqueueAdd(int finalState, FragmentStateManager fragmentStateManager) {
        enqueue(finalState, d0_2.IMPACT_ADDING, fragmentStateManager);
    }

    void enqueueRemove(FragmentStateManager fragmentStateManager) {
        enqueue(d0_2.STATE_REMOVED, d0_2.IMPACT_REMOVING, fragmentStateManager);
    }

    private void enqueue(int finalState, int lifecycleImpact, FragmentStateManager fragmentStateManager) {
        d0_2 existing = findPendingOperation(fragmentStateManager.fragment);
        if (existing != null) {
            existing.mergeWith(finalState, lifecycleImpact);
            return;
        }
        final d0_2 operation = new d0_2(finalState, lifecycleImpact, fragmentStateManager);
        operation.isSeeking = fragmentStateManager.fragment.A_3 && fragmentManager.h != null;
        operation.addCompletionListener(new Runnable() {
            @Override
            public void run() {
                c.remove(operation);
            }
        });
        c.add(operation);
    }

    private d0_2 findPendingOperation(z_2 fragment) {
        for (d0_2 operation : c) {
            if (operation.fragment == fragment && !operation.isComplete) {
                return operation;
            }
        }
        return null;
    }

    int getAwaitingCompletionLifecycleImpact(FragmentStateManager fragmentStateManager) {
        d0_2 pending = findPendingOperation(fragmentStateManager.fragment);
        return pending != null ? pending.lifecycleImpact : d0_2.IMPACT_NONE;
    }

    /** Starts every pending operation. */
    public void o(List operations) {
        for (Object operation : new ArrayList<Object>(operations)) {
            ((d0_2) operation).onStart(a);
        }
    }

    /** Completes the operations. */
    public void c(List operations) {
        ArrayList<d0_2> copy = new ArrayList<>();
        for (Object operation : operations) {
            copy.add((d0_2) operation);
        }
        for (d0_2 operation : copy) {
            if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                Log.v("FragmentManager", "SpecialEffectsController: Completing " + operation);
            }
            operation.complete(a);
        }
    }

    void executePendingOperations() {
        ArrayList<d0_2> pending = new ArrayList<>(c);
        if (pending.isEmpty()) {
            return;
        }
        o(pending);
        ArrayList<d0_2> committable = new ArrayList<>();
        for (d0_2 operation : pending) {
            if (!operation.isSeeking) {
                committable.add(operation);
            }
        }
        c(committable);
    }

    void forceCompleteAllOperations() {
        ArrayList<d0_2> pending = new ArrayList<>(c);
        o(pending);
        for (d0_2 operation : pending) {
            operation.complete(a);
        }
    }

    void forcePostponedExecutePendingOperations() {
        ArrayList<d0_2> pending = new ArrayList<>(c);
        o(pending);
        c(pending);
    }
}
