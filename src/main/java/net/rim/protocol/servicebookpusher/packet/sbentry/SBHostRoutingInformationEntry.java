/*
 * Type-40 entry taking raw bytes or the default-charset bytes of a string as they are, not parsed
 * as numbers; empty text leaves no payload.
 */
package net.rim.protocol.servicebookpusher.packet.sbentry;

/**
 * <p>
 * SBEntry - Host routing information (40). optimized host routing information
 */
public class SBHostRoutingInformationEntry extends SBEntry {

	byte[] data = null;

	public SBHostRoutingInformationEntry(byte[] data) {
		this.data = data;
	}

	public SBHostRoutingInformationEntry(String data) throws Throwable {
		if (data != null && !data.equals(""))
			this.data = data.getBytes();
	}

	protected byte[] getDataAsBytes() {
		return data;
	}

	protected Integer getTypeByte() {
		return new Integer(40);
	}
	
	public String getName()
	{
		return "ServiceHRT";
	}

}
