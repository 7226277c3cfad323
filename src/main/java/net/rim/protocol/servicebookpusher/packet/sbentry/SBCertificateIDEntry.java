/*
 * Type-15 entry whose payload is parsed from comma-separated numeric text; null or empty text
 * leaves data null, so nothing is written.
 */
package net.rim.protocol.servicebookpusher.packet.sbentry;

/**
 * <p>
 * SBEntry - Certificate id (15).
 */
public class SBCertificateIDEntry extends SBEntry {

	byte[] data = null;

	public SBCertificateIDEntry(String setting) throws Throwable {
		if (setting != null && !setting.equals(""))
			data = createByteArray(setting);
	}

	protected byte[] getDataAsBytes() {
		return data;
	}

	protected Integer getTypeByte() {
		return new Integer(15);
	}
	
	public String getName()
	{
		return "CertificateId";
	}

}
