// Stand-in for androidx.activity.result.ActivityResultRegistry.
package e;

import android.content.Intent;

import java.util.HashMap;

public abstract class ActivityResultRegistry {
    private static final int INITIAL_REQUEST_CODE = 0xF000;

    private final HashMap<Integer, PendingLaunch> pending = new HashMap<>();
    private int nextRequestCode = INITIAL_REQUEST_CODE;

    public abstract void onLaunch(int requestCode, f.a_2 contract, Object input);

    public final void launch(f.a_2 contract, Object input, b_2 callback) {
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
        launch.callback.b(launch.contract.parseResult(resultCode, data));
        return true;
    }

    public final boolean dispatchResult(int requestCode, Object result) {
        PendingLaunch launch = pending.remove(requestCode);
        if (launch == null) {
            return false;
        }
        launch.callback.b(result);
        return true;
    }

    private int generateRequestCode() {
        while (pending.containsKey(nextRequestCode)) {
            nextRequestCode = nextRequestCode == 0xFFFF ? INITIAL_REQUEST_CODE : nextRequestCode + 1;
        }
        int code = nextRequestCode;
        nextRequestCode = nextRequestCode == 0xFFFF ? INITIAL_REQUEST_CODE : nextRequestCode + 1;
        return code;
    }

    private static final class PendingLaunch {
        final f.a_2 contract;
        final b_2 callback;

        PendingLaunch(f.a_2 contract, b_2 callback) {
            this.contract = contract;
            this.callback = callback;
        }
    }
}
