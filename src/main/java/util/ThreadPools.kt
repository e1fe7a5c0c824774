/*
 * One cached pool, created when ThreadPools is first used and returned by every defaultExecutor
 * call.
 */
package util

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object ThreadPools {
    private val executor = Executors.newCachedThreadPool()

    /** One shared cached thread pool. */
    fun defaultExecutor(): Executor = executor
}
