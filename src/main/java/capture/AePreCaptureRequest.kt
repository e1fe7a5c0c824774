/*
 * Groups a triggered flag, false until set, with a listener whose completer stays null until
 * setCompleter is called.
 */
package capture

import concurrent.Completer

/** An auto-exposure pre-capture trigger. */
class AePreCaptureRequest(val task: Task, val state: State) {
    class State {
        var triggered = false
    }

    class Task(val listener: Listener)

    class Listener {
        var completer: Completer? = null
            private set

        fun setCompleter(completer: Completer) {
            this.completer = completer
        }
    }
}
