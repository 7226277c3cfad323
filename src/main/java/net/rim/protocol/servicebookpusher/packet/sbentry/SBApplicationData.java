/*
 * Holds a type-9 service book entry whose payload is either a raw byte array or bytes parsed from
 * a comma-separated list of numbers.
 */
package net.rim.protocol.servicebookpusher.packet.sbentry;

/**
 * <p>
 * SBEntry - ApplicationData entry (9). byte array with application data
 */
public class SBApplicationData extends SBEntry {

	byte[] data = null;

	public SBApplicationData(byte[] data) {
		this.data = data;
	}

	/**
	 * Null or empty text leaves data null, so writeToStream writes nothing for this entry.
	 */
	public SBApplicationData(String data) throws Throwable {
		if (data != null && !data.equals(""))
			this.data = createByteArray(data);
	}

	protected byte[] getDataAsBytes() {
		return data;
	}

	protected Integer getTypeByte() {
		return new Integer(9);
	}

	public String getName() {
		return "ApplicationData";
	}

}
