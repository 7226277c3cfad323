/*
 * Type-6 entry whose payload is the text's default-charset bytes with no terminator; null or empty
 * text leaves no payload, so nothing is written.
 */
package net.rim.protocol.servicebookpusher.packet.sbentry;

/**
 * <p>
 * SBEntry - Service UID (6). String
 */
public class SBUidEntry extends SBEntry {

	byte[] data = null;

	public SBUidEntry(String uid) throws Throwable {
		if (uid != null && !uid.equals(""))
		data = uid.getBytes();
	}

	protected byte[] getDataAsBytes() {
		return data;
	}

	protected Integer getTypeByte() {
		return new Integer(6);
	}
	
	public String getName()
	{
		return "ServiceUID";
	}
}
