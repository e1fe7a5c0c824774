/*
 * Wraps an ApiWrapper; kinds 3, 4 and 5 use it in the tests.
 */
package proxyapi

class CameraControlApi(val wrapper: ApiWrapper)
