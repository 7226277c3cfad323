/*
 * Type-30 entry taking raw bytes or bytes parsed from comma-separated numeric text; null or empty
 * text leaves no payload, so nothing is written.
 */
package net.rim.protocol.servicebookpusher.packet.sbentry;

/**
 * <p>
 * SBEntry - Service handle (30). byte array.
 */
public class SBHandelKeyDataEntry extends SBEntry {

	byte[] data = null;

	public SBHandelKeyDataEntry(byte[] data) {
		this.data = data;
	}

	public SBHandelKeyDataEntry(String data) throws Throwable {
		if (data != null && !data.equals(""))
			this.data = createByteArray(data);
	}

	protected byte[] getDataAsBytes() {
		return data;
	}

	protected Integer getTypeByte() {
		return new Integer(30);
	}
	
	public String getName()
	{
		return "ServiceHandleKeyData";
	}

}
