/*
 * Type-1 entry storing a zero-terminated string, or raw bytes passed as they are; null or empty
 * text leaves no payload.
 */
package net.rim.protocol.servicebookpusher.packet.sbentry;

/**
 * <p>
 * SBEntry - Service name (1). ASCIIZ.
 */
public class SBServiceNameEntry extends SBEntry {

	byte[] data = null;

	public SBServiceNameEntry(byte[] data) {
		this.data = data;
	}

	public SBServiceNameEntry(String data) throws Throwable {
		if (data != null && !data.equals("")) {
			byte[] aux = data.getBytes();
			
			// One extra byte holds the zero terminator, so "ab" becomes 61 62 00.
			this.data = new byte[aux.length + 1];
			
			System.arraycopy(aux, 0, this.data, 0, aux.length);
			
			this.data[aux.length] = 0;
		}
	}

	protected byte[] getDataAsBytes() {
		return data;
	}

	protected Integer getTypeByte() {
		return new Integer(1);
	}
	
	public String getName()
	{
		return "ServiceName";
	}

}
