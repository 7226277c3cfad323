/*
 * Receives a StatusRecord and splits its payload into a linked chain of MdpPackets. Each packet
 * uses the record's command, the server point and two routing points read from the registry
 * properties. Every packet gets a four-byte zero device id and the pin as a four-byte integer.
 * Non-IO failures are rethrown as IOException.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Properties;

import net.rim.ippp.server.core.common.codec.PinCodec;
import net.rim.ippp.translation.ChannelFactory;
import net.rim.ippp.server.core.layer.resources.MessageBundle;
import net.rim.ippp.server.core.protocol.mdp.MdpRegistry;
import net.rim.ippp.server.core.protocol.mdp.StatusRecord;
import net.rim.ippp.server.core.protocol.mdp.packet.MdpPacket;

public class RoutingPacketReader extends ChannelFactory {
	private StatusRecord m;

	public RoutingPacketReader() throws Throwable {
	}

	@Override
	public Object read() throws IOException {
		try {
			Properties p=MdpRegistry.getInstance().getProperties();

			this.m = (StatusRecord) this.getSource().receive();

			// look up the routing points configured for this channel

			short sPoint = Short.parseShort(p.getProperty("MDP.associate.routing.point.symbole." + this.getName()));
			// Both lookups use Short.parseShort, so a missing property or a value outside
			// -32768..32767 throws NumberFormatException. The outer handler turns that into an
			// IOException.
			short devPoint=Short.parseShort(p.getProperty("MDP.map.source.routing.point.value." + sPoint));

			// split the payload into a chain of MdpPackets, each carrying the device id and pin

			ByteArrayInputStream m1 = new ByteArrayInputStream(this.m.getPayload());
			// The loop below relies on each constructor consuming bytes from m1, and stops once
			// none remain.
			MdpPacket mps = new MdpPacket(this.m.getCommand().intValue(), MdpRegistry.getServerPoint(), sPoint, devPoint, m1);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			d.writeInt(0x00000000);
			d.flush();
			mps.setDeviceId(b.toByteArray());
			// Reset so the pin is encoded as a fresh four bytes; for example, pin value 258
			// becomes {0,0,1,2}.
			b.reset();
			try {
			    d.writeInt(PinCodec.parse(this.m.getPin()));
			} catch (NumberFormatException ne) {
				// The localized message replaces the parse error, and the outer handler then wraps
				// it in an IOException.
				throw new NumberFormatException(MessageBundle.getString("MDP_LAYER_PIN"));
			}
			d.flush();
			mps.setPin(b.toByteArray());
			MdpPacket mPoint = mps;
			while (m1.available() > 0) {
				MdpPacket mpsNext = new MdpPacket(this.m.getCommand().intValue(), MdpRegistry.getServerPoint(), sPoint, devPoint, m1);
				mpsNext.setDeviceId(mps.getDeviceId()); // copy device id
				mpsNext.setPin(mps.getPin()); // copy pin
				mPoint.setNext(mpsNext);
				mPoint = mpsNext;
			}
			return mps;  // return the head of the chain
		} catch (InterruptedIOException ie) {
			throw ie;
		} catch (IOException ie) {
			throw ie;
		} catch (Throwable mq) {
			throw new IOException(mq.toString());
		}
	}

}
