/*
 * Runs one round of certificate status queries. query() reads device responder names and the cache
 * of known certificate hashes from the request's global data, then builds a CertificateStatus per
 * status key. It starts one RequestorThread per certificate and responder pair through startQuery,
 * using responders from certificate data, the administrator's list in ResponderConfig and, if
 * enabled, the device list. startQuery and waitForQueries share pendingCount and startedCount
 * under _lock, which caps the round at 30 queries. After waiting, each status is written to the
 * sink, and chain certificates not already cached are sent in one cache message.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1.AsnException;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1.DerDecoder;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.logging.OcspLogger;

/** 
 * OcspQueryEngine queries the configured responders for the status of the
 * requested certificates.
 */
class OcspQueryEngine {

	private ResponderConfig responders;

	private StatusSource certRequest;

	private StatusListener2 responseSink;

	private int[] certIds;

	private CertificateStatus[] statuses;

	/**
	 * Counts queries started and not yet finished; startQuery raises it under _lock and
	 * waitForQueries waits while it is positive. It and _lock are package-visible.
	 */
	int pendingCount;

	/**
	 * Counts every query started in this round and is never lowered, so MAX_QUERIES applies to all
	 * certificates together.
	 */
	private int startedCount;

	Object _lock;

	// max number of queries
	private static final int MAX_QUERIES = 30;

	// Global data items of the request
	private static final byte GLOBAL_DEVICE_RESPONDERS = 0;

	private static final byte GLOBAL_CERT_CACHE = 1;

	private static final byte GLOBAL_ISSUER_CERT = 2;

	// Request fields from certificate identifier
	private static final byte FIELD_NAME_HASH = 0;

	private static final byte FIELD_KEY_HASH = 1;

	private static final byte FIELD_SERIAL = 2;

	private static final byte FIELD_HASH_ALG = 3;

	private static final byte FIELD_RESPONDER_CERTS = 4;

	private static final byte FIELD_RESPONDER_NAMES = 5;

	private static final byte FIELD_CHAIN = 6;

	// Responder kinds
	private static final byte KIND_CERTIFICATE = 0;

	private static final byte KIND_DEFAULT = 1;

	private static final byte KIND_DEVICE = 2;

	// Message types
	private static final byte STATUS_MSG = 0;

	private static final byte CERT_CACHE_MSG = 1;

	// Protocol
	private static final int PHASE_INIT = 0;

	private static final int PHASE_QUERY = 1;

	private static final int PHASE_DONE = 2;

	private static final int MAX_FIELD_INDEX = 6;

	// Defaults
	private static final int HASH_LENGTH = 20;

	private static final int DEFAULT_PRIORITY = 10;

	// number of bytes of a compressed certificate hash
	private static final int GROUP_SIZE = 5;

	private static final int STATUS_UNKNOWN = 2;

	private static final int STATUS_GOOD = 0;

	private static final int STATUS_REVOKED = 1;

	/**
	 * Constructor
	 * 
	 * @param certRequest
	 *        the certificates to query
	 * @param responseSink
	 *        receives the results
	 * @param responders
	 *        the responder configuration
	 */
	public OcspQueryEngine(StatusSource certRequest,
			StatusListener2 responseSink, ResponderConfig responders) {
		this.certRequest = certRequest;
		this.responseSink = responseSink;
		this.responseSink.setPriority(DEFAULT_PRIORITY);
		this.responders = responders;
		certIds = certRequest.getStatusKeys();
		statuses = new CertificateStatus[certIds.length];
		pendingCount = 0;
		startedCount = 0;
		_lock = new Object();
	}

	/**
	 * For each certificate, starts queries in a fixed order: responders named in the certificate
	 * (if enabled), then the default servers numbered from 0, then device responders numbered from
	 * 0 (if enabled). Because startQuery stops at MAX_QUERIES, earlier kinds and earlier
	 * certificates get the slots when the cap is reached.
	 */
	private void addResponders(Vector deviceResponders) {
		int num = certIds.length;

		byte[] cert = certRequest.getGlobalData(GLOBAL_ISSUER_CERT);
		for (int i = 0; i < num; i++) {
			CertificateStatus item = statuses[i];
			if (responders.isUseCertResponders()) {
				// A decoding failure abandons only the certificate-supplied responders for this
				// item; default and device responders below are still added.
				try {
					// get the responder address specified at certificate if
					// any
					if (item.responderCertificates != null) {
						// process the responder certificates.
						DerDecoder responderCertificatesDecoder = new DerDecoder(
								item.responderCertificates);
						// A responder URI is read only when the decoder reports tag number 6;
						// other encodings are skipped.
						if (responderCertificatesDecoder.getTagNumber() == 6) {
							String url = responderCertificatesDecoder
									.readTaggedIA5String(2, 6);
							String responderUri = url;
							OcspLogger.log(MessageFormat.format(LogHelper
									.getResource("EV_CERTIFICATE_RESPONDER"),
									new Object[] { responderUri }));
							startQuery(item, responderUri,
									KIND_CERTIFICATE, 0, cert);
						}
					}
					if (item.responderNames != null) {
						// The names blob holds an integer count followed by that many IA5 strings,
						// each started as a certificate responder with sequence 0.
						DerDecoder d = new DerDecoder(item.responderNames);

						// process the responder names
						int numResponders = d.readInteger();
						String[] responderUri = new String[numResponders];
						for (int k = 0; k < numResponders; k++) {
							String url = d.readIA5String();
							OcspLogger.log(MessageFormat.format(LogHelper
									.getResource("EV_CERTIFICATE_RESPONDER"),
									new Object[] { url }));
							startQuery(item, url,
									KIND_CERTIFICATE, 0, cert);
						}
					}
				} catch (IOException e) {
				} catch (AsnException e) {
				}
			}

			// Add default (certificate independent) responders.
			int responderItr = 0;
			for (Enumeration e = responders.getResponderServers().elements(); e
					.hasMoreElements();) {
				String responderUri = (String) e.nextElement();

				OcspLogger
						.log(MessageFormat.format(LogHelper
								.getResource("EV_DEFAULT_RESPONDER"),
								new Object[] { responderUri }));
				startQuery(item, responderUri, KIND_DEFAULT,
						responderItr++, cert);
			}

			if (responders.isUseDeviceResponders()) {
				// Add device responders
				int deviceItr = 0;
				for (Enumeration deviceItem = deviceResponders.elements(); deviceItem
						.hasMoreElements();) {
					String name = (String) deviceItem.nextElement();
					OcspLogger
							.log(MessageFormat
									.format(LogHelper
											.getResource("EV_DEVICE_RESPONDER"),
											new Object[] { name }));
					startQuery(item, name, KIND_DEVICE,
							deviceItr++, cert);
				}
			}
		}

	}

	/**
	 * Sends, in one CERT_CACHE_MSG, every chain certificate whose compressed hash is not in the
	 * device cache. The message is an int count, then per certificate a UTF source name (empty for
	 * default responders), an int length and the raw bytes. Any decoding, stream or digest error
	 * drops the whole message.
	 */
	private void cacheStatuses(Vector cache) {
		try {
			MessageDigest d = MessageDigest.getInstance("SHA");
			byte[] hash = new byte[HASH_LENGTH];
			Vector unique = new Vector();
			ByteArrayOutputStream oStr = new ByteArrayOutputStream();
			DataOutputStream dStr = new DataOutputStream(oStr);
			int num = statuses.length;

			// count result
			int count = 0;

			for (int i = 0; i < num; i++) {
				if (statuses[i].chainCertificates != null) {
					DerDecoder decoder = new DerDecoder(
							statuses[i].chainCertificates);
					// Each chain is unwrapped as a tagged sequence, and each element is taken as
					// one raw certificate encoding.
					decoder = decoder.readTaggedSequence(1, 0);
					while (!decoder.atEnd()) {
						byte[] nextCert = decoder.readRawEncoding();
						ByteArrayKey key = new ByteArrayKey(this, nextCert);
						// unique keeps a certificate shared by several chains from being sent
						// twice; it compares by content through ByteArrayKey.
						if (!unique.contains(key)) {
							byte[] finalHash = hashCacheKey(nextCert, hash, d);
							if (!cache.contains(new ByteArrayKey(this,
									finalHash))) {
								if (statuses[i].sourceType == KIND_DEFAULT)
									dStr.writeUTF("");
								else
									dStr.writeUTF(statuses[i].sourceName);
								dStr.writeInt(nextCert.length);
								dStr.write(nextCert);
								unique.addElement(key);
							}
						}
					}
				}
			}

			// The count is known only after the loop, so entries are buffered in oStr and copied
			// after it; nothing is sent if no certificate is new.
			if ((count = unique.size()) > 0) {
				ByteArrayOutputStream cacheResults = new ByteArrayOutputStream();
				DataOutputStream cacheDOS = new DataOutputStream(cacheResults);
				cacheDOS.writeInt(count);
				cacheDOS.write(oStr.toByteArray());
				responseSink.onData(CERT_CACHE_MSG, cacheResults
						.toByteArray());
			}
		} catch (AsnException e) {
		} catch (IOException e) {
		} catch (NoSuchAlgorithmException e) {
		} catch (DigestException e) {
		}
	}

	/**
	 * Digests the certificate into the shared 20-byte buffer, then folds it to 5 bytes by XORing
	 * its four 5-byte quarters. For example, compressed[0] = hash[0]^hash[5]^hash[10]^hash[15], up
	 * to compressed[4] from hash[4], hash[9], hash[14] and hash[19]. digest resets d for the next
	 * certificate.
	 */
	private byte[] hashCacheKey(byte[] cert, byte[] hash, MessageDigest d)
			throws DigestException {
		d.update(cert);
		d.digest(hash, 0, HASH_LENGTH);
		byte[] compressed = new byte[GROUP_SIZE];
		int i;
		int j = GROUP_SIZE;
		int k = 2 * GROUP_SIZE;
		int l = 3 * GROUP_SIZE;

		// compress the first 20 bytes of the hash into 5 by XORing its four
		// quarters together.
		for (i = 0; i < GROUP_SIZE; i++, j++, k++, l++) {
			compressed[i] = (byte) (hash[i] ^ hash[k] ^ (hash[j] ^ hash[l]));
		}

		return compressed;
	}

	/**
	 * Splits the cache blob into consecutive 5-byte keys and ignores a trailing partial group, so
	 * a 12-byte blob gives two keys. An absent blob gives an empty Vector.
	 */
	private Vector loadCachedKeys() {
		// Get list of known intermediate certificates.
		byte[] cache = certRequest.getGlobalData(GLOBAL_CERT_CACHE);
		Vector cacheVector = new Vector();
		if (cache != null) {
			ByteArrayInputStream bStr = new ByteArrayInputStream(cache);
			int j = cache.length / GROUP_SIZE;
			int i;
			try {
				for (i = 0; i < j; i++) {
					byte[] compressed = new byte[GROUP_SIZE];
					bStr.read(compressed);
					cacheVector.addElement(new ByteArrayKey(this, compressed));
				}
			} catch (IOException e) {
			}
		}

		return cacheVector;
	}

	/**
	 * Reads an int count and then that many UTF strings. A zero or negative count gives an empty
	 * list, and a short blob keeps the names read before the error.
	 */
	private Vector loadDeviceResponders() {
		Vector deviceResponderRules = new Vector();
		try {
			byte[] v = certRequest.getGlobalData(GLOBAL_DEVICE_RESPONDERS);
			if (v != null) {
				DataInputStream dStr = new DataInputStream(
						new ByteArrayInputStream(v));
				int i = dStr.readInt();
				
				while ((i--) > 0) {
					deviceResponderRules.addElement(dStr.readUTF());
				}
			}

		} catch (IOException e) {
		}

		return deviceResponderRules;
	}

	/**
	 * carry the query according to the information from the request.
	 * 
	 * @return boolean
	 */
	public boolean query() {

		// Get device responders
		Vector deviceResponders = loadDeviceResponders();

		// Get known cached certificates
		Vector cacheVector = loadCachedKeys();

		// Statuses must exist before addResponders runs, since it reads statuses[i] for every
		// index.
		int num = certIds.length;
		for (int i = 0; i < num; i++) {
			// Initialize the CertificateStatus objects.
			statuses[i] = new CertificateStatus(this, certRequest, certIds[i]);
		}

		OcspLogger.log(LogHelper.getResource("EV_BEGINNING_QUERY") + " " + num
				+ " " + LogHelper.getResource("EV_CERTIFICATES") + ".");

		//add all responders - default, certificate ones or device specific ones
		addResponders(deviceResponders);

		// Results are written only after waiting, and the status writes always precede the cache
		// message.
		waitForQueries();
		for (int i = 0; i < num; i++) {
			statuses[i].writeStatus(responseSink);
		}
		cacheStatuses(cacheVector);

		return true;
	}

	/**
	 * Under _lock, starts one RequestorThread for this certificate and responder. Once MAX_QUERIES
	 * have started, further calls only log. A URI already queried for this certificate is skipped,
	 * so a responder listed both in the certificate and in the defaults is asked once per
	 * certificate.
	 */
	private void startQuery(CertificateStatus status, String uri, int kind,
			int seq, byte[] cert) {

		synchronized (_lock) {

			if (startedCount == MAX_QUERIES) {
				OcspLogger.log(LogHelper.getResource("EV_MAX_NUM_REACHED")
						+ ": " + pendingCount);
				return;
			}

			if (status.queriedResponders.contains(uri)) {
				return;
			}

			status.queriedResponders.addElement(uri);
			RequestorThread decoder = new RequestorThread(this, status, uri,
					kind, seq, cert);
			// Both counters are raised before start(), so they already include this query when its
			// thread begins.
			pendingCount++;
			startedCount++;
			decoder.start();
		}
	}

	/**
	 * Waits on _lock only while queries are pending, returning after one notification or an
	 * interrupt, which is swallowed. The wait releases _lock so query threads can take it
	 * meanwhile.
	 */
	private void waitForQueries() {
		synchronized (_lock) {
			if (pendingCount > 0) {
				try {
					_lock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
