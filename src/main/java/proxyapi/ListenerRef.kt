/*
 * A class with no members; the tests check only its identity.
 */
package proxyapi

class ListenerRef
