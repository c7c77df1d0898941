package app.work

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class FutureBridgeCoroutine(
    private val block: suspend CoroutineScope.() -> Any?,
    private val completer: v.i
) {
    suspend fun invokeSuspend(scope: CoroutineScope) {
        // CancellationException is caught before Throwable because it is a subclass and would
        // otherwise be reported as a failure.
        try {
            val result = block.invoke(scope)
            completer.a(result)
        } catch (e: CancellationException) {
            // Cancel the pending future and drop the completer's references once it is cancelled.
            completer.d = true
            val future = completer.b
            // d is set even if the future is absent or refuses to cancel; the references are
            // dropped only after a successful cancel.
            if (future != null && future.b.cancel(true)) {
                completer.a = null
                completer.b = null
                completer.c = null
            }
        } catch (t: Throwable) {
            // Any other error completes the completer with that failure.
            completer.b(t)
        }
    }
}
