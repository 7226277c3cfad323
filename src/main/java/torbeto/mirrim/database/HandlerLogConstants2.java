/*
 * Subclasses the handler logging constants without adding any members.
 */
package torbeto.mirrim.database;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;

public class HandlerLogConstants2 extends HandlerLogConstants 
{ 
}
