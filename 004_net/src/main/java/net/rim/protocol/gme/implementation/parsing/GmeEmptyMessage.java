/*
 * A GmeMessage with no payload: its message-specific parse step reads no bytes and execute does
 * nothing.
 */
package net.rim.protocol.gme.implementation.parsing;

import java.io.DataInputStream;
import java.io.IOException;

public class GmeEmptyMessage extends GmeMessage {
   protected void parseMessageDependantData(DataInputStream stream) throws IOException, GmeDeliveryException {
   }

   public void execute() throws Throwable {
   }
}
