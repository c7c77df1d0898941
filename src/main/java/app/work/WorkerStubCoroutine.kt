/*
 * Suspending stub that never returns; calling it always throws IllegalStateException.
 */
package app.work

import androidx.work.CoroutineWorker

internal class WorkerStubCoroutine(
    private val worker: CoroutineWorker
) {
    suspend fun invokeSuspend(): Nothing {
        throw IllegalStateException("Not implemented")
    }
}
