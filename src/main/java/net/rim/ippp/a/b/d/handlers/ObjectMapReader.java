/*
 * Receives a MessageRecord and decodes its text into an IMPacket2. It copies the user name, alt
 * text, session id and transaction id onto the packet before disposing the record.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.ChannelFactory;
import net.rim.ippp.messaging.protocol.IMPacket2;
import net.rim.ippp.server.core.protocol.message.MessageRecord;

// starts with a MessageRecord, returns a packet with UserName, SessionID TxID set

public class ObjectMapReader extends ChannelFactory {
	private MessageRecord m;

	@Override
	public Object read() throws IOException {
		this.m = (MessageRecord) this.getSource().receive();
		IMPacket2 p = IMPacket2.fromBytes(this.m.getText());
		p.setUserName(this.m.getUserName());
		p.fromTextAlt(this.m.getAltText());
		p.setSessionId(this.m.getSessionId());
		p.setTransactionId(this.m.getTransactionId());
		// The record is disposed only after every field has been copied, and the field is then
		// cleared.
		this.m.dispose();
		this.m = null;
		return p;
	}
}
