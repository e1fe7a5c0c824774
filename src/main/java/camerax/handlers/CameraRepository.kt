/*
 * Holds a lock and a de-init completer that stays null until set.
 */
package camerax.handlers

import concurrent.Completer

class CameraRepository {
    val lock = Any()
    var deinitFuture: Completer? = null
}
