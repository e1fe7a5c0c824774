/*
 * Wraps a CameraControlApi; kind 3 registers one in the tests.
 */
package proxyapi

class ProxyCallbackFactory(val api: CameraControlApi)
