/*
 * A fun interface; the tests pass lambdas that record the reply.
 */
package messenger

/** Sends a reply back to the Dart side; handed in by the message channel. */
fun interface MessageReply {
    fun reply(reply: Any?)
}
