/*
 * A fun interface, so a lambda taking a Boolean can implement it.
 */
package keyevent

/** Told whether the Dart side handled a key event; handed in by the caller. */
fun interface KeyEventReceiver {
    fun onKeyEventHandled(handled: Boolean)
}
