/*
 * Wraps the lower-layer links in DeliveryHandlers, one for the key "ETP" and one default, and
 * sends each datagram to one of them based on its destination.
 */
package net.rim.ippp.messaging.transport;

import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.ippp.server.core.messaging.packet.transport.message.GmeDatagram;
import net.rim.ippp.core.base.gme.messaging.transport.message.MessageConstants;
import net.rim.ippp.translation.ByteStream;

public class PacketRouter implements MessageConstants {

	private DeliveryHandler def = null;
	private DeliveryHandler etp = null;

	public PacketRouter(Hashtable downs) {

		Enumeration keys = downs.keys();
		while(keys.hasMoreElements()) {

			Object key = keys.nextElement();
			ByteStream link = (ByteStream) downs.get(key);
			if(key.equals("ETP")) {

				etp = new DeliveryHandler(link);
			}
			else {

				// Every key other than "ETP" assigns def again, so with several such links the
				// last one the Hashtable enumerates is kept.
				def = new DeliveryHandler(link);
			}
		}

	}

	// Destinations containing '@' go to the ETP link when there is one
	public void route(GmeDatagram dgm) throws Throwable {

		// For example, "user@host" goes to etp if an ETP link exists, while "host", or any
		// destination when etp is null, goes to def.
		if(new String(dgm.getDestination()).indexOf('@') != -1 && etp != null) {

			etp.deliver(dgm);
		}
		else {

			def.deliver(dgm);
		}

	}

}
