package net.rim.ippp.ocsp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.ippp.proxy.service.handler.core.security.certificate.status.ocsp.transport.Asn1Reader;
import net.rim.ippp.proxy.service.handler.core.security.certificate.status.ocsp.transport.DecodingException;
import net.rim.ippp.proxy.service.handler.core.security.certificate.status.ocsp.transport.ObjectIds;

/**
 * Represents a single OCSP response.
 */
public class OcspResponse {
	private int status;

	private byte[] responderName;

	private byte[] issuerNameHash;

	private byte[] issuerKeyHash;

	private byte[] nonce;
	
	private int version;
	private byte[] producedAt;

	private Vector responseInfos = new Vector();

	private static final int INITIAL_STATE = 0;

	private static final int INITIAL_COUNT = 0;

	private static final int INITIAL_OFFSET = 0;

	private static final int INITIAL_LIMIT = 0;

	// versions
	public static final int VERSION_1 = 1;

	public static final int VERSION_2 = 2;

	// Cert status values
	public static final int CERT_STATUS_GOOD = 0;
	public static final int CERT_STATUS_REVOKED = 1;
	public static final int CERT_STATUS_UNKNOWN = 2;

	public static final int CERT_STATUS_NONE = 3;

	public static final int REVOKE_REASON_A = 5;

	public static final int REVOKE_REASON_B = 6;

	public static final int REVOKE_REASON_C = 7;

	public static final int NO_REASON = -1;

	public static final int REASON_NONE = 0;

	public static final int REASON_KEY_COMPROMISE = 1;

	public static final int REASON_CA_COMPROMISE = 2;

	// subclass for storing info about an individual certificate
	// declared here for access only from OcspResponse.findStatus()
	private class ResponseCertInfo {
		public byte[] hashedName;

		public byte[] hashedKey;

		public byte[] serial;

		public int certStatus; // one of CERT_STATUS_GOOD, etc

		public ResponseCertInfo(byte[] hashedName, byte[] hashedKey,
				byte[] serial, int certStatus) {
			this.hashedName = hashedName;
			this.hashedKey = hashedKey;
			this.serial = serial;
			this.certStatus = certStatus;
		}
	}

	/*
	 * This Constructor parses a single OCSP response.
	 * 
	 * @param inStream OCSP response in binary format.
	 * 
	 * @throws IOException if reading the response fails.
	 */
	public OcspResponse(InputStream inStream) throws IOException,
			DecodingException, MalformedResponseException {
		status = 0;
		responderName = null;
		issuerNameHash = null;
		issuerKeyHash = null;
		nonce = null;
		version = VERSION_1;
		producedAt = null;
		
		// root structure of OCSP response
		Asn1Reader inputOuter = new Asn1Reader(inStream).readSequence();

		// status value
		status = inputOuter.readEnumerated();

		if (status != 0) {
			return;
		}

		Asn1Reader inputBody = inputOuter.readTagged(1, 0);

		if (!inputBody.readOid().equals(ObjectIds.BASIC_RESPONSE)) {
			throw new MalformedResponseException();
		}

		Asn1Reader inputSequence = new Asn1Reader(inputBody.readEncapsulated())
				.readSequence();

		responderName = inputSequence.readElement();
		parseResponseData(responderName);

		issuerNameHash = inputSequence.readElement();
		issuerKeyHash = inputSequence.readElement();

		if (inputSequence.peekTag() == 0) {
			nonce = inputSequence.readElement();
		}
	}

	/**
	 * getter
	 * 
	 * @return nonce for this response
	 */
	public byte[] getNonce() {
		return nonce;
	}

	/**
	 * Return the status reported for the certificate with the given hashes of
	 * issuer name and issuer key and the given serial, or -1 if there is none.
	 * 
	 * @param requestedHashedName
	 *            hash of the cert's issuer's name.
	 * @param requestedHashedKey
	 *            hash of the cert's issuer's key.
	 * @param requestedSerial
	 *            the serial number for the cert
	 */
	public int findStatus(byte[] requestedHashedName, byte[] requestedHashedKey,
			byte[] requestedSerial) {
		Enumeration e = responseInfos.elements();
		ResponseCertInfo rci;

		while (e.hasMoreElements()) {
			rci = (ResponseCertInfo) e.nextElement();

			if ((Arrays.equals(rci.hashedName, requestedHashedName))
					&& (Arrays.equals(rci.hashedKey, requestedHashedKey))
					&& (Arrays.equals(rci.serial, requestedSerial))) {
				return rci.certStatus;
			}
		}

		return -1;
	}

	/**
	 * getter
	 * 
	 * @return producedAt time
	 */
	public byte[] getProducedAt() {
		return producedAt;
	}

	public int getVersion() {
		return version;
	}

	public byte[] getResponderName() {
		return responderName;
	}

	public int getStatus() {
		return status;
	}

	public byte[] getIssuerKeyHash() {
		return issuerKeyHash;
	}

	public byte[] getIssuerNameHash() {
		return issuerNameHash;
	}

	private void parseResponseData(byte[] responseData) throws IOException,
			DecodingException, MalformedResponseException {
		Asn1Reader reader = new Asn1Reader(new ByteArrayInputStream(
				responseData)).readSequence();

		if (reader.peekTag() == 0 && reader.readTaggedInteger(1, 0) != 0) {
			throw new MalformedResponseException();
		}

		version = reader.peekTag();
		reader.skipElement();
		producedAt = reader.readElement();
		
		reader = reader.readSequence();
		while (!reader.isAtEnd()) {
			parseSingleResponse(reader);
		}
	}

	/**
	 * Parse the certificate ID and the status of a single response.
	 */
	private void parseSingleResponse(Asn1Reader doc) throws IOException, DecodingException,
			MalformedResponseException {
		Asn1Reader sequence = doc.readSequence();
		Asn1Reader certID = sequence.readSequence();
		byte[] hashedName;
		byte[] hashedKey;
		byte[] serial;
		int certStatus;

		if (!certID.readSequence().readOid().equals(ObjectIds.HASH_ALGORITHM)) {
			throw new MalformedResponseException();
		}

		hashedName = certID.readOctetString();
		hashedKey = certID.readOctetString();
		serial = certID.readInteger();

		certStatus = sequence.peekTag();
		
		responseInfos.addElement(new ResponseCertInfo(hashedName, hashedKey,
				serial, certStatus));
	}
}
