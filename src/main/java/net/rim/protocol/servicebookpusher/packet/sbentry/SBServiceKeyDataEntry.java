/*
 * Type-20 entry whose payload is parsed from comma-separated numeric text; null or empty text
 * leaves data null, so nothing is written.
 */
package net.rim.protocol.servicebookpusher.packet.sbentry;

/**
 * <p>
 * SBEntry - Service key data (20). byte array.
 */
public class SBServiceKeyDataEntry extends SBEntry {

	byte[] data = null;

	public SBServiceKeyDataEntry(String data) throws Throwable {
		if (data != null && !data.equals(""))
			this.data = createByteArray(data);
	}

	protected byte[] getDataAsBytes() {
		return data;
	}

	protected Integer getTypeByte() {
		return new Integer(20);
	}
	
	public String getName()
	{
		return "ServiceKeyData";
	}

}
