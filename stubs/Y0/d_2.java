// Stand-in for the block CancelWorkRunnable.forTag hands to launchOperation (R8 name Y0.d); R8 folded in the one tag it is used with.
package Y0;

import U0.v_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Cancels all work tagged with the SDK's periodic event-send tag. */
public final class d_2 implements Function0<Unit> {
    static final String TAG = "jp.quavalor.popinfo.sdk.PopinfoWorker.PERIODIC_EVENT_SEND_TAG";

    public final v_2 a;

    public d_2(v_2 workManagerImpl) {
        this.a = workManagerImpl;
    }

    @Override
    public Unit invoke() {
        a.cancelWorkByTag(TAG);
        return Unit.INSTANCE;
    }
}
