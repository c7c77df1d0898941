package app.lifecycle

import jp.velvoto.android.MyApp

/**
 * Whether the app's screen is in the foreground. MainActivity's lifecycle sets it through
 * LifecycleDispatcher kind 0; each change is published to MyApp's foregroundState and, inverted,
 * to its backgroundState, which the pages observe.
 */
class ForegroundState(private val app: MyApp) {

    var foreground: Boolean = false
        set(value) {
            field = value
            app.setForeground(value)
            app.setBackground(!value)
        }
}
