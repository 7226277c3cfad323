/*
 * Declares an empty package-private class with no members, visible only within this package.
 */
package net.rim.protocol.im.connection;

class UnusedConnectionStub {
}
