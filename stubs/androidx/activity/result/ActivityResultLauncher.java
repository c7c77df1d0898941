// Stand-in for androidx.activity.result.ActivityResultLauncher.
package androidx.activity.result;

import androidx.activity.result.contract.ActivityResultContract;

public abstract class ActivityResultLauncher {
    private final ActivityResultContract contract;
    private final ActivityResultCallback callback;

    protected ActivityResultLauncher(ActivityResultContract contract, ActivityResultCallback callback) {
        this.contract = contract;
        this.callback = callback;
    }

    protected abstract ActivityResultRegistry registry();

    /**
     * Not generic; launch passes straight to registry().launch, with no options.
     */
    public void launch(Object input) {
        registry().launch(contract, input, callback);
    }
}
