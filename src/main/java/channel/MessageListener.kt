/*
 * A one-method callback for a reply message, which may be null.
 */
package channel

/** Receives a reply that the Dart side sent back. */
interface MessageListener {
    fun onMessage(message: Any?)
}
