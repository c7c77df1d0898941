// Stand-in for androidx.fragment.app.FragmentManager (R8 name l0.S; see BackCallback for the short members).
package l0;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import app.back.BackCallback;

public final class S_2 {
    static final String TAG = "FragmentManager";

    /** mOnBackPressedDispatcher */
    public c.z_2 g;
    /** mTransitioningOp: the back-stack entry a predictive back gesture is seeking. */
    public a_2 h;
    /** mOnBackPressedCallback */
    public BackCallback i_2;
    /** mBackStackChangeListeners */
    public final ArrayList m = new ArrayList();

    AppCompatActivity host;
    int curState = z_2.INITIALIZING;
    private final ArrayList<z_2> added = new ArrayList<>();
    private final LinkedHashMap<String, FragmentStateManager> active = new LinkedHashMap<>();
    private final ArrayList<a_2> backStack = new ArrayList<>();
    private final ArrayList<OpGenerator> pendingActions = new ArrayList<>();
    private final HashMap<ViewGroup, m_2> controllers = new HashMap<>();
    private final ArrayList<a_2> tmpRecords = new ArrayList<>();
    private final ArrayList<Boolean> tmpIsPop = new ArrayList<>();
    private boolean executingActions;
    private boolean stateSaved;
    private boolean stopped;
    private boolean destroyed;
    private int nextBackStackIndex;
    private Handler handler;
    private final Runnable execCommit = new Runnable() {
        @Override
        public void run() {
            B(true);
        }
    };

    public void attachController(AppCompatActivity activity) {
        if (host != null) {
            throw new IllegalStateException("Already attached");
        }
        host = activity;
        handler = new Handler(Looper.getMainLooper());
        g = activity.getOnBackPressedDispatcher();
        i_2 = new BackCallback(this);
        g.addCallback(activity, i_2);
        j0();
    }

    public a_2 beginTransaction() {
        return new a_2(this);
    }

    public z_2 F(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = added.size() - 1; i >= 0; i--) {
            z_2 fragment = added.get(i);
            if (tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        for (FragmentStateManager fragmentStateManager : active.values()) {
            if (tag.equals(fragmentStateManager.fragment.tag)) {
                return fragmentStateManager.fragment;
            }
        }
        return null;
    }

    public int getBackStackEntryCount() {
        return backStack.size() + (h != null ? 1 : 0);
    }

    public boolean isStateSaved() {
        return stateSaved || stopped;
    }

    /** popBackStackImmediate */
    public boolean T() {
        B(false);
        ensureExecReady(true);
        boolean executePop = popBackStackState(tmpRecords, tmpIsPop);
        if (executePop) {
            executingActions = true;
            try {
                executeOpsTogether(tmpRecords, tmpIsPop);
            } finally {
                cleanupExec();
            }
        }
        j0();
        return executePop;
    }

    boolean popBackStackState(ArrayList<a_2> records, ArrayList<Boolean> isRecordPop) {
        if (backStack.isEmpty()) {
            return false;
        }
        records.add(backStack.remove(backStack.size() - 1));
        isRecordPop.add(Boolean.TRUE);
        return true;
    }

    boolean prepareBackStackState(ArrayList<a_2> records, ArrayList<Boolean> isRecordPop) {
        if (backStack.isEmpty()) {
            Log.i(TAG, "Ignoring call to start back with no back stack");
            return false;
        }
        h = backStack.get(backStack.size() - 1);
        for (Z_2 op : h.a) {
            if (op.b != null) {
                op.b.A_3 = true;
            }
        }
        return popBackStackState(records, isRecordPop);
    }

    void addBackStackState(a_2 record) {
        backStack.add(record);
    }

    int allocBackStackIndex() {
        return nextBackStackIndex++;
    }

    /** enqueueAction */
    public void z(OpGenerator action, boolean allowStateLoss) {
        if (!allowStateLoss) {
            if (host == null) {
                if (destroyed) {
                    throw new IllegalStateException("FragmentManager has been destroyed");
                }
                throw new IllegalStateException("FragmentManager has not been attached to a host.");
            }
            checkStateLoss();
        }
        synchronized (pendingActions) {
            if (host == null) {
                if (allowStateLoss) {
                    return;
                }
                throw new IllegalStateException("Activity has been destroyed");
            }
            pendingActions.add(action);
            handler.removeCallbacks(execCommit);
            handler.post(execCommit);
            j0();
        }
    }

    void execSingleAction(OpGenerator action, boolean allowStateLoss) {
        if (allowStateLoss && (host == null || destroyed)) {
            return;
        }
        ensureExecReady(allowStateLoss);
        if (action.generateOps(tmpRecords, tmpIsPop)) {
            executingActions = true;
            try {
                executeOpsTogether(tmpRecords, tmpIsPop);
            } finally {
                cleanupExec();
            }
        }
        j0();
    }

    /** execPendingActions */
    public boolean B(boolean allowStateLoss) {
        ensureExecReady(allowStateLoss);
        boolean didSomething = false;
        while (generateOpsForPendingActions(tmpRecords, tmpIsPop)) {
            executingActions = true;
            try {
                executeOpsTogether(tmpRecords, tmpIsPop);
            } finally {
                cleanupExec();
            }
            didSomething = true;
        }
        j0();
        return didSomething;
    }

    private boolean generateOpsForPendingActions(ArrayList<a_2> records, ArrayList<Boolean> isPop) {
        boolean didSomething = false;
        synchronized (pendingActions) {
            if (pendingActions.isEmpty()) {
                return false;
            }
            ArrayList<OpGenerator> actions = new ArrayList<>(pendingActions);
            pendingActions.clear();
            handler.removeCallbacks(execCommit);
            for (OpGenerator action : actions) {
                didSomething |= action.generateOps(records, isPop);
            }
        }
        return didSomething;
    }

    private void ensureExecReady(boolean allowStateLoss) {
        if (executingActions) {
            throw new IllegalStateException("FragmentManager is already executing transactions");
        }
        if (host == null) {
            if (destroyed) {
                throw new IllegalStateException("FragmentManager has been destroyed");
            }
            throw new IllegalStateException("FragmentManager has not been attached to a host.");
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called from main thread of fragment host");
        }
        if (!allowStateLoss) {
            checkStateLoss();
        }
    }

    private void checkStateLoss() {
        if (isStateSaved()) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
    }

    private void cleanupExec() {
        executingActions = false;
        tmpIsPop.clear();
        tmpRecords.clear();
    }

    private void executeOpsTogether(ArrayList<a_2> records, ArrayList<Boolean> isRecordPop) {
        ArrayList<z_2> tmpAdded = new ArrayList<>(added);
        for (int i = 0; i < records.size(); i++) {
            if (isRecordPop.get(i)) {
                records.get(i).trackAddedFragmentsInPop(tmpAdded);
            } else {
                records.get(i).expandOps(tmpAdded);
            }
        }
        for (int i = 0; i < records.size(); i++) {
            a_2 record = records.get(i);
            if (isRecordPop.get(i)) {
                record.bumpBackStackNesting(-1);
                record.executePopOps();
            } else {
                record.bumpBackStackNesting(1);
                record.executeOps();
            }
        }
        for (int i = 0; i < records.size(); i++) {
            a_2 record = records.get(i);
            if (isRecordPop.get(i)) {
                for (int j = record.a.size() - 1; j >= 0; j--) {
                    z_2 fragment = record.a.get(j).b;
                    if (fragment != null) {
                        g(fragment).moveToExpectedState();
                    }
                }
            } else {
                for (Z_2 op : record.a) {
                    if (op.b != null) {
                        g(op.b).moveToExpectedState();
                    }
                }
            }
        }
        moveToState(curState, true);
        for (m_2 controller : f(records, 0, records.size())) {
            controller.executePendingOperations();
        }
        for (a_2 record : records) {
            record.runOnCommitRunnables();
        }
    }

    void addFragment(z_2 fragment) {
        FragmentStateManager fragmentStateManager = g(fragment);
        fragment.fragmentManager = this;
        makeActive(fragmentStateManager);
        if (added.contains(fragment)) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }
        added.add(fragment);
        fragment.added = true;
        fragment.removing = false;
    }

    void removeFragment(z_2 fragment) {
        added.remove(fragment);
        fragment.added = false;
        fragment.removing = true;
    }

    void makeActive(FragmentStateManager fragmentStateManager) {
        if (!active.containsKey(fragmentStateManager.fragment.who)) {
            active.put(fragmentStateManager.fragment.who, fragmentStateManager);
        }
    }

    void makeInactive(FragmentStateManager fragmentStateManager) {
        if (active.get(fragmentStateManager.fragment.who) == fragmentStateManager) {
            active.remove(fragmentStateManager.fragment.who);
        }
    }

    /** createOrGetFragmentStateManager */
    public FragmentStateManager g(z_2 fragment) {
        FragmentStateManager existing = active.get(fragment.who);
        if (existing != null) {
            return existing;
        }
        return new FragmentStateManager(this, fragment);
    }

    m_2 controllerFor(ViewGroup container) {
        m_2 controller = controllers.get(container);
        if (controller == null) {
            controller = new m_2(container, this);
            controllers.put(container, controller);
        }
        return controller;
    }

    /** collectChangedControllers */
    public HashSet<m_2> f(ArrayList<a_2> records, int startIndex, int endIndex) {
        HashSet<m_2> changed = new HashSet<>();
        for (int i = startIndex; i < endIndex; i++) {
            for (Z_2 op : records.get(i).a) {
                z_2 fragment = op.b;
                if (fragment != null && fragment.S != null) {
                    changed.add(controllerFor(fragment.S));
                }
            }
        }
        return changed;
    }

    /** fragmentsFromRecord */
    public static LinkedHashSet<z_2> H(a_2 record) {
        LinkedHashSet<z_2> fragments = new LinkedHashSet<>();
        for (Z_2 op : record.a) {
            if (op.b != null) {
                fragments.add(op.b);
            }
        }
        return fragments;
    }

    /** endAnimatingAwayFragments */
    public void y() {
        for (m_2 controller : new ArrayList<>(controllers.values())) {
            controller.forceCompleteAllOperations();
        }
    }

    /** forcePostponedTransactions */
    public void G() {
        for (m_2 controller : new ArrayList<>(controllers.values())) {
            controller.forcePostponedExecutePendingOperations();
        }
    }

    /** updateOnBackPressedCallbackEnabled */
    public void j0() {
        if (i_2 == null) {
            return;
        }
        synchronized (pendingActions) {
            if (!pendingActions.isEmpty()) {
                i_2.enabled = true;
                return;
            }
        }
        i_2.enabled = getBackStackEntryCount() > 0;
    }

    void moveToState(int newState, boolean always) {
        if (host == null && newState != z_2.INITIALIZING) {
            throw new IllegalStateException("No activity");
        }
        if (!always && newState == curState) {
            return;
        }
        curState = newState;
        for (z_2 fragment : new ArrayList<>(added)) {
            FragmentStateManager fragmentStateManager = active.get(fragment.who);
            if (fragmentStateManager != null) {
                fragmentStateManager.moveToExpectedState();
            }
        }
        for (FragmentStateManager fragmentStateManager : new ArrayList<>(active.values())) {
            fragmentStateManager.moveToExpectedState();
        }
    }

    private void dispatchStateChange(int nextState) {
        try {
            executingActions = true;
            moveToState(nextState, false);
            for (m_2 controller : new ArrayList<>(controllers.values())) {
                controller.forceCompleteAllOperations();
            }
        } finally {
            executingActions = false;
        }
        if (host != null) {
            B(true);
        }
    }

    public void dispatchCreate() {
        stateSaved = false;
        stopped = false;
        dispatchStateChange(z_2.CREATED);
    }

    public void dispatchActivityCreated() {
        stateSaved = false;
        stopped = false;
        dispatchStateChange(z_2.ACTIVITY_CREATED);
    }

    public void dispatchStart() {
        stateSaved = false;
        stopped = false;
        dispatchStateChange(z_2.STARTED);
    }

    public void dispatchResume() {
        stateSaved = false;
        stopped = false;
        dispatchStateChange(z_2.RESUMED);
    }

    public void dispatchPause() {
        dispatchStateChange(z_2.STARTED);
    }

    public void dispatchStop() {
        stopped = true;
        dispatchStateChange(z_2.ACTIVITY_CREATED);
    }

    public void saveAllState() {
        B(true);
        y();
        stateSaved = true;
    }

    public void noteStateNotSaved() {
        stateSaved = false;
        stopped = false;
    }

    public void dispatchDestroy() {
        destroyed = true;
        B(true);
        y();
        dispatchStateChange(z_2.INITIALIZING);
        host = null;
        if (g != null && i_2 != null) {
            g.remove(i_2);
        }
    }

    @Override
    public String toString() {
        return "FragmentManager{" + Integer.toHexString(System.identityHashCode(this)) + " in "
                + (host != null ? host.getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(host)) + "}" : "null")
                + "}}";
    }
}
