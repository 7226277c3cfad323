/*
 * Declares an empty package-private class with no members and no behavior.
 */
package net.rim.protocol.im.connection;

class DeviceInitiatedConnection$1
{
   
}
