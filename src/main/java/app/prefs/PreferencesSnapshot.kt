package app.prefs

import kotlinx.coroutines.flow.first

class PreferencesSnapshot(private val finalStore: PreferencesStore) {

    suspend fun run() {
        // Suspends until the store emits once, then uses only that first value.
        val data = finalStore.dataStore.data.first()
        // Frozen copy of the current preferences map
        val snapshot = data.toPreferences()
        finalStore.applyPreferences(snapshot)
    }
}
