package app.prefs

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

/**
 * The app's preferences DataStore and the preferences last applied from it.
 */
class PreferencesStore(val dataStore: DataStore<Preferences>) {
    var preferences: Preferences = emptyPreferences()
        private set

    fun applyPreferences(snapshot: Preferences) {
        preferences = snapshot
    }
}
