package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1.AsnException;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1.DerDecoder;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1.ObjectIdentifier;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1.ContactStore;

/**
 * The class containing the details of a single OCSP response,
 * used internally in the OCSP query processing.
 */
class OcspResponse
{
    /**
     * Construct an OcspResponse by loading the contents
     * of the specified stream.
     * 
     * @param stream
     *            the source for the data for this response
     * @throws IOException
     *             if there is a problem reading the stream
     * @throws AsnException
     *             if the stream is not in DER format
     * @throws ResponseParsingException
     *             if the response does not match expected format
     */
    public OcspResponse(InputStream stream) throws IOException, AsnException, ResponseParsingException
    {
        // The outer SEQUENCE holds the response status followed by tagged response bytes.
        DerDecoder signedResponse = new DerDecoder(stream).readSequence();
        responseStatus = signedResponse.readEnumerated();
        // Only status 0 carries response bytes. Otherwise every other field stays null and
        // findCertStatus always returns STATUS_NONE.
        if (responseStatus != 0)
        {
            return;
        }

        DerDecoder basicResponse = signedResponse.readTaggedSequence(
                                       1, TAG_RESPONSE_BYTES);
        ObjectIdentifier oid = basicResponse.readObjectIdentifier();
        // Only the basic response type is accepted; any other type aborts parsing.
        if (!oid.equals(ContactStore.OCSP_BASIC_OID))
        {
            throw new ResponseParsingException();
        }

        // The octet string holds SEQUENCE { tbsResponseData, signatureAlgorithm, signature,
        // optional [0] certificates }.
        DerDecoder basicSignedResponse = new DerDecoder(basicResponse.readOctetStream()).readSequence();
        // The response data is kept as its exact encoding, which is the part the signature covers,
        // and is parsed separately.
        responseData = basicSignedResponse.readRawEncoding();
        parseResponseData(responseData);

        signatureAlgorithm = basicSignedResponse.readRawEncoding();
        signature = basicSignedResponse.readRawEncoding();
        // Certificates are read only when the next element carries tag 0; otherwise they stay
        // null.
        if (basicSignedResponse.getTagNumber() == 0)
        {
            certificates = basicSignedResponse.readRawEncoding();
        }
    }

    /**
     * Return the certificates contained within this response,
     * in DER encoded form. May be null if the response did not
     * contain certificates.
     * 
     * @return the certificates in DER encoding
     */
    public byte[] getCertificates()
    {
        return certificates;
    }

    /**
     * Find the certificate status for the given certificate,
     * identified by the three parameters.
     * 
     * @param issuerNameHash
     *            hash of the certificate's issuer field
     * @param issuerKeyHash
     *            hash of the certificate's issue key field
     * @param serialNumber
     *            serial number of the certificate
     * @return the certificate status, or STATUS_NONE if the certificate is not in this response
     */
    public int findCertStatus(byte[] issuerNameHash, byte[] issuerKeyHash, byte[] serialNumber)
    {
        // Linear scan in response order, and the first match wins. Arrays.equals treats two null
        // arrays as equal.
        Enumeration entries = singleResponses.elements();
        while (entries.hasMoreElements())
        {
            ResponseEntry entry = (ResponseEntry) entries.nextElement();
            if (Arrays.equals(entry.nameHash, issuerNameHash)
                    && Arrays.equals(entry.keyHash, issuerKeyHash)
                    && Arrays.equals(entry.serialNumber, serialNumber))
            {
                return entry.certStatus;
            }
        }
        // This is also the result for a response whose status was not 0, because no entries were
        // parsed.
        return STATUS_NONE;
    }

    /**
     * Return the responder ID for this response, in DER encoding.
     * 
     * @return the responder ID
     */
    public byte[] getResponderId()
    {
        return responderId;
    }

    /**
     * Get the version of this response as an integer.
     * 
     * @return the version
     */
    public int getVersion()
    {
        return version;
    }

    /**
     * Get the raw response data (in DER encoding).
     * 
     * @return the response data
     */
    public byte[] getResponseData()
    {
        return responseData;
    }

    /**
     * Get the response status code.
     * 
     * @return the code
     */
    public int getResponseStatus()
    {
        return responseStatus;
    }

    /**
     * Get the raw signature bits.
     * 
     * @return the signature
     */
    public byte[] getSignature()
    {
        return signature;
    }

    /**
     * Get the signature algorithm (in DER format).
     * 
     * @return the signature algorithm
     */
    public byte[] getSignatureAlgorithm()
    {
        return signatureAlgorithm;
    }

    /**
     * Parse the raw response data (tbsResponseData) for this response.
     * 
     * @param encodedData
     *            the raw response data
     * @throws IOException
     *             if there is a problem reading the stream
     * @throws AsnException
     *             if the stream is not in DER format
     * @throws ResponseParsingException
     *             it does not match expected format
     */
    private void parseResponseData(byte[] encodedData) throws IOException, AsnException, ResponseParsingException
    {
        // Reads the optional version, responder ID, producedAt and the responses list. Anything
        // after the list is left unread.
        DerDecoder responseData = new DerDecoder(new ByteArrayInputStream(
                                        encodedData)).readSequence();
        // An explicit version other than 0 is rejected.
        if (responseData.getTagNumber() == 0
                && responseData.readTaggedInteger(1, 0) != 0)
        {
            throw new ResponseParsingException();
        }
        version = responseData.getTagNumber();

        // The responder ID is kept in raw encoding, whichever form it takes.
        responderId = responseData.readRawEncoding();

        // producedAt is read only to advance past it; its value is discarded.
        responseData.readUTCTime();

        DerDecoder iter = responseData.readSequence();
        // Every element of the responses SEQUENCE is parsed. An empty list yields no entries.
        while (!iter.atEnd())
        {
            parseSingleResponse(iter);
        }
    }

    /**
     * Parse one single response object from the DER encoded data.
     * 
     * @param iter
     *            a stream of single responses
     * @throws IOException
     *             if there is a problem reading the stream
     * @throws AsnException
     *             if the stream is not in DER format
     * @throws ResponseParsingException
     *             it does not match expected format
     */
    private void parseSingleResponse(DerDecoder iter) throws IOException, AsnException, ResponseParsingException
    {
        DerDecoder response = iter.readSequence();
        // Only the CertID and status tag are read; the remaining fields of the single response are
        // skipped.
        DerDecoder certId = response.readSequence();

        DerDecoder hashAlgorithm = certId.readSequence();
        ObjectIdentifier hashId = hashAlgorithm.readObjectIdentifier();
        // A non-SHA-1 CertID rejects the whole response, not just this entry.
        if (!hashId.equals(ContactStore.SHA1_OID))
        {
            throw new ResponseParsingException();
        }

        byte[] issuerNameHash = certId.readOctetString();
        byte[] issuerKeyHash = certId.readOctetString();
        byte[] serialNumber = certId.readIntegerBytes();

        // The status comes from the tag number of the status element: 0, 1 and 2 line up with
        // CERT_GOOD, CERT_REVOKED and CERT_UNKNOWN.
        int certStatus = response.getTagNumber();

        singleResponses.addElement(new ResponseEntry(this, issuerNameHash, issuerKeyHash, serialNumber, certStatus));
    }

    private int responseStatus = 0;
    private byte[] responseData = null;
    private byte[] signatureAlgorithm = null;
    private byte[] signature = null;
    private byte[] certificates = null;

    private Vector singleResponses = new Vector();
    /**
     * Stays VERSION_1 when the response status is not 0.
     */
    private int version = VERSION_1;
    private byte[] responderId = null;

    private static final int TAG_RESPONSE_STATUS = 0;
    private static final int TAG_RESPONSE_BYTES = 0;
    private static final int TAG_RESPONDER_ID = 0;
    private static final int TAG_PRODUCED_AT = 0;

    public static final int RESPONSE_SUCCESSFUL = 1;
    public static final int RESPONSE_MALFORMED = 2;

    public static final int CERT_GOOD = 0;
    public static final int CERT_REVOKED = 1;
    public static final int CERT_UNKNOWN = 2;
    public static final int CERT_TRY_LATER = 3;
    public static final int CERT_INTERNAL_ERROR = 5;
    public static final int CERT_SIG_REQUIRED = 6;
    public static final int CERT_UNAUTHORIZED = 7;
    public static final int STATUS_NONE = -1;

    public static final int VERSION_NONE = 0;
    public static final int VERSION_1 = 1;
    public static final int VERSION_2 = 2;
}
