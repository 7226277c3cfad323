/*
 * Maps an SrpPacket onto a RawFrame by procedure code and forwards it. Any failure is wrapped in
 * an IOException carrying the cause's text.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.GmeLayer;
import net.rim.ippp.messaging.packet.RawFrame;
import net.rim.protocol.srp.packet.SrpPacket;

public class ResponseWriter extends GmeLayer {
	private RawFrame m;

	public ResponseWriter() throws Throwable {

	}

	@Override
	public void write(Object o) throws IOException {
		try {
			SrpPacket masks = (SrpPacket) o;

			this.m = new RawFrame();
			
			// Codes 5 and 8 take the payload from field 2. Codes 9 and 25 set the frame type and
			// take field 1 when any field exists. Every other code forwards a frame carrying only
			// the id.
			if (masks.getProcedure().getCode()!=5 
					&& masks.getProcedure().getCode()!=8) {
			if(masks.getProcedure().getCode()==9 || masks.getProcedure().getCode()==25) {
				this.m.setType(masks.getProcedure().getCode());	
				if(masks.getFieldCount()!=0) {
					this.m.setPayload(masks.getField(1).getValue());
				}
			}
			} else {
				this.m.setPayload(masks.getField(2).getValue());
			}
			
			this.m.setId(masks.getId());
			this.getNext().write(this.m);
			this.m = null;
		} catch (Throwable mq) {
			throw new IOException(mq.toString());
		}
	}
}
