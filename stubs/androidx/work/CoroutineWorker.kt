// Stand-in for androidx.work.CoroutineWorker.
package androidx.work

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.work.FutureBridgeCoroutine
import app.work.WorkerDoWorkCoroutine
import java.util.concurrent.Future
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A worker whose doWork is a suspend function. startWork runs it in a coroutine on
 * Dispatchers.Default; cancelling the returned future cancels the coroutine.
 */
abstract class CoroutineWorker(appContext: Context, params: WorkerParameters) : ListenableWorker(appContext, params) {

    abstract suspend fun doWork(): ListenableWorker.Result

    final override fun startWork(): Future<ListenableWorker.Result> {
        val job = Job()
        val completer = CallbackToFutureAdapter.Completer()
        val future = completer.future
        completer.cancellationFuture.whenComplete { _, _ -> job.cancel() }
        CoroutineScope(Dispatchers.Default + job).launch {
            FutureBridgeCoroutine({ WorkerDoWorkCoroutine(this@CoroutineWorker).invokeSuspend() }, completer).invokeSuspend(this)
        }
        @Suppress("UNCHECKED_CAST")
        return future as Future<ListenableWorker.Result>
    }
}
