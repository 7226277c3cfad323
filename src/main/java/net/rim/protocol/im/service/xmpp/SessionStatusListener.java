/*
 * IMServerListener subclass that adds no behaviour. Its constructor passes the packet id, service
 * name and packet processor straight to the superclass.
 */
package net.rim.protocol.im.service.xmpp;

import net.rim.protocol.im.service.IMServerListener;
import net.rim.protocol.im.thread.IMPacketProcessor;

public class SessionStatusListener extends IMServerListener {

	public SessionStatusListener(String packetId, String serviceName, IMPacketProcessor packetProcessor) {
		super(packetId, serviceName, packetProcessor);
	}
	

}
