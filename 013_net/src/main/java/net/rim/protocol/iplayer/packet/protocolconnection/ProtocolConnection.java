/*
 * Base type for one protocol's connection to a peer. Subclasses supply the transport binding,
 * connect and disconnect, the version and channel flag, reading and writing of their data through
 * data streams, and the host and port. The base class itself keeps only a numeric tag, a tag name
 * and a timeout, which callers set and read.
 */
package net.rim.protocol.iplayer.packet.protocolconnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.utility.logging.attribute.PaneLogAttribute;

public abstract class ProtocolConnection
{

	/**
	 * Protected so that subclasses can use it in their version-error messages.
	 */
	protected final String unsupportedVersionMessage = "Protocol version is not supported:";

	private int tag;
	private String tagName;
	/**
	 * Stays 0 until setTimeOut is called.
	 */
	private long timeOut = 0;

	/**
	 * Takes an Object so that each subclass decides which transport it accepts.
	 * PushConnectionThread passes a Socket here.
	 */
	public abstract void bindTo(Object transport) throws IOException;

	public abstract void appendLogAttributes(PaneLogAttribute paneLogAttribute);

	public abstract void connect() throws IOException;

	public abstract void disconnect() throws IOException;

	public abstract int getVersion();

	public abstract boolean isChannel();

	public abstract void writeToStream(DataOutputStream outputStream) throws IOException;

	public abstract void readFromStream(DataInputStream inputStream) throws IOException;

	public abstract DataInputStream getDataInputStream();

	public abstract DataOutputStream getDataOutputStream();

	public abstract void setHostAddress(String inHostAddress);

	public abstract void setPortNumber(int inPortNumber);

	public abstract String getHostAddress();

	public abstract int getPortNumber();

	public int getTag()
	{
		return tag;
	}

	public void setTag(int tag)
	{
		this.tag = tag;
	}

	public String getTagName()
	{
		return tagName;
	}

	public void setTagName(String tagName)
	{
		this.tagName = tagName;
	}

	public long getTimeOut()
	{
		return timeOut;
	}

	public void setTimeOut(long inTimeOut)
	{
		this.timeOut = inTimeOut;
	}
}
