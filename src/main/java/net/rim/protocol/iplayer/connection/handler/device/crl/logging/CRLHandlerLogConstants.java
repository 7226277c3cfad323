/*
 * Exposes the inherited handler log constants under a CRL type, adding no members.
 */
package net.rim.protocol.iplayer.connection.handler.device.crl.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;

public class CRLHandlerLogConstants extends HandlerLogConstants {

}
