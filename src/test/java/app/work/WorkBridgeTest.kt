/*
 * Checks the bridges between coroutines and WorkManager futures: a CoroutineWorker's startWork
 * future carries what doWork returns or throws, and FutureBridgeCoroutine turns a
 * CancellationException from its block into a cancelled future. ContentUriTrigger is checked to
 * compare by URI and flag. OutcomeWorker lets each test pick doWork's outcome as a lambda.
 */
package app.work

import android.net.Uri
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import testsupport.AppTestBase

class WorkBridgeTest : AppTestBase() {
    /**
     * WorkerParameters with empty input and an executor that runs each task on the calling thread.
     */
    class OutcomeWorker(private val outcome: () -> ListenableWorker.Result) :
        CoroutineWorker(app(), WorkerParameters(Data.EMPTY, Runnable::run)) {
        override suspend fun doWork(): ListenableWorker.Result = outcome()
    }

    @Test
    fun startWorkCompletesWithDoWorkResultOrItsFailure() {
        val success = ListenableWorker.Result.Success()
        assertSame(success, OutcomeWorker { success }.startWork().get(5, TimeUnit.SECONDS))

        val boom = IllegalArgumentException("boom")
        // A throw from doWork fails the future, so get raises ExecutionException with that same
        // exception as its cause.
        val failed = assertThrows(ExecutionException::class.java) {
            OutcomeWorker { throw boom }.startWork().get(5, TimeUnit.SECONDS)
        }
        assertSame(boom, failed.cause)
    }

    @Test
    fun cancelledBlockCancelsFutureAndDropsReferencesOnlyWhenCancelSucceeds() {
        val completer = CallbackToFutureAdapter.Completer()
        val future = completer.future
        runBlocking { FutureBridgeCoroutine({ throw CancellationException("stop") }, completer).invokeSuspend(this) }
        assertTrue(completer.attemptedSetting && future.isCancelled)
        // Because the cancel succeeded, the completer has dropped its tag, future and cancellation
        // future.
        assertNull(completer.tag)
        assertNull(completer.future)
        assertNull(completer.cancellationFuture)

        val done = CallbackToFutureAdapter.Completer()
        // The future is completed first, so the later cancel cannot take effect; the completer
        // keeps its references and the earlier value stays.
        done.future.delegate.complete("already")
        runBlocking { FutureBridgeCoroutine({ throw CancellationException("late") }, done).invokeSuspend(this) }
        assertTrue(done.attemptedSetting)
        assertNotNull(done.future)
        assertNotNull(done.cancellationFuture)
        assertEquals("already", done.future.get())
    }

    @Test
    fun stubCoroutineThrowsAndTriggersCompareUriAndDescendantsFlag() {
        assertThrows(IllegalStateException::class.java) {
            // Running the stub coroutine's body throws IllegalStateException.
            runBlocking { WorkerStubCoroutine(OutcomeWorker { ListenableWorker.Result.Success() }).invokeSuspend() }
        }
        val photos = Uri.parse("content://media/external/images")
        val trigger = ContentUriTrigger(photos, true)
        // Separately parsed equal URIs with equal flags give equal triggers and equal hash codes;
        // a different flag or URI gives an unequal trigger.
        assertEquals(trigger, ContentUriTrigger(Uri.parse("content://media/external/images"), true))
        assertEquals(trigger.hashCode(), ContentUriTrigger(Uri.parse("content://media/external/images"), true).hashCode())
        assertNotEquals(trigger, ContentUriTrigger(photos, false))
        assertNotEquals(trigger, ContentUriTrigger(Uri.parse("content://media/external/video"), true))
    }
}
