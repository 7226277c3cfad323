/*
 * Service record of type 3, kind "LoadSharing", holding a payload and an optional flag byte; the
 * payload is given as raw bytes or parsed from text into a single byte.
 */
package torbeto.mirrim.database;

public class LoadSharingService extends ByteKeyDataBase {
	byte[] payload;
	Byte flagByte;

	public LoadSharingService(byte[] aPayload) {
		this.payload = aPayload;
	}

	public LoadSharingService(String aLoadPercentages) {
		// Null or empty text leaves payload null.
		if ((aLoadPercentages == null) || (aLoadPercentages.equals("")))
			return;
		this.payload = new byte[1];
		// Byte.decode accepts decimal, 0x or # hex and leading-zero octal within -128..127: "0x1F"
		// gives 31, while "200" throws NumberFormatException.
		this.payload[0] = Byte.decode(aLoadPercentages).byteValue();
	}
	protected byte[] getPayload() {
		try {
			return this.payload;
		} catch (IllegalArgumentException ex) {
			throw ex;
		} catch (NullPointerException ex) {
			throw ex;
		}
	}
	/**
	 * Null until setFlagByte is called.
	 */
	protected Byte getFlagByte() {
		try {
			return this.flagByte;
		} catch (IllegalArgumentException ex) {
			throw ex;
		} catch (NullPointerException ex) {
			throw ex;
		}
	}
	protected Integer getServiceType() {
		try {
			return new Integer(3);
		} catch (IndexOutOfBoundsException ex) {
			throw ex;
		} catch (IllegalArgumentException ex) {
			throw ex;
		}
	}

	protected void setFlagByte(Byte flagByte) {
		try {
			this.flagByte = flagByte;
		} catch (NullPointerException ex) {
			throw ex;
		} catch (IndexOutOfBoundsException ex) {
			throw ex;
		}
	}

	public String getServiceKind() {
		try {
			return "LoadSharing";
		} catch (IllegalArgumentException ex) {
			throw ex;
		} catch (NullPointerException ex) {
			throw ex;
		}
	}
}
