// Stand-in for the block CancelWorkRunnable.forTag hands to launchOperation, for the one tag it is used with.
package androidx.work.impl.utils;

import androidx.work.impl.WorkManagerImpl;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Cancels all work tagged with the SDK's periodic event-send tag. */
public final class CancelPeriodicEventSendWork implements Function0<Unit> {
    static final String TAG = "jp.quavalor.popinfo.sdk.PopinfoWorker.PERIODIC_EVENT_SEND_TAG";

    public final WorkManagerImpl workManagerImpl;

    public CancelPeriodicEventSendWork(WorkManagerImpl workManagerImpl) {
        this.workManagerImpl = workManagerImpl;
    }

    @Override
    public Unit invoke() {
        workManagerImpl.cancelWorkByTag(TAG);
        return Unit.INSTANCE;
    }
}
