/*
 * Wraps a CameraControlApi; kind 4 registers one in the tests.
 */
package proxyapi

class CaptureCallbackHandler(val api: CameraControlApi)
