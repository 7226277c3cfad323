/*
 * Decoder for the XMPP socket that turns no input into packets: decode returns null for every
 * buffer.
 */
package net.rim.ippp.proxy.components.protocols.im.jabber.session.xmppproxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import net.rim.ippp.a.b.v.V.W.nio.Decoder;

public class XmppDecoder implements Decoder {

	private ByteArrayOutputStream buffer = null;
	
	/**
	 * Incoming data is not decoded into packets.
	 */
	public Object decode(ByteBuffer data) throws IOException { 
		return null;
	}
};
