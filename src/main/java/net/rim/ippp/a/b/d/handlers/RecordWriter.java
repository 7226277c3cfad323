/*
 * Turns a Message2 into an SrpRequestState for ResponseBuilderReader. Ordinary messages carry
 * their encoded bytes as data, while ACKs carry none. ACKs with retry count 32 or 36 are rebuilt
 * with a freshly generated key and that count as the sequence.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.server.core.ids.IdGenerator;
import net.rim.ippp.translation.GmeLayer;
import net.rim.ippp.core.base.gme.messaging.transport.message.AckMessage;
import net.rim.ippp.core.base.gme.messaging.transport.message.Message2;
import net.rim.ippp.srp.SrpRequestState;

public class RecordWriter extends GmeLayer {
	public SrpRequestState record;

	public RecordWriter() throws Throwable {
	}

	@Override
	public void write(Object o) throws IOException {
		this.record = new SrpRequestState();
		Message2 m = (Message2) o;
		// The key comes from the transaction id here, but is replaced for the 32 and 36 ACKs
		// below.
		this.record.setKey(new Integer(m.getTransactionId()));
		String data2 = new String(m.getDestination());

		this.record.setDestination(data2);
		this.record.setActive(m.isUrgent());
		this.record.setText(m.getLabel());

		if (!(m instanceof AckMessage)) {
			this.record.setData(m.encode());
		} else {
			switch (m.getRetryCount()) {
			// for these ACKs a fresh record with a new key is built
			case 32:
			case 36:
				// The fresh record drops the urgent flag and the transaction id.
				// ResponseBuilderReader turns sequence 32 into a state request and 36 into a
				// cancel.
				this.record = new SrpRequestState();
				this.record.setDestination(data2);
				this.record.setText(m.getLabel());
				this.record.setKey(Integer.valueOf(IdGenerator.nextId()));
				this.record.setSequence(m.getRetryCount());
				break;

			default:
				// Other ACKs keep the transaction-id key and have no data set.
				break;
			}
		}
		this.getNext().write(this.record);
		this.record = null;
	}
}
