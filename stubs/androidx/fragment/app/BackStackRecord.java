// Stand-in for androidx.fragment.app.BackStackRecord, the FragmentTransaction that FragmentManager.beginTransaction returns.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import java.lang.reflect.Modifier;
import java.util.ArrayList;

public final class BackStackRecord extends FragmentTransaction implements FragmentManager.OpGenerator {
    static final int OP_ADD = 1;
    static final int OP_SET_MAX_LIFECYCLE = 10;

    public final ArrayList<Op> mOps = new ArrayList<>();
    public boolean mCommitted;
    public ArrayList mCommitRunnables;
    final FragmentManager manager;
    boolean addToBackStack;
    private boolean allowAddToBackStack = true;
    String name;
    int index = -1;

    public BackStackRecord(FragmentManager manager) {
        this.manager = manager;
    }

    /**
     * Unlike the AndroidX library, which stores the container in the fragment's mContainer field
     * and passes container.getId() straight on, this stub records it in dynamicContainer and turns
     * View.NO_ID into 0. A container without an id is therefore accepted here instead of throwing
     * the "container view with no id" IllegalArgumentException.
     */
    public BackStackRecord add(ViewGroup container, Fragment fragment, String tag) {
        fragment.dynamicContainer = container;
        doAddOp(container.getId() == View.NO_ID ? 0 : container.getId(), fragment, tag, OP_ADD);
        return this;
    }

    public BackStackRecord setMaxLifecycle(Fragment fragment, Lifecycle.State state) {
        if (fragment.fragmentManager != manager) {
            throw new IllegalArgumentException("Cannot setMaxLifecycle for Fragment not attached to FragmentManager " + manager);
        }
        if (state == Lifecycle.State.INITIALIZED && fragment.state > Fragment.INITIALIZING) {
            throw new IllegalArgumentException("Cannot set maximum Lifecycle to " + state + " after the Fragment has been created");
        }
        if (state == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Cannot set maximum Lifecycle to " + state + ". Use remove() to remove the fragment from the FragmentManager and trigger its destruction.");
        }
        mOps.add(new Op(OP_SET_MAX_LIFECYCLE, fragment, state));
        return this;
    }

    public BackStackRecord addToBackStack(String name) {
        if (!allowAddToBackStack) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        this.addToBackStack = true;
        this.name = name;
        return this;
    }

    public BackStackRecord disallowAddToBackStack() {
        if (addToBackStack) {
            throw new IllegalStateException("This transaction is already being added to the back stack");
        }
        allowAddToBackStack = false;
        return this;
    }

    public int commit() {
        return commitInternal(false);
    }

    public void commitNow() {
        disallowAddToBackStack();
        manager.execSingleAction(this, false);
    }

    public int commitInternal(boolean allowStateLoss) {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        index = addToBackStack ? manager.allocBackStackIndex() : -1;
        manager.enqueueAction(this, allowStateLoss);
        return index;
    }

    private void doAddOp(int containerViewId, Fragment fragment, String tag, int opcmd) {
        Class<?> fragmentClass = fragment.getClass();
        int modifiers = fragmentClass.getModifiers();
        if (fragmentClass.isAnonymousClass() || !Modifier.isPublic(modifiers)
                || (fragmentClass.isMemberClass() && !Modifier.isStatic(modifiers))) {
            throw new IllegalStateException("Fragment " + fragmentClass.getCanonicalName()
                    + " must be a public static class to be  properly recreated from instance state.");
        }
        if (tag != null) {
            if (fragment.tag != null && !tag.equals(fragment.tag)) {
                throw new IllegalStateException("Can't change tag of fragment " + fragment + ": was " + fragment.tag + " now " + tag);
            }
            fragment.tag = tag;
        }
        if (containerViewId != 0) {
            if (containerViewId == View.NO_ID) {
                throw new IllegalArgumentException("Can't add fragment " + fragment + " with tag " + tag + " to container view with no id");
            }
            if (fragment.containerId != 0 && fragment.containerId != containerViewId) {
                throw new IllegalStateException("Can't change container ID of fragment " + fragment + ": was " + fragment.containerId + " now " + containerViewId);
            }
            fragment.containerId = containerViewId;
        }
        mOps.add(new Op(opcmd, fragment));
        fragment.fragmentManager = manager;
    }

    @Override
    public boolean generateOps(ArrayList<BackStackRecord> records, ArrayList<Boolean> isRecordPop) {
        records.add(this);
        isRecordPop.add(Boolean.FALSE);
        if (addToBackStack) {
            manager.addBackStackState(this);
        }
        return true;
    }

    void bumpBackStackNesting(int amount) {
        if (!addToBackStack) {
            return;
        }
        for (Op op : mOps) {
            if (op.mFragment != null) {
                op.mFragment.backStackNesting += amount;
            }
        }
    }

    /**
     * Only add ops change the list here. The library's version also expands replace ops into
     * removes and adds, and updates the list for remove, attach and detach ops.
     */
    void expandOps(ArrayList<Fragment> added) {
        for (int opNum = 0; opNum < mOps.size(); opNum++) {
            Op op = mOps.get(opNum);
            switch (op.mCmd) {
                case OP_ADD:
                    added.add(op.mFragment);
                    break;
                default:
                    break;
            }
        }
    }

    void trackAddedFragmentsInPop(ArrayList<Fragment> added) {
        for (int opNum = mOps.size() - 1; opNum >= 0; opNum--) {
            Op op = mOps.get(opNum);
            if (op.mCmd == OP_ADD) {
                added.remove(op.mFragment);
            }
        }
    }

    void executeOps() {
        for (Op op : mOps) {
            Fragment fragment = op.mFragment;
            switch (op.mCmd) {
                case OP_ADD:
                    manager.addFragment(fragment);
                    break;
                case OP_SET_MAX_LIFECYCLE:
                    fragment.maxState = op.mCurrentMaxState;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown cmd: " + op.mCmd);
            }
        }
    }

    void executePopOps() {
        for (int opNum = mOps.size() - 1; opNum >= 0; opNum--) {
            Op op = mOps.get(opNum);
            Fragment fragment = op.mFragment;
            switch (op.mCmd) {
                case OP_ADD:
                    manager.removeFragment(fragment);
                    break;
                case OP_SET_MAX_LIFECYCLE:
                    fragment.maxState = op.mOldMaxState;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown cmd: " + op.mCmd);
            }
        }
    }

    void runOnCommitRunnables() {
        if (mCommitRunnables != null) {
            ArrayList runnables = mCommitRunnables;
            mCommitRunnables = null;
            for (Object runnable : runnables) {
                ((Runnable) runnable).run();
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append("BackStackEntry{").append(Integer.toHexString(System.identityHashCode(this)));
        if (index >= 0) {
            sb.append(" #").append(index);
        }
        if (name != null) {
            sb.append(' ').append(name);
        }
        sb.append('}');
        return sb.toString();
    }
}
