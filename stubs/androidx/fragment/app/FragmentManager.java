// Stand-in for androidx.fragment.app.FragmentManager.
package androidx.fragment.app;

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

import androidx.activity.OnBackPressedDispatcher;

import app.back.BackCallback;

public final class FragmentManager {
    static final String TAG = "FragmentManager";

    public OnBackPressedDispatcher mOnBackPressedDispatcher;
    /** The back-stack entry a predictive back gesture is seeking. */
    public BackStackRecord mTransitioningOp;
    public BackCallback mOnBackPressedCallback;
    public final ArrayList mBackStackChangeListeners = new ArrayList();

    AppCompatActivity host;
    int curState = Fragment.INITIALIZING;
    private final ArrayList<Fragment> added = new ArrayList<>();
    private final LinkedHashMap<String, FragmentStateManager> active = new LinkedHashMap<>();
    private final ArrayList<BackStackRecord> backStack = new ArrayList<>();
    private final ArrayList<OpGenerator> pendingActions = new ArrayList<>();
    private final HashMap<ViewGroup, SpecialEffectsController> controllers = new HashMap<>();
    private final ArrayList<BackStackRecord> tmpRecords = new ArrayList<>();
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
            execPendingActions(true);
        }
    };

    public void attachController(AppCompatActivity activity) {
        if (host != null) {
            throw new IllegalStateException("Already attached");
        }
        host = activity;
        handler = new Handler(Looper.getMainLooper());
        mOnBackPressedDispatcher = activity.getOnBackPressedDispatcher();
        mOnBackPressedCallback = new BackCallback(this);
        mOnBackPressedDispatcher.addCallback(activity, mOnBackPressedCallback);
        updateOnBackPressedCallbackEnabled();
    }

    public BackStackRecord beginTransaction() {
        return new BackStackRecord(this);
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = added.size() - 1; i >= 0; i--) {
            Fragment fragment = added.get(i);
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
        return backStack.size() + (mTransitioningOp != null ? 1 : 0);
    }

    public boolean isStateSaved() {
        return stateSaved || stopped;
    }

    public boolean popBackStackImmediate() {
        execPendingActions(false);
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
        updateOnBackPressedCallbackEnabled();
        return executePop;
    }

    boolean popBackStackState(ArrayList<BackStackRecord> records, ArrayList<Boolean> isRecordPop) {
        if (backStack.isEmpty()) {
            return false;
        }
        records.add(backStack.remove(backStack.size() - 1));
        isRecordPop.add(Boolean.TRUE);
        return true;
    }

    boolean prepareBackStackState(ArrayList<BackStackRecord> records, ArrayList<Boolean> isRecordPop) {
        if (backStack.isEmpty()) {
            Log.i(TAG, "Ignoring call to start back with no back stack");
            return false;
        }
        mTransitioningOp = backStack.get(backStack.size() - 1);
        for (FragmentTransaction.Op op : mTransitioningOp.mOps) {
            if (op.mFragment != null) {
                op.mFragment.mTransitioning = true;
            }
        }
        return popBackStackState(records, isRecordPop);
    }

    void addBackStackState(BackStackRecord record) {
        backStack.add(record);
    }

    int allocBackStackIndex() {
        return nextBackStackIndex++;
    }

    public void enqueueAction(OpGenerator action, boolean allowStateLoss) {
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
            updateOnBackPressedCallbackEnabled();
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
        updateOnBackPressedCallbackEnabled();
    }

    public boolean execPendingActions(boolean allowStateLoss) {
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
        updateOnBackPressedCallbackEnabled();
        return didSomething;
    }

    private boolean generateOpsForPendingActions(ArrayList<BackStackRecord> records, ArrayList<Boolean> isPop) {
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

    /**
     * The library splits a batch so that only neighbouring records that allow reordering run
     * together, and it may drop redundant ops first; this stub runs every record in one pass. It
     * also notifies none of mBackStackChangeListeners, which the library informs of back-stack
     * changes.
     */
    private void executeOpsTogether(ArrayList<BackStackRecord> records, ArrayList<Boolean> isRecordPop) {
        ArrayList<Fragment> tmpAdded = new ArrayList<>(added);
        for (int i = 0; i < records.size(); i++) {
            if (isRecordPop.get(i)) {
                records.get(i).trackAddedFragmentsInPop(tmpAdded);
            } else {
                records.get(i).expandOps(tmpAdded);
            }
        }
        for (int i = 0; i < records.size(); i++) {
            BackStackRecord record = records.get(i);
            if (isRecordPop.get(i)) {
                record.bumpBackStackNesting(-1);
                record.executePopOps();
            } else {
                record.bumpBackStackNesting(1);
                record.executeOps();
            }
        }
        for (int i = 0; i < records.size(); i++) {
            BackStackRecord record = records.get(i);
            if (isRecordPop.get(i)) {
                for (int j = record.mOps.size() - 1; j >= 0; j--) {
                    Fragment fragment = record.mOps.get(j).mFragment;
                    if (fragment != null) {
                        createOrGetFragmentStateManager(fragment).moveToExpectedState();
                    }
                }
            } else {
                for (FragmentTransaction.Op op : record.mOps) {
                    if (op.mFragment != null) {
                        createOrGetFragmentStateManager(op.mFragment).moveToExpectedState();
                    }
                }
            }
        }
        moveToState(curState, true);
        for (SpecialEffectsController controller : collectChangedControllers(records, 0, records.size())) {
            controller.executePendingOperations();
        }
        for (BackStackRecord record : records) {
            record.runOnCommitRunnables();
        }
    }

    void addFragment(Fragment fragment) {
        FragmentStateManager fragmentStateManager = createOrGetFragmentStateManager(fragment);
        fragment.fragmentManager = this;
        makeActive(fragmentStateManager);
        if (added.contains(fragment)) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }
        added.add(fragment);
        fragment.added = true;
        fragment.removing = false;
    }

    void removeFragment(Fragment fragment) {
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

    public FragmentStateManager createOrGetFragmentStateManager(Fragment fragment) {
        FragmentStateManager existing = active.get(fragment.who);
        if (existing != null) {
            return existing;
        }
        return new FragmentStateManager(this, fragment);
    }

    SpecialEffectsController controllerFor(ViewGroup container) {
        SpecialEffectsController controller = controllers.get(container);
        if (controller == null) {
            controller = new SpecialEffectsController(container, this);
            controllers.put(container, controller);
        }
        return controller;
    }

    public HashSet<SpecialEffectsController> collectChangedControllers(ArrayList<BackStackRecord> records, int startIndex, int endIndex) {
        HashSet<SpecialEffectsController> changed = new HashSet<>();
        for (int i = startIndex; i < endIndex; i++) {
            for (FragmentTransaction.Op op : records.get(i).mOps) {
                Fragment fragment = op.mFragment;
                if (fragment != null && fragment.mContainer != null) {
                    changed.add(controllerFor(fragment.mContainer));
                }
            }
        }
        return changed;
    }

    public static LinkedHashSet<Fragment> fragmentsFromRecord(BackStackRecord record) {
        LinkedHashSet<Fragment> fragments = new LinkedHashSet<>();
        for (FragmentTransaction.Op op : record.mOps) {
            if (op.mFragment != null) {
                fragments.add(op.mFragment);
            }
        }
        return fragments;
    }

    /**
     * This walks every controller this manager has ever created, as kept in the controllers map.
     * The library instead gathers controllers from the containers of its currently active
     * fragments.
     */
    public void endAnimatingAwayFragments() {
        for (SpecialEffectsController controller : new ArrayList<>(controllers.values())) {
            controller.forceCompleteAllOperations();
        }
    }

    public void forcePostponedTransactions() {
        for (SpecialEffectsController controller : new ArrayList<>(controllers.values())) {
            controller.forcePostponedExecutePendingOperations();
        }
    }

    public void updateOnBackPressedCallbackEnabled() {
        if (mOnBackPressedCallback == null) {
            return;
        }
        synchronized (pendingActions) {
            if (!pendingActions.isEmpty()) {
                mOnBackPressedCallback.enabled = true;
                return;
            }
        }
        mOnBackPressedCallback.enabled = getBackStackEntryCount() > 0;
    }

    void moveToState(int newState, boolean always) {
        if (host == null && newState != Fragment.INITIALIZING) {
            throw new IllegalStateException("No activity");
        }
        if (!always && newState == curState) {
            return;
        }
        curState = newState;
        for (Fragment fragment : new ArrayList<>(added)) {
            FragmentStateManager fragmentStateManager = active.get(fragment.who);
            if (fragmentStateManager != null) {
                fragmentStateManager.moveToExpectedState();
            }
        }
        // During this pass the library's store also makes each removed fragment that is not on the
        // back stack inactive; this loop only moves each state manager.
        for (FragmentStateManager fragmentStateManager : new ArrayList<>(active.values())) {
            fragmentStateManager.moveToExpectedState();
        }
    }

    /**
     * Like endAnimatingAwayFragments, this completes operations on every controller in the map,
     * not only on those of active fragments' containers as the library does.
     */
    private void dispatchStateChange(int nextState) {
        try {
            executingActions = true;
            moveToState(nextState, false);
            for (SpecialEffectsController controller : new ArrayList<>(controllers.values())) {
                controller.forceCompleteAllOperations();
            }
        } finally {
            executingActions = false;
        }
        if (host != null) {
            execPendingActions(true);
        }
    }

    public void dispatchCreate() {
        stateSaved = false;
        stopped = false;
        dispatchStateChange(Fragment.CREATED);
    }

    public void dispatchActivityCreated() {
        stateSaved = false;
        stopped = false;
        dispatchStateChange(Fragment.ACTIVITY_CREATED);
    }

    public void dispatchStart() {
        stateSaved = false;
        stopped = false;
        dispatchStateChange(Fragment.STARTED);
    }

    public void dispatchResume() {
        stateSaved = false;
        stopped = false;
        dispatchStateChange(Fragment.RESUMED);
    }

    public void dispatchPause() {
        dispatchStateChange(Fragment.STARTED);
    }

    public void dispatchStop() {
        stopped = true;
        dispatchStateChange(Fragment.ACTIVITY_CREATED);
    }

    /**
     * The library's saveAllState also forces postponed transactions first and returns the saved
     * fragment and back-stack state. This stub returns nothing and only sets the flag that
     * checkStateLoss reads.
     */
    public void saveAllState() {
        execPendingActions(true);
        endAnimatingAwayFragments();
        stateSaved = true;
    }

    public void noteStateNotSaved() {
        stateSaved = false;
        stopped = false;
    }

    public void dispatchDestroy() {
        destroyed = true;
        execPendingActions(true);
        endAnimatingAwayFragments();
        dispatchStateChange(Fragment.INITIALIZING);
        host = null;
        if (mOnBackPressedDispatcher != null && mOnBackPressedCallback != null) {
            mOnBackPressedDispatcher.remove(mOnBackPressedCallback);
        }
    }

    @Override
    public String toString() {
        return "FragmentManager{" + Integer.toHexString(System.identityHashCode(this)) + " in "
                + (host != null ? host.getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(host)) + "}" : "null")
                + "}}";
    }

    public interface OpGenerator {
        boolean generateOps(ArrayList<BackStackRecord> records, ArrayList<Boolean> isRecordPop);
    }

    public static final class PrepareBackStackTransitionState implements OpGenerator {
        public final FragmentManager fragmentManager;

        public PrepareBackStackTransitionState(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        @Override
        public boolean generateOps(ArrayList<BackStackRecord> records, ArrayList<Boolean> isRecordPop) {
            return fragmentManager.prepareBackStackState(records, isRecordPop);
        }
    }
}
