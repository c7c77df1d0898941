package app.back;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * passcodeState holds the passcode-enabled flag that MainMenuCallbacks.onActivityResult sets from
 * setting_passcode.
 */
public final class MainActivityViewModel extends ViewModel {
    public final MutableLiveData passcodeState;

    public MainActivityViewModel() {
        this.passcodeState = new MutableLiveData();
    }
}
