/*
 * A one-method handler that takes a message and answers through a MessageReply.
 */
package channel

import messenger.MessageReply

/** Handles a message from the Dart side and answers it through [MessageReply]. */
interface MethodCallHandler {
    fun handleMessage(message: Any?, reply: MessageReply)
}
