package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.protocol.iplayer.connection.handler.device.ocsp.logging.OcspHandlerLogger;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.utility.ASN1FormatException;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.utility.ASN1InputStream;
import net.rim.protocol.iplayer.logging.IPLayerLogger;

/**
 * Encapsulates an OCSP query and implements the algorithm/logic for processing
 * such a query.
 */
class OCSPQuery
{
	/** The options controlling this query */
	private OCSPOptions _options;
	
	/** The request data for this query. */
	private ProviderRequestData _request;
	
	/** 
	 * The response data for this query; this is where we store the results
	 * of the query, and send it to the OCSP Provider.
	 */
	private ProviderResponseData _response;
	
	/** 
	 * The IDs of the certificates requested by the OCSP Provider. These IDs are
	 * simple integers that we use to keep track of the certificates (so we don't
	 * have to handle the cert's contents ourselves).
	 */
	private int[] _requestCerts;
	
	/** An array of objects that hold the relevant data for each certificate in the query */
	private CertInfoHolder[] _requestCertInfo;
	
	/** A count of threads currently executing */
	private int _threadCount;
	
	/**
	 * The total number of threads executed; this number is only incremented
	 * so this number is a total of the number of threads ever used.
	 */
	private int _totalThreadCount;	// used to kill any runaway loops/etc
	
	/** Object to be used as a lock for synchronizing threads */
	private Object _lock;

	/**
	 * Safety hatch: maximum number of threads to start up to process this query. This
	 * is not meant to be possible to reach in normal running.
	 */
	private final static int MAX_THREAD_COUNT = 30;

	/** How long a connect or a read may wait for a responder, in milliseconds. */
	private final static int RESPONDER_TIMEOUT = 30 * 1000;
	
	private final static int RESPONDER_CERT_SPECIFIED = 0;
	private final static int RESPONDER_PROXY_PRIMARY = 1;
	private final static int RESPONDER_DEVICE_SPECIFIED = 2;
	private final static int RESPONDER_PROXY_SECONDARY = 3;

	// format of global fields in ProviderRequestData
	private final static byte TAG_USER_RESPONDERS = 0;
	private final static byte TAG_RESPONDER_CERT_HASHES = 1;
	private final static byte TAG_NONCE_VALUE = 2;
	
	// format of fields in CertificateData in ProviderRequestData
	private final static byte TAG_CERT_ISSUER_NAME_HASH = 0;
	private final static byte TAG_CERT_ISSUER_KEY_HASH = 1;
	private final static byte TAG_CERT_SUBJECT_SN = 2;
	private final static byte TAG_CERT_HASH_ALGORITHM = 3;
	private final static byte TAG_CERT_ISSUER_NAME = 4;
	private final static byte TAG_CERT_CDP = 5;
	
	// for ASN.1 parsing
	private final static int ASN1_TAG_CERT_RESPONDER = 6;
	
	// format of fields in CertificateData in ProviderResponseData
	private final static byte TAG_CERT_RESPONSE_BYTES = 0;
	private final static byte TAG_CERT_SIG_ALGORITHM = 1;
	private final static byte TAG_CERT_SIGNATURE = 2;
	private final static byte TAG_ADDITIONAL_CERT_COUNT = 0;
	private final static byte TAG_ADDITIONAL_CERTS = 1;
	
	private final static int SHA_LENGTH = 20;
	private final static int SHA_HALF_LENGTH = 10;
	private final static int SHA_QUARTER_LENGTH = 5;
	
	private final static int STATUS_UNKNOWN = 2;
	private final static int STATUS_GOOD = 0;
	private final static int STATUS_REVOKED = 1;
	
	/**
	 * Contains information about a certificate and its status, both sent in from
	 * the ProviderRequestData object and served out in the ProviderResponseData object.
	 * <p>
	 * Also contains some other members for internal use during the query process.
	 *   
	 * @see ProviderRequestData
	 * @see ProviderResponseData
	 */
	private class CertInfoHolder
	{
		// members used to access data from requestData
		public byte[] issuerNameHash;
		public byte[] issuerKeyHash;
		public byte[] serialNumber;
		public byte[] issuerName;
		public byte[] distributionPoint;
		public int certId;
		
		// members used internally to decide on best response
		public Vector responderList;
		public int responderType; // uses larger numbers to be less important
		public int responderRank; // larger numbers are less important
		public String responderURL;
		public int certificateStatus;
		
		// members used to store the actual response data
		public byte[] responseBytes;
		public byte[] algorithmId;
		public byte[] signature;
		public byte[] additionalCerts;
		
		
		/**
		 * Constructor. Initializes members.
		 * @param requestData ProviderRequestData object from which we may access
		 *                    the certificates in this query.
		 * @param id          ID of the certificate this holder describes.
		 */
		public CertInfoHolder(ProviderRequestData requestData, int id)
		{
			certId = id;
			
			issuerNameHash = requestData.getCertField(id, TAG_CERT_ISSUER_NAME_HASH);
			issuerKeyHash = requestData.getCertField(id, TAG_CERT_ISSUER_KEY_HASH);
			serialNumber = requestData.getCertField(id, TAG_CERT_SUBJECT_SN);
			issuerName = requestData.getCertField(id, TAG_CERT_ISSUER_NAME);
			distributionPoint = requestData.getCertField(id, TAG_CERT_CDP);
			
			responderList = new Vector();
			responderType = Integer.MAX_VALUE;
			responderRank = Integer.MAX_VALUE;
			responderURL = null;
			certificateStatus = STATUS_UNKNOWN;
			
			responseBytes = null;
			algorithmId = null;
			signature = null;
			additionalCerts = null;
			
		}

		/**
		 * Adds any available certificate data for this certificate to a response.
		 * @param responseData ProviderResponseData object to be filled with certificate data.
		 */
		public void encodeCertFields(ProviderResponseData responseData) {
			if (responseBytes != null)
			{
				responseData.addCertField(certId, TAG_CERT_RESPONSE_BYTES, responseBytes);
				responseData.addCertField(certId, TAG_CERT_SIG_ALGORITHM, algorithmId);
				responseData.addCertField(certId, TAG_CERT_SIGNATURE, signature);
				responseData.setCertStatus(certId, certificateStatus);
			}
		}
		
		/**
		 * Updates the certificate status if the new status is more important than the stored one.
		 * @param resType      encoded responder type.
		 * @param resRank      encoded responder rank.
		 * @param URL          the URL of the responder being used.
		 * @param status       the certificate status.
		 * @param bytes        the full bytes from the OCSP response.
		 * @param algorithm    the signature algorithm for the response.
		 * @param sig          the signature on the response.
		 * @param addCerts     additional certificates, if available.
		 */
		public synchronized void updateCertStatus(int resType, int resRank, String URL, int status, byte[] bytes, byte[] algorithm, byte[] sig, byte[] addCerts) {
            
            // compare ranks when the responder types are equal,
            // otherwise compare the responder types
            int newRank;
            int existRank;
            if (resType == responderType)
            {
                newRank = resRank;
                existRank = responderRank;
            } else {
                newRank = resType;
                existRank = responderType;
            }
            
			boolean setValues = false;
			if (CertificateStatusUtilities.isStatusMoreImportant(status, certificateStatus, newRank, existRank)) {
				setValues = true;
			}
			
			if (setValues) {
				OcspHandlerLogger.log(MessageFormat.format(IPLayerLogger.getResource("EV_USING_STATUS_FROM"), new Object[] {Integer.toString(certId), URL}));
				responderType = resType;
				responderRank = resRank;
				responderURL = URL;
				certificateStatus = status;
				responseBytes = bytes;
				algorithmId = algorithm;
				signature = sig;
				additionalCerts = addCerts;
			} else {
				OcspHandlerLogger.log(MessageFormat.format(IPLayerLogger.getResource("EV_NOT_USING_STATUS_FROM"), new Object[] {Integer.toString(certId), URL}));
			}
				
		}
	}
	
	/**
	 * Performs a single request to an OCSP responder and stores the response
	 * immediately.
	 * <p>
	 * This object spawns a thread to query an OCSP responder;
	 * this way, we can thread it out to handle multiple responders simultaneously.
	 */
	private class SingleRequestorThread extends Thread
	{
		private CertInfoHolder _certInfo;
		private String _responderURL;
		private int _responderType;
		private int _responderRank;
		private byte[] _nonce;
		
		/**
		 * Constructor; initializes members.
		 * @param holder   CertInfoHolder object to use for the data.
		 * @param URL      String with the URL of the OCSP Responder to query (in http: format)
		 * @param resType  Encoded responder type data.
		 * @param resRank  Encoded responder rank data.
		 * @param nonce    Nonce to send in OCSP Request.
		 */
		public SingleRequestorThread(CertInfoHolder holder, String URL, int resType, int resRank, byte[] nonce)
		{
			_certInfo = holder;
			_responderURL = URL;
			_responderType = resType;
			_responderRank = resRank;
			_nonce = nonce;
		}
		
		/**
		 * Performs the actual thread processing. It will decrement the
		 * thread count before it dies.
		 */
		public void run() {
			try
			{
				OcspHandlerLogger.log(MessageFormat.format(IPLayerLogger.getResource("EV_REQUESTOR_THREAD_STARTED"), new Object[] {_responderURL,
							                               Integer.toString(_responderType),
							                               Integer.toString(_responderRank)}));
	
				OCSPRequest reqObj = new OCSPRequest(_nonce);
				reqObj.addCertificate(_certInfo.issuerName, _certInfo.issuerNameHash, _certInfo.issuerKeyHash, 
						  			  _certInfo.serialNumber, _certInfo.distributionPoint);
				
				ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
				reqObj.encodeRequest(byteArray);
				
				byte[] bytesArray = byteArray.toByteArray();
				OcspHandlerLogger.log(IPLayerLogger.getResource("EV_CONNECTING_TO") + " " + _responderURL);
				
				HttpURLConnection conn = (HttpURLConnection) new URL(_responderURL).openConnection();
				conn.setConnectTimeout(RESPONDER_TIMEOUT);
				conn.setReadTimeout(RESPONDER_TIMEOUT);
	         	conn.setDoOutput(true);
	         	conn.setRequestMethod("POST");
		        conn.setRequestProperty("Content-Type", "application/ocsp-request");
		        conn.setRequestProperty("Content-Length", "" + bytesArray.length); 
		        conn.connect();
		        
		        OcspHandlerLogger.log(IPLayerLogger.getResource("EV_OCSP_REQUEST_SIZE") + ": " + bytesArray.length);
	
				conn.getOutputStream().write(bytesArray);
				InputStream istream = conn.getInputStream();
				OCSPResponse response = new OCSPResponse(istream);
				conn.disconnect();

				if (response.getResponseStatus() == 0)
				{
					int returnStatus = STATUS_UNKNOWN;
					int status = response.getCertificateStatus(_certInfo.issuerNameHash, _certInfo.issuerKeyHash, _certInfo.serialNumber);
					switch (status)
					{
					case 0:
						returnStatus = STATUS_GOOD;
						OcspHandlerLogger.log(MessageFormat.format(IPLayerLogger.getResource("EV_STATUS_REPORTED_GOOD"), new Object[] {Integer.toString(_certInfo.certId), _responderURL}));
						break;
						
					case 1:
						returnStatus = STATUS_REVOKED;
						OcspHandlerLogger.log(MessageFormat.format(IPLayerLogger.getResource("EV_STATUS_REPORTED_REVOKED"), new Object[] {Integer.toString(_certInfo.certId), _responderURL}));
						break;
						
					case 2:
						returnStatus = STATUS_UNKNOWN;
						OcspHandlerLogger.log(MessageFormat.format(IPLayerLogger.getResource("EV_STATUS_REPORTED_UNKNOWN"), new Object[] {Integer.toString(_certInfo.certId), _responderURL}));
						break;
					}
					
					_certInfo.updateCertStatus(_responderType, _responderRank, _responderURL, returnStatus, response.getResponseBytes(), response.getSignatureAlgorithm(),
							response.getSignature(), response.getAdditionalCerts());
				}
				
				// the OCSP Responder answered, but did not report a successful status
				else
				{
					OcspHandlerLogger.log(MessageFormat.format(IPLayerLogger.getResource("EV_NO_RESPONSE_RECEIVED"), _responderURL));	
				}
			}
			// don't trust anything
			catch (Throwable e)
			{
				OcspHandlerLogger.log(1, MessageFormat.format(IPLayerLogger.getResource("EV_THROWABLE_KILLED_THREAD"), _responderURL));
				OcspHandlerLogger.logStackTraceOfThrowable(e);
			}
			
		    synchronized (OCSPQuery.this._lock) {
		        if (--OCSPQuery.this._threadCount == 0) {
		            OCSPQuery.this._lock.notifyAll();
		        }
		    }
		}
	}
	
	/**
	 * Utility wrapper class that allows one to use an array of bytes
	 * as an object (specifically, as an element in Vector), and to have
	 * a proper equals() method (that is to say, one that matches another
	 * ByteArrayWrapper if its the same bytes).
	 */
	private class ByteArrayWrapper
	{
		private byte[] _data;
		
		public ByteArrayWrapper(byte[] data)
		{
			_data = data;
		}
		
		public byte[] getByteArray()
		{
			return _data;
		}
		
		public boolean equals(Object o)
		{
			if (o instanceof ByteArrayWrapper && Arrays.equals(((ByteArrayWrapper) o)._data, _data))
			{
				return true;
			}
			if (o instanceof byte[] && Arrays.equals((byte[]) o, _data))
			{
				return true;
			}
			
			return false;
		}
	}	
	
	/**
	 * Initializes a new OCSPQuery instance.
	 * @param request   The ProviderRequest object to use for this query.
	 * @param response  The ProviderResponse object to use for this query.
	 * @param options   The OCSPOptions object that controls this query.
	 */
	public OCSPQuery(ProviderRequestData request, ProviderResponseData response, OCSPOptions options)
	{
		_request = request;
		_response = response;
		_response.setPriority(10);
		_options = options;
		
		_requestCerts = request.getCertIds();
		_requestCertInfo = new CertInfoHolder[_requestCerts.length];
		
		_threadCount = 0;
		_totalThreadCount = 0;	// used to kill any runaway loops/etc
	
		_lock = new Object();
	}
	
	/**
	 * Spawn queries to all available OCSP responders for every certificate
	 * in this query. 
	 */
	private void dispatchThreads(Vector deviceResponders)
	{
		int certCount = _requestCerts.length;
		
		// look up the nonce once for all threads
		byte[] nonce = _request.getGlobalField(TAG_NONCE_VALUE);
		
		for (int a = 0; a < certCount; a++)
		{
            
			CertInfoHolder hold = _requestCertInfo[a];
			
			// start with the responder named in the certificate
			if (_options.useCertResponders())
			{
				if (hold.distributionPoint != null)
				{
					try {
					ASN1InputStream certPointStream = new ASN1InputStream(hold.distributionPoint);
					if (certPointStream.peekNextTag() == ASN1_TAG_CERT_RESPONDER)
					{
						String url = certPointStream.readIA5String(0x02, ASN1_TAG_CERT_RESPONDER);
						OcspHandlerLogger.log(MessageFormat.format(IPLayerLogger.getResource("EV_CERTIFICATE_RESPONDER"), url));
						spawnThread(hold, url, RESPONDER_CERT_SPECIFIED, 0, nonce);
					}
					} catch (IOException ioe) {
					} catch (ASN1FormatException afe) {
					}
				}
			}
			
            // query primary responders
			int primaryCount = 0;
			for (Enumeration primaryResps = _options.getPrimaryResponders().elements(); primaryResps.hasMoreElements(); ) {
				String url = (String)primaryResps.nextElement();
				OcspHandlerLogger.log(MessageFormat.format(IPLayerLogger.getResource("EV_PRIMARY_RESPONDER"), url));
				spawnThread(hold, url, RESPONDER_PROXY_PRIMARY, primaryCount++, nonce);
			}
			
			// query device responders, maybe
			if (_options.useDeviceResponders())
			{
				int deviceCount = 0;
				for (Enumeration devResps = deviceResponders.elements(); devResps.hasMoreElements(); ) {
					String url = (String)devResps.nextElement();
					OcspHandlerLogger.log(MessageFormat.format(IPLayerLogger.getResource("EV_DEVICE_RESPONDER"), url));
					spawnThread(hold, url, RESPONDER_DEVICE_SPECIFIED, deviceCount++, nonce);
				}
			}
            
			// lastly, query secondary responders
			int secCount = 0;
			for (Enumeration secResps = _options.getSecondaryResponders().elements(); secResps.hasMoreElements(); ) {
				String url = (String)secResps.nextElement();
				OcspHandlerLogger.log(MessageFormat.format(IPLayerLogger.getResource("EV_SECONDARY_RESPONDER"), url));
				spawnThread(hold, url, RESPONDER_PROXY_SECONDARY, secCount++, nonce);
			}
		}
	}
	
	/**
	 * Fills the ResponseData object with all necessary additional certificates. This
	 * should only be called after responses have been obtained for all certificates.
	 * @param excludedHashes quarter-SHA hashes of certificates that the OCSP Provider
     *                       wishes us to exclude from this response. Must be Vector of
	 *                       ByteArrayWrapper objects.
	 */
	private void encodeAdditionalCerts(Vector excludedHashes)
	{
		try
		{
			MessageDigest sha = MessageDigest.getInstance("SHA");
			byte[] digestBuffer = new byte[SHA_LENGTH];
			
			// use this to store all certs added, so we don't re-add any
			Vector usedCerts = new Vector();
			
			// this will take the place of ASN1OutputStream; we need to do this
			// carefully, in order to prepare for the request response
			ByteArrayOutputStream addCertsBytes = new ByteArrayOutputStream();
			DataOutputStream addCertsOut = new DataOutputStream(addCertsBytes);
			
			// fill in the data for each cert
			int certCount = _requestCertInfo.length;
			for (int a = 0; a < certCount; a++)
			{
				// no additional certs to add, skip
				if (_requestCertInfo[a].additionalCerts == null)
				{
					continue;
				}
				
				ASN1InputStream addCerts = new ASN1InputStream(_requestCertInfo[a].additionalCerts);
				
				ASN1InputStream addCertsSeq = addCerts.readSequence(1, 0x00);
				while (!addCertsSeq.endOfStream())
				{
					byte[] nextCert = (byte[]) addCertsSeq.readFieldAsByteArray();
					
					ByteArrayWrapper certWrapper = new ByteArrayWrapper(nextCert);
					
					// skip certs that have already been used
					if (usedCerts.contains(certWrapper))
					{
						continue;
					}
					
					byte[] hash = getQuarterSHAHash(nextCert, digestBuffer, sha);
					ByteArrayWrapper hashWrapper = new ByteArrayWrapper(hash);
					if (excludedHashes.contains(hashWrapper))
					{
						// skip over excluded certs
						continue;
					}
					
					if (_requestCertInfo[a].responderType != RESPONDER_PROXY_PRIMARY &&
					    _requestCertInfo[a].responderType != RESPONDER_PROXY_SECONDARY)
					{
						addCertsOut.writeUTF(_requestCertInfo[a].responderURL);
					}
					else
					{
						addCertsOut.writeUTF("");
					}
					
					addCertsOut.writeInt(nextCert.length);
					addCertsOut.write(nextCert);
					
					usedCerts.addElement(certWrapper);
				}	
			}

            // add these default certificates to the end of the certificates Vector
            // check to see that these certificates aren't already in the cached list, and are
            // not on the excluded list
            for (Enumeration e = _options.getDefaultCertificates(); e.hasMoreElements();)
            {
                byte[] cert = (byte[]) e.nextElement();
                ByteArrayWrapper otherCert = new ByteArrayWrapper(cert);
                if (usedCerts.contains( otherCert ))
                {
                    continue;
                }
                byte[] otherHash = getQuarterSHAHash(cert, digestBuffer, sha);
                ByteArrayWrapper otherHashWrapper = new ByteArrayWrapper(otherHash);
                if (excludedHashes.contains(otherHashWrapper))
                {
                    continue;
                }
                addCertsOut.writeUTF("");
                addCertsOut.writeInt(cert.length);
                addCertsOut.write(cert);
                usedCerts.addElement(otherCert);
            }
			
			// our size is number of unique certs
			int size = usedCerts.size();
			if (size > 0)
			{
				ByteArrayOutputStream finalCertBytes = new ByteArrayOutputStream();
				DataOutputStream finalCertOut = new DataOutputStream(finalCertBytes);
				finalCertOut.writeInt(size);
				
				finalCertOut.write(addCertsBytes.toByteArray());
				
				_response.addGlobalField(TAG_ADDITIONAL_CERTS, finalCertBytes.toByteArray());
			}
		}
		catch (ASN1FormatException afe) {
		}
		catch (IOException ioe) { 
		}
		catch (NoSuchAlgorithmException nsae) {	// should not occur, but handle anyway
		}
		catch (DigestException de) { // should not occur, but handle anyway
		}
	}
	
	/**
	 * Calculates a quarter-SHA hash for the given data.
	 */
	private byte[] getQuarterSHAHash(byte[] data, byte[] buf, MessageDigest sha) throws DigestException {
		sha.update(data);
		sha.digest(buf, 0, SHA_LENGTH);
		byte[] hash = new byte[SHA_QUARTER_LENGTH];
		int i = 0, j = SHA_QUARTER_LENGTH, k = SHA_HALF_LENGTH, l = SHA_HALF_LENGTH + SHA_QUARTER_LENGTH;
		while (i < SHA_QUARTER_LENGTH)
		{
			hash[i] = (byte) (buf[i++] ^ buf[k++] ^ (buf[j++] ^ buf[l++]));
		}
		return hash;
	}
	
	
	/**
	 * Returns the quarter-SHA hashes of responder certificates sent by the OCSP Provider,
	 * as a Vector of ByteArrayWrapper objects.
	 */
	private Vector getResponderCertHashes()
	{
		byte[] certHashes = _request.getGlobalField(TAG_RESPONDER_CERT_HASHES);
		
		Vector returnVector = new Vector();
		if (certHashes != null)
		{
			ByteArrayInputStream byteStream = new ByteArrayInputStream(certHashes);
			int max = certHashes.length / SHA_QUARTER_LENGTH;
			try
			{
				for (int a = 0; a < max; a++)
				{
					byte[] nextCert = new byte[SHA_QUARTER_LENGTH];
					byteStream.read(nextCert);
					returnVector.addElement(new ByteArrayWrapper(nextCert));
				}
			}
			catch (IOException ioe)
			{
				
			}
		}
		
		return returnVector;
	}
	
	/**
	 * Extracts all user-specified responders, and returns a Vector containing
	 * their URIs.
	 */
	private Vector getUserResponders()
	{
		Vector returnVector = new Vector();
		try {
			byte[] responderBytes = _request.getGlobalField(TAG_USER_RESPONDERS);
			if (responderBytes != null)
			{
				DataInputStream inStream = new DataInputStream(new ByteArrayInputStream(responderBytes));
				int numResponders = inStream.readInt();
				
				while (numResponders-- > 0)
				{
					String nextResponder = inStream.readUTF();
					returnVector.addElement(nextResponder);
				}
			}
		}
		catch (IOException ioe)
		{
		}
		
		return returnVector;
	}
	
	/**
	 * The actual core algorithm.
	 */
	public boolean performOCSPQuery()
	{		
		Vector userResponderVector = getUserResponders();
		Vector responderCertHashes = getResponderCertHashes();
        
		int requestCertCount = _requestCerts.length;
		
		// first populate our certHolder objects with data from request
		for (int a = 0; a < requestCertCount; a++)
		{
			_requestCertInfo[a] = new CertInfoHolder(_request, _requestCerts[a]);
		}
		
		OcspHandlerLogger.log(IPLayerLogger.getResource("EV_BEGINNING_QUERY") + " " + requestCertCount + " " + IPLayerLogger.getResource("EV_CERTIFICATES") + ".");

		dispatchThreads(userResponderVector);
        waitForThreads();
		
		for (int a = 0; a < requestCertCount; a++)
		{
			_requestCertInfo[a].encodeCertFields(_response);
		}
		
		encodeAdditionalCerts(responderCertHashes);
		
		return true;
	}


	/**
	 * Spawns a needed SingleRequestorThread.
	 * @param hold        The holder with a certificate's full data (used to store its responses).
	 * @param responder   The URI of the OCSP responder to be contacted.
	 * @param resType     The encoded responder's type.
	 * @param resRank     The encoded responder's rank.
	 * @param nonce       The nonce to send in the OCSP request
	 */
	private void spawnThread(CertInfoHolder hold, String responder, int resType, int resRank, byte[] nonce)
	{
        synchronized (_lock) {
            // kill any runaway loops -- not something that should ever happen
            if (_totalThreadCount == MAX_THREAD_COUNT) {
                OcspHandlerLogger.log(IPLayerLogger.getResource("EV_MAX_NUM_REACHED") + ": " + _threadCount);
                return;
            }
        
            // never query the same URL twice for a certificate, even for
            // different responder types
            if (hold.responderList.contains(responder))
            {
                return;
            }
            
            hold.responderList.addElement(responder);
            
            SingleRequestorThread newThread = new SingleRequestorThread(hold, responder, resType, resRank, nonce);
            
            _threadCount++;
            _totalThreadCount++;
            newThread.start();
        }
	}
	
	/**
	 * Waits for the running SingleRequestorThreads to finish.
	 */
	private void waitForThreads()
	{
        synchronized (_lock) {
            while (_threadCount > 0) {
                try {
                    _lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
	}
}
