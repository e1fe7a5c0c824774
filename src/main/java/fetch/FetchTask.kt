/*
 * Wraps a Callable; DelayedRunnable with kind 15 completes with its result.
 */
package fetch

import java.util.concurrent.Callable

class FetchTask(val source: Callable<Any?>)
