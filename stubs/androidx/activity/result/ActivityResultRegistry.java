// Stand-in for androidx.activity.result.ActivityResultRegistry.
package androidx.activity.result;

import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import java.util.HashMap;

/**
 * Launches are keyed by request code alone, with no string keys or register() step, unlike the
 * library.
 */
public abstract class ActivityResultRegistry {
    private static final int INITIAL_REQUEST_CODE = 0xF000;

    private final HashMap<Integer, PendingLaunch> pending = new HashMap<>();
    private int nextRequestCode = INITIAL_REQUEST_CODE;

    public abstract void onLaunch(int requestCode, ActivityResultContract contract, Object input);

    public final void launch(ActivityResultContract contract, Object input, ActivityResultCallback callback) {
        int requestCode = generateRequestCode();
        pending.put(requestCode, new PendingLaunch(contract, callback));
        try {
            onLaunch(requestCode, contract, input);
        } catch (RuntimeException e) {
            pending.remove(requestCode);
            throw e;
        }
    }

    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        PendingLaunch launch = pending.remove(requestCode);
        if (launch == null) {
            return false;
        }
        launch.callback.onActivityResult(launch.contract.parseResult(resultCode, data));
        return true;
    }

    public final boolean dispatchResult(int requestCode, Object result) {
        PendingLaunch launch = pending.remove(requestCode);
        if (launch == null) {
            return false;
        }
        launch.callback.onActivityResult(result);
        return true;
    }

    private int generateRequestCode() {
        // Codes run from 0xF000 to 0xFFFF and wrap, skipping pending ones, where the library picks
        // random codes from 0x10000 up.
        while (pending.containsKey(nextRequestCode)) {
            nextRequestCode = nextRequestCode == 0xFFFF ? INITIAL_REQUEST_CODE : nextRequestCode + 1;
        }
        int code = nextRequestCode;
        nextRequestCode = nextRequestCode == 0xFFFF ? INITIAL_REQUEST_CODE : nextRequestCode + 1;
        return code;
    }

    private static final class PendingLaunch {
        final ActivityResultContract contract;
        final ActivityResultCallback callback;

        PendingLaunch(ActivityResultContract contract, ActivityResultCallback callback) {
            this.contract = contract;
            this.callback = callback;
        }
    }
}
