/*
 * Declares a PKCS10 subtype of HandlerLogBase that adds nothing.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogBase;

public class Pkcs10LogBase extends HandlerLogBase
{
}
