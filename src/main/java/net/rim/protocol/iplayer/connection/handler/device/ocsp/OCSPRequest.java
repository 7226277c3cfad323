/*
 * Builds the DER bytes of an OCSP request for the certificates added to it. The request is a list
 * of per-certificate requests followed by request extensions, all inside two further SEQUENCE
 * levels. Callers add certificates first and then call encodeRequest. The constructor's nonce is
 * included only when it is non-null.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.protocol.iplayer.connection.handler.device.ocsp.utility.ASN1OutputStream;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.utility.OID;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.utility.OIDs;

/**
 * Encodes an ASN.1 OCSP request.
 * <p>
 * The request holds a list of single requests, one per certificate, followed
 * by the request extensions (acceptable response types and an optional nonce).
 * <p>
 * Nested structures are prepared bottom-up: inner streams are written first
 * and then wrapped into their enclosing SEQUENCEs.
 */
class OCSPRequest
{
	/**
	 * A holder class that keeps track of a single certificate's full
	 * issuer and serial number data.
	 */
	private class RequestCertInfo
	{
		public byte[] issuerName;
		public byte[] issuerDNHash;
		public byte[] issuerPKHash;
		public byte[] serialNo;
		public byte[] distributionPoint;
		
		public RequestCertInfo(byte[] in, byte[] hash, byte[] pkhash, byte[] no, byte[] cdp) {
			issuerName = in;
			issuerDNHash = hash;
			issuerPKHash = pkhash;
			serialNo = no;
			distributionPoint = cdp;
		}
	}

	/**
	 * Certificates in the order they were added, and encodeRequest writes one single request per
	 * entry in that order.
	 */
	private Vector _certificates;
	private byte[] _nonce;

	private final static int TAG_EXTENSIONS = 0x02;
	private final static int TAG_SINGLE_EXTENSIONS = 0x00;
	
	
	/**
	 * Initializes a new OCSPRequest instance.
	 */
	public OCSPRequest(byte[] nonce) {
		_certificates = new Vector();
		_nonce = nonce;
	}
	
	/**
	 * Adds a certificate to a request.
	 * @param issuerName    Byte array of the certificate's issuer name.
	 * @param issuerDNHash  Hash of the certificate's issuer name.
	 * @param issuerPKHash  Hash of the certificate issuer's public key.
	 * @param serialNumber  The certificate's serial number
	 * @param cdp           The certificate's distribution point data, or null.
	 */
    public void addCertificate(byte[] issuerName, byte[] issuerDNHash, byte[] issuerPKHash,
    							byte[] serialNumber, byte[] cdp) {
    	RequestCertInfo newCertInfo = new RequestCertInfo(issuerName, issuerDNHash, issuerPKHash, serialNumber, cdp);
    	_certificates.addElement(newCertInfo);
    }
    
    /**
     * Writes the entire request into a stream after the object has been configured as desired.
     * @param s The given stream to write data to.
     */
    public void encodeRequest(OutputStream s) throws IOException
    {
        // A null stream is rejected before any encoding work is done.
        if (s == null) {
        	throw new IllegalArgumentException();
        }

    	// write all SingleRequest parts in
    	
    	ASN1OutputStream requestStream = new ASN1OutputStream();
    	
    	for (Enumeration e = _certificates.elements(); e.hasMoreElements();)
    	{
    		writeSingleRequest((RequestCertInfo) e.nextElement(), requestStream);
    	}
    	
    	// store that stream into final SEQUENCE
    	ASN1OutputStream requestList = new ASN1OutputStream();
    	// requestList first receives the SEQUENCE of all single requests, and the tagged
    	// extensions block is appended after it in the same stream.
    	requestList.writeSequence(requestStream);
    	
    	// time to set up the extensions stuff
    	
    	ASN1OutputStream extensions = new ASN1OutputStream();
    	
    	// add extension naming the basic response type

		ASN1OutputStream ocsp04OidStream = new ASN1OutputStream();
		// The value of the acceptable-response-types extension is a SEQUENCE holding only the
		// basic response OID.
		ocsp04OidStream.writeOID(OIDs.OCSP_BASIC_RESPONSE);
			
		ASN1OutputStream ocsp04OidSeq = new ASN1OutputStream();
		ocsp04OidSeq.writeSequence(ocsp04OidStream);			
    	
    	writeExtension(extensions, OIDs.OCSP_04, ocsp04OidSeq.toByteArray());
    	
    	// now write the nonce, if it exists
    	if (_nonce != null)
    	{
    		// The nonce bytes become the extension's octet string exactly as supplied.
    		writeExtension(extensions, OIDs.OCSP_NONCE, _nonce);
    	}
    	
    	// The extension list is appended as a tagged sequence using TAG_EXTENSIONS.
    	requestList.writeSequence(extensions, 1, TAG_EXTENSIONS);
    	
    	ASN1OutputStream requestListSeq = new ASN1OutputStream();
    	requestListSeq.writeSequence(requestList);
    	
        // requestList is wrapped once into requestListSeq and once more as it is written to s,
        // which gives the two outer SEQUENCE levels.
        new ASN1OutputStream(s).writeSequence(requestListSeq);
    }

    /**
     * Each extension is a SEQUENCE of an OID and an OCTET STRING, with no critical flag written.
     */
    private void writeExtension(ASN1OutputStream stream, OID oid, byte[] value) throws IOException
    {
		ASN1OutputStream extensionSeq = new ASN1OutputStream();
		extensionSeq.writeOID(oid);
		extensionSeq.writeOctetString(value);
		
		stream.writeSequence(extensionSeq);
    }
    
    /**
     * Adds a single request to the request object.
     */
    private void writeSingleRequest(RequestCertInfo info, ASN1OutputStream stream) throws IOException
    {
		ASN1OutputStream singleBytes = new ASN1OutputStream();
		ASN1OutputStream cIdStream = new ASN1OutputStream();
    	
		ASN1OutputStream hashAlgSeq = new ASN1OutputStream();
		// The certificate ID labels its issuer hashes as SHA-1 digests, with a NULL algorithm
		// parameter.
		hashAlgSeq.writeOID(OIDs.SHA1);
		hashAlgSeq.writeNull();
		cIdStream.writeSequence(hashAlgSeq);
		
		cIdStream.writeOctetString(info.issuerDNHash);
		cIdStream.writeOctetString(info.issuerPKHash);
		// The serial number is written as an INTEGER built from the caller's raw bytes.
		cIdStream.writeInteger(info.serialNo);
		
		singleBytes.writeSequence(cIdStream);
		
		// if there's an OCSP CDP field, we need to write this as well
		if (info.distributionPoint != null) {

			// store the distribution point in a SEQUENCE with the OCSP OID
			ASN1OutputStream ldrStream = new ASN1OutputStream();
			// The distribution-point bytes are copied raw into a SEQUENCE after the OCSP OID, and
			// that pair is then wrapped once more.
			ASN1OutputStream ldrCDPStream = new ASN1OutputStream();
			ldrStream.writeOID(OIDs.OCSP);
			ldrCDPStream.writeRawByteArray(info.distributionPoint);
			ldrStream.writeSequence(ldrCDPStream);
			
			ASN1OutputStream accessDescSeq = new ASN1OutputStream();
			accessDescSeq.writeSequence(ldrStream);
			
			// now store that SEQUENCE together with the raw bytes of the
			// DN of the issuer
			ASN1OutputStream ldrLocStream = new ASN1OutputStream();
			ASN1OutputStream loaderStream = new ASN1OutputStream();
			// The issuer name goes in as raw bytes, followed by the wrapped sequence. The whole is
			// enclosed in one more SEQUENCE, whose bytes become the extension value.
			loaderStream.writeRawByteArray(info.issuerName);
			loaderStream.writeSequence(accessDescSeq);
			ldrLocStream.writeSequence(loaderStream);		

			// at last, store the whole thing in an extension
			ASN1OutputStream cdpStream2 = new ASN1OutputStream();
			
			writeExtension(cdpStream2, OIDs.OCSP_07, ldrLocStream.toByteArray());
			
			// Single-request extensions appear only when a distribution point exists, and they are
			// written after the certificate ID under TAG_SINGLE_EXTENSIONS.
			singleBytes.writeSequence(cdpStream2, 1, TAG_SINGLE_EXTENSIONS);
		}

		
		// encode all this in the request SEQUENCE
    	stream.writeSequence(singleBytes);
    }
}
