/*
 * A CompletableFuture of Any? that set completes; a second set is ignored.
 */
package concurrent

import java.util.concurrent.CompletableFuture

class Completer : CompletableFuture<Any?>() {
    fun set(value: Any?) {
        complete(value)
    }
}
