/*
 * Reads an MpakFrame from the upstream pipe and returns a DataPacket built from its footer. The
 * sender id is fixed, the receiver id comes from the frame payload, and the length field is
 * computed from the current time.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mpaklayer.packet.DataPacket;
import net.rim.protocol.mpaklayer.address.ThreeByteId;
import net.rim.service.ServiceToServiceFilterInputStream;

public class MpakInputFilter extends ServiceToServiceFilterInputStream {

    @Override
    public Object readPacket() throws IOException {
	net.rim.protocol.mpaklayer.MpakFrame mp = (net.rim.protocol.mpaklayer.MpakFrame) getServiceToServicePipedInputStream()
		.readObject();
	DataPacket dp = new DataPacket(mp.getFooter());
	ThreeByteId tbiSender = new ThreeByteId(new Integer(123456));

	// the receiver address is the three bytes after the first payload byte
	byte[] b = new byte[3];
	byte[] payload = mp.getPayload();
	// The payload needs at least four bytes, or the loop throws ArrayIndexOutOfBoundsException.
	// For example, payload {9,1,2,3} gives receiver bytes {1,2,3}.
	for (int i = 0; i < 3; ++i) {
	    b[i] = payload[i + 1];
	}

	ThreeByteId tbiReceiver = new ThreeByteId(b);
	dp.setSender(tbiSender);
	dp.setReceiver(tbiReceiver);
	// Whole minutes since the epoch, minus a fixed constant, then narrowed to int by intValue()
	// before it is wrapped in a Uint24.
	long length = System.currentTimeMillis() / 1000L / 60L - 7890060L;
	dp.setLength(new net.rim.protocol.mpaklayer.packet.fields.numeric.Uint24(new Long(
		length).intValue()));
	return dp;
    }
}
