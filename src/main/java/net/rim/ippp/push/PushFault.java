/*
 * PacketIOException subtype that only passes a message to its superclass.
 */
package net.rim.ippp.push;

import net.rim.ippp.internal.proxy.service.iplayer.PacketIOException;

public class PushFault extends PacketIOException {

	public PushFault (String message) {
		super(message);
	}
}
