// Stand-in for androidx.fragment.app.FragmentTransaction: here only its Op; BackStackRecord holds the transaction.
package androidx.fragment.app;

import androidx.lifecycle.Lifecycle;

public abstract class FragmentTransaction {
    /**
     * Unlike the library's Op, this one keeps no enter or exit animation resources.
     */
    public static final class Op {
        public int mCmd;
        public Fragment mFragment;
        public Lifecycle.State mOldMaxState;
        public Lifecycle.State mCurrentMaxState;

        public Op(int cmd, Fragment fragment) {
            this.mCmd = cmd;
            this.mFragment = fragment;
            this.mOldMaxState = Lifecycle.State.RESUMED;
            this.mCurrentMaxState = Lifecycle.State.RESUMED;
        }

        public Op(int cmd, Fragment fragment, Lifecycle.State state) {
            this.mCmd = cmd;
            this.mFragment = fragment;
            this.mOldMaxState = fragment.maxState;
            this.mCurrentMaxState = state;
        }
    }
}
