package app.work

import androidx.concurrent.futures.CallbackToFutureAdapter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class FutureBridgeCoroutine(
    private val block: suspend CoroutineScope.() -> Any?,
    private val completer: CallbackToFutureAdapter.Completer
) {
    suspend fun invokeSuspend(scope: CoroutineScope) {
        // CancellationException is caught before Throwable because it is a subclass and would
        // otherwise be reported as a failure.
        try {
            val result = block.invoke(scope)
            completer.set(result)
        } catch (e: CancellationException) {
            // Cancel the pending future and drop the completer's references once it is cancelled.
            completer.attemptedSetting = true
            val future = completer.future
            // attemptedSetting is set even if the future is absent or refuses to cancel; the references are
            // dropped only after a successful cancel.
            if (future != null && future.delegate.cancel(true)) {
                completer.tag = null
                completer.future = null
                completer.cancellationFuture = null
            }
        } catch (t: Throwable) {
            // Any other error completes the completer with that failure.
            completer.setException(t)
        }
    }
}
