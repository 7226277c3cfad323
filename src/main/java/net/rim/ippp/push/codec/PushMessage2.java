/*
 * Holds a push message made of a type byte, a target, a content type and a connection-context
 * body, and converts it to and from a data stream. readFrom and writeTo use the same order: one
 * byte, two modified-UTF strings, then the body as PayloadReader reads it and ConnectionContext
 * writes it. The byte-array constructor wraps the bytes in a stream and reads one message from the
 * start.
 */
package net.rim.ippp.push.codec;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.ippp.server.core.proxy.service.protocol.context.ConnectionContext;
import net.rim.ippp.server.core.proxy.service.protocol.context.PayloadReader;

public class PushMessage2 {
	private byte type;
	private String target; 
	private String contentType;
	private ConnectionContext body;
	
	public PushMessage2() {
	}
	
	public PushMessage2(byte[] dataBytes) throws IOException {
		DataInputStream d = new DataInputStream(new ByteArrayInputStream(dataBytes));
		readFrom(d);
	}
	
	public PushMessage2(DataInputStream d) throws IOException {
		readFrom(d);
	}
	
	public String getTarget() {
		return target;
	}
	
	public String getContentType() {
		return contentType;
	}
	
	public ConnectionContext getBody() {
		return body;
	}
	
	public byte getType() {
		return type;
	}
	
	public void readFrom(DataInputStream d) throws IOException {	
		type = d.readByte();
		
		target = d.readUTF();		
		contentType = d.readUTF();	
		body = PayloadReader.read(d);
	}

	
	public void setTarget(String target) {
		this.target = target;
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public void setBody(ConnectionContext b) {
		body = b;
	}
	
	
	public void setType(byte b) {
		type = b;
	}
	
	public void writeTo(DataOutputStream d) throws IOException {
		d.writeByte(type);				
		// writeUTF throws NullPointerException on a null string, so target and content type must
		// both be set before writing.
		d.writeUTF(target);		
		d.writeUTF(contentType);
		body.writeTo(d);
	}
}
