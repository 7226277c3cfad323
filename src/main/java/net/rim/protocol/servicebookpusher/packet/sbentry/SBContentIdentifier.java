/*
 * Type-8 entry whose payload is the text's bytes in the platform default charset with no
 * terminator; null or empty text leaves no payload, so nothing is written.
 */
package net.rim.protocol.servicebookpusher.packet.sbentry;

/**
 * <p>
 * SBEntry - Content identifier (8). String
 */
public class SBContentIdentifier extends SBEntry {

	byte[] data = null;

	public SBContentIdentifier(String identifier) throws Throwable {
		if (identifier != null && !identifier.equals(""))
			data = identifier.getBytes();
	}

	protected byte[] getDataAsBytes() {
		return data;
	}

	protected Integer getTypeByte() {
		return new Integer(8);
	}
	
	public String getName()
	{
		return "ContentId";
	}

}
