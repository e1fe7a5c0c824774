/*
 * Holds one identifier; the tests use it for kind 2 removal replies.
 */
package proxyapi

class ProxyRegistrar(val identifier: Long)
