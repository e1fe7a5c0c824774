/*
 * Pairs an update Runnable with an Executor; DelayedRunnable runs the update.
 */
package capture

import java.util.concurrent.Executor

class SessionConfigUpdater(val executor: Executor, val update: Runnable)
