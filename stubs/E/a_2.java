// Stand-in for the R8-merged runnable (R8 name E.a) of androidx.fragment; kind 13 tells the back-stack listeners of a cancelled back gesture.
package E;

import java.util.Iterator;

public final class a_2 implements Runnable {
    public final int kind;
    public final Object target;

    public a_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind != 13) {
            throw new IllegalStateException("Unknown kind " + kind);
        }
        Iterator listeners = ((l0.S_2) target).m.iterator();
        if (listeners.hasNext()) {
            A.i.u(listeners.next());
            throw null;
        }
    }
}
