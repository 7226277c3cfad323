/*
 * Type-12 entry whose payload is parsed from comma-separated numeric text; null or empty text
 * leaves data null, so nothing is written.
 */
package net.rim.protocol.servicebookpusher.packet.sbentry;

/**
 * <p>
 * SBEntry - CA realm (12).
 */
public class SBCARealmEntry extends SBEntry {

	byte[] data = null;

	public SBCARealmEntry(String realm) throws Throwable {
		if (realm != null && !realm.equals(""))
			data = createByteArray(realm);
	}

	protected byte[] getDataAsBytes() {
		return data;
	}

	protected Integer getTypeByte() {
		return new Integer(12);
	}
	
	public String getName()
	{
		return "CARealm";
	}

}
