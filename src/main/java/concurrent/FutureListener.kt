/*
 * A single-method interface: given a Completer, it returns a non-null label.
 */
package concurrent

/** Takes the completer of a future being built and returns a label for that future. */
interface FutureListener {
    fun onCompleted(completer: Completer): Any
}
