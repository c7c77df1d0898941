/*
 * Single-method callback that receives a screen string together with a Bundle.
 */
package app.callback;

import android.os.Bundle;

public interface BundleCallback {
    void onResult(String screen, Bundle bundle);
}
