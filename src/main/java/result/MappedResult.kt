/*
 * Holds the single nullable value that EventListener.apply returns.
 */
package result

class MappedResult(val value: Any?)
