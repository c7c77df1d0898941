/*
 * Suspending wrapper that runs the worker's doWork and returns its Result unchanged.
 */
package app.work

import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker

internal class WorkerDoWorkCoroutine(
    private val worker: CoroutineWorker
) {
    suspend fun invokeSuspend(): ListenableWorker.Result {
        return worker.doWork()
    }
}
