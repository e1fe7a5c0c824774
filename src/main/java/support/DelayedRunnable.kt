/*
 * A target that does not match its kind fails the cast. A throwing call or update leaves the
 * completer pending, since the completer is set only afterwards.
 */
package support

import capture.SessionConfigUpdater
import concurrent.Completer
import fetch.FetchTask

/** Kind 15 completes with what the fetch returns; any other kind runs the session update. */
class DelayedRunnable(val target: Any, val kind: Int, val completer: Completer) : Runnable {
    override fun run() {
        if (kind == 15) {
            completer.set((target as FetchTask).source.call())
        } else {
            (target as SessionConfigUpdater).update.run()
            completer.set(null)
        }
    }
}
