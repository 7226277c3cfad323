/*
 * Control packet that ControlPacket.createByType builds for subtype 7, so a parsed response never
 * gets past the three-byte control header and getLength reports 0.
 */
package net.rim.ippp.a.b.g.z.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.ippp.session2.log.LogKeys;
import net.rim.ippp.a.b.g.z.envelope.Message;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Control packet of subtype 7, the response to a pager information request.
 * Only the control header is read and written; processing does nothing.
 */
public class ControlPagerInfoResponse extends ControlPacket {

	private String pagerName;
	private String pagerNumber;
	private String pagerStatus;
	private String pagerInfo;
	private String pagerVersion;
	private String pagerSerial;

	public ControlPagerInfoResponse() {
		super();
		this.setSubtype((byte) 7);
	}

	/**
	 * Logs the header fields under shared keys: the datagram id as reference id, the high flag as
	 * more flag, the flags byte as sequence number and the low flag as ack required.
	 */
	public void logAttributes(PaneLogAttribute attribute) {
		attribute.append(LogKeys.type, "ControlPagerInfoResponse");
		attribute.append(LogKeys.referenceId, this.getDatagramId());
		attribute.append(LogKeys.moreFlag, this.getFlagHigh());
		attribute.append(LogKeys.sequenceNumber, this.getFlags());
		attribute.append(LogKeys.ackRequired, this.getFlagLow());
		attribute.append(LogKeys.subtype, this.getSubtype());
	}

	public void process(Message message) {
	}

	public int getLength() {
		return 0;
	}

	public void readBody(InputStream in) throws IOException {
	}

	/**
	 * ControlPacket.writeTo emits three bytes: datagram id 5 with both flag bits clear gives 0x05,
	 * 0x7F from the default flags 127, and 0x07.
	 */
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
	}
}
