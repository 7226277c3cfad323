/*
 * Holds the name hash, key hash, serial number and status code of one response entry, together
 * with the OcspResponse that owns it; the constructor sets all of them.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

class ResponseEntry {

	public byte[] nameHash;

	public byte[] keyHash;

	public byte[] serialNumber;

	public int certStatus;

	final OcspResponse owner;

	/**
	 * Constructor
	 * 
	 * @param owner
	 * @param nameHash
	 * @param keyHash
	 * @param serialNumber
	 * @param certStatus
	 */
	public ResponseEntry(OcspResponse owner, byte[] nameHash, byte[] keyHash,
			byte[] serialNumber, int certStatus) {
		this.owner = owner;
		this.nameHash = nameHash;
		this.keyHash = keyHash;
		this.serialNumber = serialNumber;
		this.certStatus = certStatus;
	}

}
