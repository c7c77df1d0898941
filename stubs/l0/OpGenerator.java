// Stand-in for androidx.fragment.app.FragmentManager.OpGenerator.
package l0;

import java.util.ArrayList;

public interface OpGenerator {
    boolean generateOps(ArrayList<a_2> records, ArrayList<Boolean> isRecordPop);
}
