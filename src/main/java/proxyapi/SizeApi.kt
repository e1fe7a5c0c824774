/*
 * Wraps an ApiWrapper; kinds 6, 7 and 12 use it in the tests.
 */
package proxyapi

class SizeApi(val wrapper: ApiWrapper)
