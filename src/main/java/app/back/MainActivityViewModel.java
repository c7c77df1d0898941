package app.back;

import androidx.lifecycle.U_2;
import androidx.lifecycle.z_2;

/**
 * passcodeState holds the passcode-enabled flag that MainMenuCallbacks.b sets from
 * setting_passcode.
 */
public final class MainActivityViewModel extends U_2 {
    public final z_2 passcodeState;

    public MainActivityViewModel() {
        this.passcodeState = new z_2();
    }
}
