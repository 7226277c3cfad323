package net.rim.ippp.a.b.d.handlers;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.rim.ippp.translation.GmeLayer;
import net.rim.ippp.messaging.packet.RawFrame;
import net.rim.ippp.server.core.protocol.mdp.packet.MdpPacket;

// convert a MdpPacket to a RawFrame carrying the numeric device id as text

public class NumericIdWriter extends GmeLayer {
	private RawFrame frame;
	public NumericIdWriter() throws Throwable {
	}

	@Override
	public void write(Object o) throws IOException {
		this.frame = new RawFrame();
		MdpPacket mps = (MdpPacket) o;
		this.frame.setPayload(mps.getPayload());
		ByteArrayInputStream bais = new ByteArrayInputStream(mps.getDeviceId());
		DataInputStream dis = new DataInputStream(bais);
		// Only the first four bytes of the device id are read, big-endian; a shorter array throws
		// EOFException.
		int DID = dis.readInt();
		String sDID;
		// ids in this range are written in decimal, all others in hex
		if (DID >= 100000 && DID <= 16777216) {
			// For example 123456 stays "123456", while 99999 becomes "1869f", 16777217 becomes
			// "1000001" and -1 becomes "ffffffff".
			sDID=String.valueOf(DID);
		} else {
			sDID=Integer.toHexString(DID);
		}
		this.frame.setDeviceId(sDID.getBytes());
		this.getNext().write(this.frame);
		this.frame = null;
	}
}
