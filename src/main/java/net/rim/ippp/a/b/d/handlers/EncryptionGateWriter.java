/*
 * Converts a GmePacket into a MessageRecord and forwards it. When the feature flag is on and the
 * packet is not marked delivered, it logs the packet at level 2 and drops it instead.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.application.ipproxyservice.Features;
import net.rim.ippp.translation.GmeLayer;
import net.rim.ippp.server.core.protocol.gme.GmePacket;
import net.rim.ippp.server.core.protocol.message.MessageRecord;
import net.rim.ippp.proxy.logging.ProxyLog;

public class EncryptionGateWriter extends GmeLayer {
	public EncryptionGateWriter() throws Throwable {
	}
	/**
	 * Read once when the class loads. Being public static, it is shared by every instance and can
	 * be changed at run time.
	 */
	public static boolean encryptionRequired = (Features.hasFeature("bbime"));

	@Override
	public void write(Object o) throws IOException {
		GmePacket gme = (GmePacket) o;

		// Equivalent to !encryptionRequired || gme.isDelivered(), so with the flag off every
		// packet passes.
		if (!encryptionRequired || (encryptionRequired && gme.isDelivered())) {
			MessageRecord msg = new MessageRecord();
			msg.setIv(gme.getIv());
			// The payload is decoded with the platform default charset.
			String data2 = new String(gme.getPayload());
			msg.setAddress(gme.getAddress());
			msg.setText(data2);
			msg.setName(gme.getName());
			msg.setDelivered(gme.isDelivered());
			this.getNext().write(msg);
		} else {
			ProxyLog.log(2, "Unencrypted packet dropped: " + new String(gme.getPayload()) + " " + gme.getAddress());
		}
	}
}
