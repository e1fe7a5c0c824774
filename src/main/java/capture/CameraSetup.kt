/*
 * A class with no state, passed to CameraCallbackHandler's secondary constructor.
 */
package capture

class CameraSetup
