/*
 * Decodes a DER-encoded OCSP response from a stream, doing all the work in the constructor and
 * keeping the pieces the status checker needs. The constructor reads the outer status and stops
 * there unless it is successful. Otherwise it unwraps the basic response and keeps the response
 * data, signature algorithm, signature and optional trailing element as raw bytes. It then hands
 * the response data to parseResponseData, which walks the version, responder id, production date
 * and list of single responses, with parseSingleResponse recording each certificate id and status.
 * findCertStatus then matches a certificate against the recorded entries.
 */
package net.rim.ippp.frame;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.ippp.asn.stream.Asn1Exception;
import net.rim.ippp.asn.stream.DerDecoder;
import net.rim.ippp.asn.stream.ObjectIds;

/**
 * Parses an OCSP response.
 */
public class OcspResponse {

    /** Response status code. */
    private int responseStatus;

    /** Raw response data of this response. */
    private byte[] responderName;

    /** Raw signature algorithm element of this response. */
    private byte[] responseCertHash;

    /** Raw signature element of this response. */
    private byte[] responseSignature;

    /** Raw trailing tagged element of this response, if present. */
    private byte[] responseExtensions;

    /** Tag number read before the responder id. */
    private int responseVersion;

    /**
     * Raw contents of the responder id element; stays null when the response status is not
     * successful.
     */
    private byte[] responderIdBytes;

    /**
     * SingleResponse objects in the order they appear in the response; empty when the status is
     * not successful, which makes findCertStatus return STATUS_UNKNOWN.
     */
    private Vector singleResponses;

    /** Context-specific tag for the version in the child of the response data. */
    private static final int TAG_CTX_VERSION = 0;

    /** Context-specific tag for the trailing element of the response. */
    private static final int TAG_CTX_RESPONDER = 0;

    private static final int TAG_CTX_PRODUCED = 0;

    /** Context-specific tag for the response bytes. */
    private static final int TAG_CTX_RESPONSES = 0;

    /**
     * Starting value of responseVersion; parseResponseData overwrites it with the tag number it
     * reads.
     */
    public static final int VERSION_1 = 1;

    public static final int VERSION_2 = 2;

    /** Status value indicating that a response was returned. */
    public static final int STATUS_SUCCESSFUL = 0;

    /** Status value indicating that the request was malformed. */
    public static final int STATUS_MALFORMED_REQUEST = 1;

    /** Status value indicating an internal server fault. */
    public static final int STATUS_INTERNAL_ERROR = 2;

    /** Status value indicating that the responder asks to try again later. */
    public static final int STATUS_TRY_LATER = 3;

    /** Status value indicating that a signature was required on the OCSP request. */
    public static final int STATUS_SIG_REQUIRED = 5;

    /** Status value indicating the responder is not authorized to answer this request. */
    public static final int STATUS_UNAUTHORIZED = 6;

    public static final int STATUS_RESERVED = 7;

    /** Value returned when no matching certificate response was found. */
    public static final int STATUS_UNKNOWN = -1;

    /** Certificate status value for a good certificate. */
    public static final int CERT_GOOD = 0;

    /** Certificate status value for a revoked certificate. */
    public static final int CERT_REVOKED = 1;

    /** Certificate status value for a certificate the server does not know. */
    public static final int CERT_UNKNOWN = 2;

    /**
     * Generates a new OCSP response by parsing the response status and optionally the response bytes.
     *
     * @param responseStream
     *            Unread data from an open server response to parse.
     * @exception IOException
     *                if a stream fault occurs.
     * @exception Asn1Exception
     *                if the response couldn't be parsed due to incorrect data.
     * @exception ProtocolException
     *                if the response couldn't be parsed due to an unexpected structure.
     */
    public OcspResponse(InputStream responseStream) throws IOException, Asn1Exception, ProtocolException {
        // Every field gets its empty value first, so an early return for an unsuccessful status
        // leaves the getters returning null and the response list empty.
        responseStatus = STATUS_SUCCESSFUL;
        responderName = null;
        responseCertHash = null;
        responseSignature = null;
        responseExtensions = null;
        responseVersion = VERSION_1;
        responderIdBytes = null;
        singleResponses = new Vector();
        // Obtain the outer sequence containing the response status and tagged object.
        DerDecoder outerSequence = new DerDecoder(responseStream).readSequence();
        // Any value other than STATUS_SUCCESSFUL ends parsing without an exception; callers must
        // check getResponseStatus before using the other getters.
        responseStatus = outerSequence.readEnumerated();
        // If we didn't receive a response, there's nothing left to parse.
        if (responseStatus != STATUS_SUCCESSFUL) {
            return;
        }
        // Pull the basic OCSP OID and octet contents so they can be parsed.
        DerDecoder wrapper = outerSequence.readTaggedSequence(1, TAG_CTX_RESPONSES);
        // If there was no basic OCSP response type oid, consider it a response failure.
        if (!wrapper.readOid().equals(ObjectIds.OCSP_BASIC_OID)) {
            // A response type other than the basic OCSP one is rejected with ProtocolException
            // rather than left unparsed.
            throw new ProtocolException();
        }
        // Take out the response octet stream and begin parsing its contents.
        byte[] responseBytes = wrapper.readOctetStream();
        // The octet string's bytes are decoded as their own sequence by a new decoder, separate
        // from the outer one.
        DerDecoder serverResponse = new DerDecoder(responseBytes).readSequence();
        // Parse out the response data object, which contains the version, responder field,
        // production date, and a sequence of all the single responses.
        responderName = serverResponse.readRawContents();
        // The saved raw bytes are parsed again through a new decoder inside parseResponseData, and
        // any ProtocolException raised there aborts the whole constructor.
        parseResponseData(responderName);
        // Pull out the signature algorithm used by the responding server.
        responseCertHash = serverResponse.readRawContents();
        // Then pull out the response signature.
        responseSignature = serverResponse.readRawContents();
        // If there's a tagged object present, extract its raw contents.
        if (serverResponse.readTagNumber() == TAG_CTX_RESPONDER) {
            // Only a trailing element whose tag number is TAG_CTX_RESPONDER (0) is kept; otherwise
            // responseExtensions stays null.
            responseExtensions = serverResponse.readRawContents();
        }
    }

    /** Returns the trailing tagged element of this response, if present. */
    public byte[] getResponseExtensions() {
        // Null when the status was not successful or no trailing element was present;
        // OcspStatusChecker passes it to CertEntry, which stores it as responseBytes.
        return responseExtensions;
    }

    /**
     * Returns the certificate status specified by this response.
     *
     * @param issuerNameHash
     *            Hash of the certificate's issuer name.
     * @param issuerKeyHash
     *            Hash of the certificate's issuer key.
     * @param serialNumber
     *            Serial number of the certificate to examine.
     * @return Certificate status, from one of the certificate status values, or STATUS_UNKNOWN if no certificate
     *         response was found in this response.
     */
    public int findCertStatus(byte[] issuerNameHash, byte[] issuerKeyHash, byte[] serialNumber) {
        // Linear scan that returns the first entry whose three identifiers all match by content;
        // Arrays.equals counts two nulls as equal, so a null argument matches an entry with a null
        // field.
        Enumeration responseEnumeration = singleResponses.elements();
        while (responseEnumeration.hasMoreElements()) {
            SingleResponse singleResponse = (SingleResponse) responseEnumeration.nextElement();
            // If we found a matching certificate response, return its status code.
            if (Arrays.equals(singleResponse.issuerNameHash, issuerNameHash)
                    && Arrays.equals(singleResponse.issuerKeyHash, issuerKeyHash)
                    && Arrays.equals(singleResponse.serialNumber, serialNumber)) {
                // The value is the tag number read in parseSingleResponse, normally one of the
                // CERT_ constants, but any other tag number is returned unchanged.
                return singleResponse.status;
            }
        }
        // Returned both when nothing matches and when the response status was unsuccessful, since
        // the list is then empty.
        return STATUS_UNKNOWN;
    }

    /** Returns the raw bytes contained in the response data's responder id field. */
    public byte[] getResponderIdBytes() {
        return responderIdBytes;
    }

    /** Returns the tag number read before the responder id field. */
    public int getResponseVersion() {
        // Stays VERSION_1 unless parsing reached the responder id, in which case it holds the tag
        // number read there.
        return responseVersion;
    }

    /** Returns the full raw data contained in the response data of this OCSP response. */
    public byte[] getResponderName() {
        return responderName;
    }

    /** Returns the status code from this OCSP response. */
    public int getResponseStatus() {
        return responseStatus;
    }

    /** Returns the raw signature element of this OCSP response. */
    public byte[] getResponseSignature() {
        return responseSignature;
    }

    /** Returns the raw signature algorithm element of this OCSP response. */
    public byte[] getResponseCertHash() {
        return responseCertHash;
    }

    /**
     * Parses the bytes packed onto the response object in the ASN response payload.
     *
     * @param responseDataBytes
     *            Raw OCSP response data to parse.
     * @exception IOException
     *                if a stream fault occurs.
     * @exception Asn1Exception
     *                if the response couldn't be parsed due to incorrect data.
     * @exception ProtocolException
     *                if the response couldn't be parsed due to an unexpected structure.
     */
    private void parseResponseData(byte[] responseDataBytes) throws IOException, Asn1Exception, ProtocolException {
        // The argument is the whole response data element, so the first readSequence unwraps it to
        // reach its items.
        DerDecoder responseDataItems = new DerDecoder(new ByteArrayInputStream(responseDataBytes)).readSequence();
        // If there's a version element, make sure it is the supported one.
        if (responseDataItems.readTagNumber() == TAG_CTX_VERSION) {
            // This local shadows the responseVersion field, so the field is not changed here; only
            // a version value of 0 is accepted and any other value throws ProtocolException.
            int responseVersion = responseDataItems.readTaggedInteger(1, TAG_CTX_VERSION);
            // If we find some other version value, abort.
            if (responseVersion != 0) {
                throw new ProtocolException();
            }
        }
        // Pull out the responder id, the production date, and then the sequence of single responses.
        responseVersion = responseDataItems.readTagNumber();
        // The responder id is kept as raw contents without checking which form it takes.
        responderIdBytes = responseDataItems.readRawContents();
        // The production date is read only to move past it; its value is discarded.
        responseDataItems.readDate();
        // All single responses sit inside this one sequence, which the loop below drains until
        // isAtEnd.
        DerDecoder singleResponseCertificateSequence = responseDataItems.readSequence();
        // Go through the entire set of single responses...
        while (!singleResponseCertificateSequence.isAtEnd()) {
            // Each call parses and records one response.
            parseSingleResponse(singleResponseCertificateSequence);
        }
    }

    /**
     * Parses a single response and adds it to the member vector.
     *
     * @param singleResponseCertificateSequence
     *            Sequence to read the next single response from.
     * @exception IOException
     *                if a stream fault occurs.
     * @exception Asn1Exception
     *                if the response couldn't be parsed due to incorrect data.
     * @exception ProtocolException
     *                if the response couldn't be parsed due to an unexpected structure.
     */
    private void parseSingleResponse(DerDecoder singleResponseCertificateSequence)
            throws IOException, Asn1Exception, ProtocolException {
        // Each call consumes one single response sequence, which is what lets the loop in
        // parseResponseData move to the next entry.
        DerDecoder singleResponseItems = singleResponseCertificateSequence.readSequence();
        DerDecoder certIdBytes = singleResponseItems.readSequence();
        // Parse the issuing certificate algorithm, expected to be SHA1.
        DerDecoder issuer = certIdBytes.readSequence();
        // Only SHA-1 certificate ids are accepted; any other hash algorithm makes the whole
        // response fail with ProtocolException, not just this entry.
        if (!issuer.readOid().equals(ObjectIds.SHA1_OID)) {
            throw new ProtocolException();
        }
        // Pull out the issuer name hash, issuer key hash and serial number.
        byte[] issuerNameHash = certIdBytes.readBytes();
        byte[] issuerKeyHash = certIdBytes.readBytes();
        // These three arrays are later compared byte for byte with the certificate's own fields
        // from the channel source. The status stored next is the tag number of the certificate
        // status element, which the CERT_GOOD, CERT_REVOKED and CERT_UNKNOWN constants give as 0,
        // 1 and 2; nothing after it in the single response is read.
        byte[] serialNumber = certIdBytes.readOctetString();
        // Pull out the certificate status code.
        int status = singleResponseItems.readTagNumber();
        // Record the response for later lookup.
        singleResponses.addElement(new SingleResponse(issuerNameHash, issuerKeyHash, serialNumber, status));
    }

    /** One certificate's entry within a response. */
    private static class SingleResponse {
        public byte[] issuerNameHash;

        public byte[] issuerKeyHash;

        public byte[] serialNumber;

        public int status;

        /**
         * The fields keep references to the arrays passed in, with no copying.
         */
        SingleResponse(byte[] issuerNameHash, byte[] issuerKeyHash, byte[] serialNumber, int status) {
            this.issuerNameHash = issuerNameHash;
            this.issuerKeyHash = issuerKeyHash;
            this.serialNumber = serialNumber;
            this.status = status;
        }
    }
}
