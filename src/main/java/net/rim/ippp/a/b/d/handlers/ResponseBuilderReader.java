/*
 * Reads SrpRequestState records, such as those RecordWriter produces, and builds the matching
 * SrpPacket. Destination, active flag and text are always copied. The procedure and fields depend
 * on whether data is present and on the sequence number. Any failure while building becomes an
 * IOException carrying only the cause's toString text.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.ChannelFactory;
import net.rim.ippp.srp.SrpRequestState;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.ippp.server.core.protocol.srp.packet.field.BytesField;
import net.rim.ippp.server.core.protocol.srp.packet.field.IntegerField;
import net.rim.ippp.protocol.packet.SendPacket;
import net.rim.ippp.server.core.protocol.srp.procedure.StateAckPacket;
import net.rim.ippp.protocol.packet.StateCancelPacket;
import net.rim.ippp.protocol.packet.StateRequestPacket;

public class ResponseBuilderReader extends ChannelFactory {
	private SrpRequestState m;

	public ResponseBuilderReader() throws Throwable {
	}

	private SrpPacket buildResponse(SrpRequestState p) throws IOException {
		byte [] p1=p.getData();
		Integer nReqID=p.getKey();
		int retryNum=p.getSequence();
		try {
			SrpPacket srpAckPkt = new SrpPacket();
			srpAckPkt.setDestination(p.getDestination());
			srpAckPkt.setActive(p.isActive());
			srpAckPkt.setText(p.getText());
			// With data, a send procedure carries the key and the data. Without data, sequence 0
			// gives an ack with the key, 32 a request with the destination bytes and the integer
			// 1, and 36 a cancel with the destination bytes.
			if (p1 == null) {
				if (retryNum == 0) {
					srpAckPkt.setProcedure(StateAckPacket.create());
					IntegerField ri = new IntegerField();
					ri.setValue(nReqID.intValue()); // request ID number

					srpAckPkt.addField(ri);
				} else {
					switch(retryNum) {
						case 32:

						srpAckPkt.setProcedure(StateRequestPacket.create());
							
						BytesField bf = new BytesField(srpAckPkt.getDestination().getBytes());
						srpAckPkt.addField(bf);
							
						srpAckPkt.addField(new IntegerField(1));
						break;
						case 36:
	
						srpAckPkt.setProcedure(StateCancelPacket.create());
							
						BytesField bfr = new BytesField(srpAckPkt.getDestination().getBytes());
						srpAckPkt.addField(bfr);
						break;
						default:
						// Any other sequence leaves the packet with no procedure or fields set
						// here.
						break;
					}
				}
			} else {
				srpAckPkt.setProcedure(SendPacket.create());
				IntegerField ri = new IntegerField();
				ri.setValue(nReqID.intValue());
				srpAckPkt.addField(ri);
				BytesField bfr = new BytesField();
				bfr.setValue(p1);
				srpAckPkt.addField(bfr);
			}
			return srpAckPkt;
		} catch (Throwable mq) {
			throw new IOException(mq.toString());
		}
	}

	@Override
	public Object read() throws IOException {
		// The received record stays in the field after the call.
		this.m = (SrpRequestState) this.getSource().receive();
		return this.buildResponse(this.m);
	}
}
