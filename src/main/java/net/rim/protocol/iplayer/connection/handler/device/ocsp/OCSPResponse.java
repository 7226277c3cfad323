package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.protocol.iplayer.connection.handler.device.ocsp.utility.ASN1FormatException;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.utility.ASN1InputStream;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.utility.OIDs;

/**
 * Parses a DER OCSPResponse in the constructor. It keeps the signed ResponseData bytes, the
 * signature parts and one status entry per SingleResponse. Nothing here checks the signature;
 * callers do that with getResponseBytes, getSignature and getSignatureAlgorithm.
 */
class OCSPResponse {

    /**
     * One SingleResponse reduced to its CertID hashes, its serial bytes and the CertStatus choice
     * tag.
     */
    private class ResponseCertInfo {
        public byte[] issuerDNHash;

        public byte[] issuerPKHash;

        public byte[] serialNo;

        public int certificateStatus;

        public ResponseCertInfo(byte[] dn, byte[] pk, byte[] serial, int status) {
            this.issuerDNHash = dn;
            this.issuerPKHash = pk;
            this.serialNo = serial;
            this.certificateStatus = status;
        }
    }

    // *******************************************************************

    // Data fields
    private int _responseStatus = STATUS_SUCCESSFUL;

    private byte[] _tbsResponse = null;

    private byte[] _signatureAlgorithm = null;

    private byte[] _signature = null;

    private byte[] _additionalCerts = null;

    private Vector _certInfo = new Vector();

    private int _responderIDType = RESPONDER_BY_NAME;

    private byte[] _responderID = null;

    // Tag values
    private static final int TAG_RESPONSE_BYTES = 0;

    private static final int TAG_ADDITIONAL_CERTS = 0;

    private static final int TAG_VERSION = 0;

    // Constants
    private static final int OCSP_VERSION_ONE = 0;

    public static final int RESPONDER_BY_NAME = 1;

    public static final int RESPONDER_BY_KEY_HASH = 2;

    // OCSP response statuses
    public static final int STATUS_SUCCESSFUL = 0;

    public static final int STATUS_MALFORMED_REQUEST = 1;

    public static final int STATUS_INTERNAL_ERROR = 2;

    public static final int STATUS_TRY_LATER = 3;

    public static final int STATUS_SIG_REQUIRED = 5;

    public static final int STATUS_UNAUTHORIZED = 6;

    public static final int STATUS_NO_MORE_DATA = 7;

    public static final int CERT_STATUS_NOT_PRESENT = -1;

    public static final int CERT_STATUS_GOOD = 0;

    public static final int CERT_STATUS_REVOKED = 1;

    public static final int CERT_STATUS_UNKNOWN = 2;

    /*
     * OCSPResponse ::= SEQUENCE { responseStatus OCSPResponseStatus, responseBytes [0] EXPLICIT ResponseBytes OPTIONAL } OCSPResponseStatus ::= ENUMERATED { successful (0), --Response has valid confirmations malformedRequest (1), --Illegal confirmation request internalError (2), --Internal error in issuer
     * tryLater (3), --Try again later --(4) is not used sigRequired (5), --Must sign the request unauthorized (6), --Request unauthorized noMoreData (7) --Used to indicate that we have previously sent this request, and we have no more data } ResponseBytes ::= SEQUENCE { responseType OBJECT
     * IDENTIFIER, response OCTET STRING } BasicOCSPResponse ::= SEQUENCE { tbsResponseData ResponseData, signatureAlgorithm AlgorithmIdentifier, signature BIT STRING, certs [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL } ResponseData ::= SEQUENCE { version [0] EXPLICIT Version DEFAULT
     * v1, responderID ResponderID, producedAt GeneralizedTime, responses SEQUENCE OF SingleResponse, responseExtensions [1] EXPLICIT Extensions OPTIONAL } ResponderID ::= CHOICE { byName [1] Name, byKey [2] KeyHash } KeyHash ::= OCTET STRING -- SHA-1 hash of responder's public key
     * (excluding -- the tag and length fields) SingleResponse ::= SEQUENCE { certID CertID, certStatus CertStatus, thisUpdate GeneralizedTime, nextUpdate [0] EXPLICIT GeneralizedTime OPTIONAL, singleExtensions [1] EXPLICIT Extensions OPTIONAL } CertStatus ::= CHOICE { good [0] IMPLICIT NULL,
     * revoked [1] IMPLICIT RevokedInfo, unknown [2] IMPLICIT UnknownInfo } RevokedInfo ::= GeneralizedTime UnknownInfo ::= NULL payload in ASN.1 notation: OCSPResponse ::= SEQUENCE { response_status OCSPResponseStatus, OCTET STRING }
     * 
     * OCSPResponseStatus ::= ENUMERATED { successful (0), malformed_request (1), internal_error (2), try_later (3), sig_required (5), unauthorized (6) }
     * 
     * BasicOCSPResponse ::= SEQUENCE { tbsResponseData ResponseData, signatureAlgorithm AlgorithmIdentifier, signature BIT STRING, certs [0] EXPLICIT SEQUENCE OF Certificates OPTIONAL }
     * 
     * ResponseData ::= SEQUENCE { version [0] EXPLICIT Version DEFAULT v1, responderID ResponderID, producedAt GeneralizedTime, responses SEQUENCE OF SingleResponse, responseExtensions [1] EXPLICIT Extensions OPTIONAL } The responderID field is read as a raw field; its type
     * is given by the tag.
     * 
     * SingleResponse ::= SEQUENCE { certID CertID, certStatus CertStatus, thisUpdate GeneralizedTime, nextUpdate [0] GeneralizedTime OPTIONAL } CertStatus ::= CHOICE { good [0] NULL, revoked [1] RevokedInfo, unknown [2] NULL }
     * 
     * RevokedInfo ::= GeneralizedTime -- when revoked
     */

    public OCSPResponse(InputStream responseStream) throws IOException, ASN1FormatException, ResponseParsingException {
        ASN1InputStream ocspResponse = new ASN1InputStream(responseStream);
        ocspResponse = ocspResponse.readSequence();
        // Any status other than successful has no responseBytes to read, so parsing stops here.
        // The signature fields stay null and getCertificateStatus returns CERT_STATUS_NOT_PRESENT
        // for every certificate.
        _responseStatus = ocspResponse.readEnumerated();
        if (_responseStatus != STATUS_SUCCESSFUL) {
            return;
        }
        // responseBytes is read as context tag 0 (TAG_RESPONSE_BYTES) wrapping a SEQUENCE of
        // responseType and response.
        ASN1InputStream responseBytes = ocspResponse.readSequence(1, TAG_RESPONSE_BYTES);
        if (!responseBytes.readOID().equals(OIDs.OCSP_BASIC_RESPONSE)) {
            // If conforming to RFC2560, then this must be a BasicOCSPResponse
            throw new ResponseParsingException();
        }
        // The OCTET STRING holds a complete DER BasicOCSPResponse, so it is parsed again as a
        // nested stream.
        ASN1InputStream basicResponse = new ASN1InputStream(responseBytes.readOctetString());
        basicResponse = basicResponse.readSequence();
        // These are kept as the raw field bytes, so a signature check runs over exactly what the
        // responder signed. tbsResponseData, signatureAlgorithm and signature are read by
        // position, so these three reads must stay in this order.
        _tbsResponse = basicResponse.readFieldAsByteArray();
        parseResponseBytes(_tbsResponse);
        _signatureAlgorithm = basicResponse.readFieldAsByteArray();
        _signature = basicResponse.readFieldAsByteArray();
        // certs is optional and is the only [0] field after the signature. A tag of 0 here means
        // additional certificates; otherwise _additionalCerts stays null.
        if (basicResponse.peekNextTag() == TAG_ADDITIONAL_CERTS) {
            _additionalCerts = basicResponse.readFieldAsByteArray();
        }
    }

    /**
     * @return Null if not present
     */
    public byte[] getAdditionalCerts() {
        return _additionalCerts;
    }

    /**
     * Scans the entries in the order they appeared in the response. The first entry whose three
     * arrays all match byte for byte wins, so a later duplicate is never returned. Arrays.equals
     * treats two nulls as equal.
     */
    public int getCertificateStatus(byte[] key_hash, byte[] name_hash, byte[] certificate_serial) {
        ResponseCertInfo info;
        Enumeration responses = _certInfo.elements();
        while (responses.hasMoreElements()) {
            info = (ResponseCertInfo)responses.nextElement();
            if (Arrays.equals(info.issuerDNHash, key_hash) && Arrays.equals(info.issuerPKHash, name_hash) && Arrays.equals(info.serialNo, certificate_serial)) {
                return info.certificateStatus;
            }
        }

        return CERT_STATUS_NOT_PRESENT;
    }

    public byte[] getResponderID() {
        return _responderID;
    }

    public int getResponderIDType() {
        return _responderIDType;
    }

    /**
     * Get the bytes that are signed - ONLY those bytes
     */
    public byte[] getResponseBytes() {
        return _tbsResponse;
    }

    public int getResponseStatus() {
        return _responseStatus;
    }

    public byte[] getSignature() {
        return _signature;
    }

    public byte[] getSignatureAlgorithm() {
        return _signatureAlgorithm;
    }

    private void parseResponseBytes(byte[] buffer) throws IOException, ASN1FormatException, ResponseParsingException {
        // Sequence
        ASN1InputStream responseBuffer = new ASN1InputStream(new ByteArrayInputStream(buffer));
        responseBuffer = responseBuffer.readSequence();
        // Optional Version: [0] EXPLICIT, contains INTEGER
        if (responseBuffer.peekNextTag() == TAG_VERSION) {
            // A missing version means v1 under the DEFAULT rule. An explicit version must be 0
            // (v1), or the whole response is rejected.
            int version = responseBuffer.readInteger(1, TAG_VERSION);
            if (version != OCSP_VERSION_ONE) {
                throw new ResponseParsingException();
            }
        }
        // Responder ID
        _responderIDType = responseBuffer.peekNextTag();
        _responderID = responseBuffer.readFieldAsByteArray();

        // Produced date: We don't care about this, we don't use it anywhere
        responseBuffer.readTime();

        // All responses: They are all encoded as a sequence
        responseBuffer = responseBuffer.readSequence();
        // Each pass reads one SingleResponse. An empty responses list leaves _certInfo empty.
        while (!responseBuffer.endOfStream()) {
            this.parseSingleResponse(responseBuffer);
        }
    }

    /*
     * no tags on SingleResponse. SingleResponse ::= SEQUENCE { certID CertID, certStatus CertStatus, thisUpdate GeneralizedTime, nextUpdate [0] GeneralizedTime OPTIONAL } CertStatus ::= CHOICE { good [0] NULL, revoked [1] RevokedInfo, unknown [2] NULL }
     * 
     * RevokedInfo ::= GeneralizedTime -- when revoked
     */
    private void parseSingleResponse(ASN1InputStream responseBuffer) throws IOException, ASN1FormatException, ResponseParsingException {
        // From here on, responseBuffer is the stream for this one SingleResponse. Fields after
        // certStatus are left unread inside it.
        responseBuffer = responseBuffer.readSequence();
        // Cert ID a sequence
        ASN1InputStream certIDBuffer = responseBuffer.readSequence();
        // Verify SHA1 hash
        if (!certIDBuffer.readSequence().readOID().equals(OIDs.SHA1)) {
            throw new ResponseParsingException(); // we don't know how to read
            // what a different hash scheme
            // encodes!
        }
        // Read response hashes - preferebly without parsing any other
        // significant data.
        byte[] name_hash = certIDBuffer.readOctetStringAsByteArray();
        byte[] key_hash = certIDBuffer.readOctetStringAsByteArray();
        byte[] certificate_serial_number = certIDBuffer.readIntegerAsByteArray();

        // this is the important guy
        int certificateStatus = responseBuffer.peekNextTag();
        // we don't care about the rest.
        this._certInfo.addElement(new ResponseCertInfo(name_hash, key_hash, certificate_serial_number, certificateStatus));
    }

}
