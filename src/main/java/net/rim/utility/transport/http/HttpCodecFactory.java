/*
 * Supplies only a decoder, one instance per factory returned on every call together with its
 * partial-response state; getEncoder returns null.
 */
package net.rim.utility.transport.http;

import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class HttpCodecFactory implements ProtocolCodecFactory {
	
	private final HttpResponseDecoder decoder;
	
	public HttpCodecFactory() {
		this.decoder = new HttpResponseDecoder();
	}

	public ProtocolEncoder getEncoder() {
		return null;
	}

	public ProtocolDecoder getDecoder() {
		return decoder;
	}

}
