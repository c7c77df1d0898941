package app.ui

import com.onesignal.OneSignal

/** Starts the OneSignal push service with the application context and lets it deliver push. */
fun MainWebViewFragment.initOneSignal() {
    OneSignal.initWithContext(myApp)
    OneSignal.disablePush(false)
}

/** Stops OneSignal from delivering push. */
fun MainWebViewFragment.disableOneSignalPush() {
    OneSignal.disablePush(true)
}
