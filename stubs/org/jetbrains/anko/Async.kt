// Stands in for the async helpers of Anko (org.jetbrains.anko:anko-commons, not served): doAsync,
// AnkoAsyncContext and uiThread, with the members that this app calls.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.Future

/**
 * The receiver of a [doAsync] task. It holds its receiver weakly, so a running task does not keep
 * an activity alive.
 */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/**
 * Runs [f] with the receiver on the main thread: at once when already there, else posted to it.
 * Returns false, running nothing, when the receiver is gone.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(receiver)
    } else {
        Handler(Looper.getMainLooper()).post { f(receiver) }
    }
    return true
}

/**
 * Runs [task] on a background thread. A throwable from the task goes to [exceptionHandler] when
 * there is one, else to the log; it never ends the process.
 */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.submit {
        try {
            context.task()
        } catch (throwable: Throwable) {
            if (exceptionHandler != null) {
                exceptionHandler(throwable)
            } else {
                Log.e("doAsync", "Background task failed", throwable)
            }
        }
    }
}
