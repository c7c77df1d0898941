package app.ui

import android.util.Log
import androidx.lifecycle.Observer
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import jp.quavalor.popinfo.sdk.Popinfo
import jp.velvoto.android.MyApp

/**
 * A callback whose kind says what it is given and what it does:
 * kind 1 observes a LiveData and hands each value to the target function (FinishRefreshAction);
 * kind 2 observes a LiveData and runs the target function (Unit) -> Unit on each value;
 * kind 5 is told when the push token task of MyApp completes and hands the token to Popinfo.
 */
class ActionCallback(
    @JvmField val kind: Int,
    @JvmField val target: Any,
) : Observer, OnCompleteListener {

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        when (kind) {
            1 -> (target as (Any?) -> Unit).invoke(value)
            2 -> (target as (Unit) -> Unit).invoke(Unit)
            else -> throw IllegalStateException("ActionCallback kind $kind does not observe values")
        }
    }

    override fun onComplete(task: Task) {
        when (kind) {
            5 -> {
                val app = target as MyApp
                if (!task.isSuccessful) {
                    Log.w(TAG, "Fetching the push token failed", task.exception)
                    return
                }
                val token = task.result as String?
                if (token.isNullOrEmpty()) {
                    Log.w(TAG, "The push token is empty")
                    return
                }
                Popinfo.setToken(app, token)
            }
            else -> throw IllegalStateException("ActionCallback kind $kind does not take task results")
        }
    }

    companion object {
        const val TAG = "ActionCallback"
    }
}
