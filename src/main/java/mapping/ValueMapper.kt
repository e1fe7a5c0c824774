/*
 * A fun interface, so the tests pass a lambda that returns a MappedResult.
 */
package mapping

/** Maps a value; handed in by the caller. */
fun interface ValueMapper {
    fun map(value: Any?): Any?
}
