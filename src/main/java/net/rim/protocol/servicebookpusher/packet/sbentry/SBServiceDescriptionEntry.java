/*
 * Type-50 entry that inherits the service name encoding, so string input becomes its
 * default-charset bytes followed by a zero terminator.
 */
package net.rim.protocol.servicebookpusher.packet.sbentry;

/**
 * <p>
 * SBEntry - Service description (50). May have same format as service name,
 * which is just ASCIIZ (see there)
 */
/** Same as service name, but name byte is different */
public class SBServiceDescriptionEntry extends SBServiceNameEntry {

	public SBServiceDescriptionEntry(byte[] data) {
		super(data);
	}

	public SBServiceDescriptionEntry(String data) throws Throwable {
		super(data);
	}

	protected Integer getTypeByte() {
		return new Integer(50);
	}

	public String getName() {
		return "ServiceDescription";
	}

}
