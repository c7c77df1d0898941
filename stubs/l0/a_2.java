// Stand-in for androidx.fragment.app.BackStackRecord / FragmentTransaction (R8 name l0.a; ops a, committed r, commit runnables p, commitInternal d).
package l0;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import java.lang.reflect.Modifier;
import java.util.ArrayList;

public final class a_2 implements OpGenerator {
    static final int OP_ADD = 1;
    static final int OP_SET_MAX_LIFECYCLE = 10;

    public final ArrayList<Z_2> a = new ArrayList<>();
    public boolean r;
    public ArrayList p;
    final S_2 manager;
    boolean addToBackStack;
    private boolean allowAddToBackStack = true;
    String name;
    int index = -1;

    public a_2(S_2 manager) {
        this.manager = manager;
    }

    public a_2 add(ViewGroup container, z_2 fragment, String tag) {
        fragment.dynamicContainer = container;
        doAddOp(container.getId() == View.NO_ID ? 0 : container.getId(), fragment, tag, OP_ADD);
        return this;
    }

    public a_2 setMaxLifecycle(z_2 fragment, Lifecycle.State state) {
        if (fragment.fragmentManager != manager) {
            throw new IllegalArgumentException("Cannot setMaxLifecycle for Fragment not attached to FragmentManager " + manager);
        }
        if (state == Lifecycle.State.INITIALIZED && fragment.state > z_2.INITIALIZING) {
            throw new IllegalArgumentException("Cannot set maximum Lifecycle to " + state + " after the Fragment has been created");
        }
        if (state == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Cannot set maximum Lifecycle to " + state + ". Use remove() to remove the fragment from the FragmentManager and trigger its destruction.");
        }
        a.add(new Z_2(OP_SET_MAX_LIFECYCLE, fragment, state));
        return this;
    }

    public a_2 addToBackStack(String name) {
        if (!allowAddToBackStack) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        this.addToBackStack = true;
        this.name = name;
        return this;
    }

    public a_2 disallowAddToBackStack() {
        if (addToBackStack) {
            throw new IllegalStateException("This transaction is already being added to the back stack");
        }
        allowAddToBackStack = false;
        return this;
    }

    public int commit() {
        return d(false);
    }

    public void commitNow() {
        disallowAddToBackStack();
        manager.execSingleAction(this, false);
    }

    public int d(boolean allowStateLoss) {
        if (r) {
            throw new IllegalStateException("commit already called");
        }
        r = true;
        index = addToBackStack ? manager.allocBackStackIndex() : -1;
        manager.z(this, allowStateLoss);
        return index;
    }

    private void doAddOp(int containerViewId, z_2 fragment, String tag, int opcmd) {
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
        a.add(new Z_2(opcmd, fragment));
        fragment.fragmentManager = manager;
    }

    @Override
    public boolean generateOps(ArrayList<a_2> records, ArrayList<Boolean> isRecordPop) {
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
        for (Z_2 op : a) {
            if (op.b != null) {
                op.b.backStackNesting += amount;
            }
        }
    }

    void expandOps(ArrayList<z_2> added) {
        for (int opNum = 0; opNum < a.size(); opNum++) {
            Z_2 op = a.get(opNum);
            switch (op.a) {
                case OP_ADD:
                    added.add(op.b);
                    break;
                default:
                    break;
            }
        }
    }

    void trackAddedFragmentsInPop(ArrayList<z_2> added) {
        for (int opNum = a.size() - 1; opNum >= 0; opNum--) {
            Z_2 op = a.get(opNum);
            if (op.a == OP_ADD) {
                added.remove(op.b);
            }
        }
    }

    void executeOps() {
        for (Z_2 op : a) {
            z_2 fragment = op.b;
            switch (op.a) {
                case OP_ADD:
                    manager.addFragment(fragment);
                    break;
                case OP_SET_MAX_LIFECYCLE:
                    fragment.maxState = op.currentMaxState;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown cmd: " + op.a);
            }
        }
    }

    void executePopOps() {
        for (int opNum = a.size() - 1; opNum >= 0; opNum--) {
            Z_2 op = a.get(opNum);
            z_2 fragment = op.b;
            switch (op.a) {
                case OP_ADD:
                    manager.removeFragment(fragment);
                    break;
                case OP_SET_MAX_LIFECYCLE:
                    fragment.maxState = op.oldMaxState;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown cmd: " + op.a);
            }
        }
    }

    void runOnCommitRunnables() {
        if (p != null) {
            ArrayList runnables = p;
            p = null;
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
