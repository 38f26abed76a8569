// Stands in for the background thread pool of Anko's async helpers (org.jetbrains.anko:anko-commons,
// not served): org.jetbrains.anko.doAsync runs its tasks here.
package org.jetbrains.anko

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Runs tasks on a cached pool of daemon threads, so a pending task never keeps the process alive.
 * Each task goes in as a [DelegatingCallable].
 */
object BackgroundExecutor {
    private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable).apply { isDaemon = true }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> submit(task: () -> T): Future<T> = executor.submit(DelegatingCallable(task)) as Future<T>
}
