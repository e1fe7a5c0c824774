/*
 * Wraps a controller whose post-capture Runnable kind 28 runs in the tests.
 */
package capture

class StillCaptureHandler(val controller: Controller) {
    class Controller(val postCaptureAction: Runnable)
}
