/*
 * Service record of type 40 named "ServiceHRT" whose payload is either raw bytes or a status
 * string's bytes in the platform default charset.
 */
package torbeto.mirrim.database;

public class HrtService extends KeyDataBase {
	byte[] payload;

	public HrtService(byte[] aPayload) {
		this.payload = aPayload;
	}

	public HrtService(String aStatusMessage) throws Throwable {
		// A null or empty message leaves payload null.
		if ((aStatusMessage == null) || (aStatusMessage.equals("")))
			return;
		this.payload = aStatusMessage.getBytes();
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

	protected Integer getServiceType() {
		try {
			// Each call returns a new Integer.
			return new Integer(40);
		} catch (IndexOutOfBoundsException ex) {
			throw ex;
		} catch (IllegalArgumentException ex) {
			throw ex;
		}
	}

	public String getServiceName() {
		try {
			return "ServiceHRT";
		} catch (IllegalArgumentException ex) {
			throw ex;
		} catch (NullPointerException ex) {
			throw ex;
		}
	}
}
