// Stand-in for androidx.work.OneTimeWorkRequest.Builder (R8 name T0.A).
package T0;

import androidx.work.ListenableWorker;
import androidx.work.WorkRequest;

import C0.v_2;

public final class A_2 extends v_2 {
    public A_2(Class<? extends ListenableWorker> workerClass) {
        super(workerClass);
    }

    @Override
    protected WorkRequest buildInternal() {
        return new B_2(a, b, c);
    }
}
