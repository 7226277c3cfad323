/*
 * Supplies a MINA codec factory that decodes with one EventDecoder, built for the given protocol
 * version and returned by every getDecoder call; getEncoder gives no encoder.
 */
package net.rim.ippp.groupwise.codec;

import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class MessageCodecFactory implements ProtocolCodecFactory {

	public EventDecoder decoder;

	public MessageCodecFactory( int protocolVersion ) {
		decoder = new EventDecoder( protocolVersion );
	}

	public ProtocolEncoder getEncoder() {
		return null;
	}

	public ProtocolDecoder getDecoder() {
		return decoder;
	}
}
