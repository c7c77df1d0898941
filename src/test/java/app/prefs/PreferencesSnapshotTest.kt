/*
 * Checks that PreferencesSnapshot.run copies the values a DataStore holds into
 * PreferencesStore.preferences once, so a later edit to the DataStore does not reach that copy.
 */
package app.prefs

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import testsupport.AppTestBase

class PreferencesSnapshotTest : AppTestBase() {
    @Test
    fun runAppliesAFrozenCopyOfTheStoresFirstValue() = runBlocking {
        val dir = Files.createTempDirectory("prefs").toFile()
        // The DataStore runs in its own scope on the IO dispatcher; cancelling that scope in
        // finally stops the store before the temporary directory holding its file is deleted.
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        try {
            val dataStore = PreferenceDataStoreFactory.create(scope = scope) { File(dir, "app.preferences_pb") }
            val area = stringPreferencesKey("area")
            dataStore.edit { it[area] = "Kyoto" }
            val store = PreferencesStore(dataStore)

            PreferencesSnapshot(store).run()
            assertEquals("Kyoto", store.preferences[area])

            dataStore.edit { it[area] = "Nara" }
            // The second edit is not seen: the copy made at run keeps the first value.
            assertEquals("Kyoto", store.preferences[area])
        } finally {
            scope.cancel()
            dir.deleteRecursively()
        }
    }
}
