// Stand-in for androidx.fragment.app.FragmentManager.PrepareBackStackTransitionState (R8 name l0.Q).
package l0;

import java.util.ArrayList;

public final class Q_2 implements OpGenerator {
    public final S_2 a;

    public Q_2(S_2 fragmentManager) {
        this.a = fragmentManager;
    }

    @Override
    public boolean generateOps(ArrayList<a_2> records, ArrayList<Boolean> isRecordPop) {
        return a.prepareBackStackState(records, isRecordPop);
    }
}
