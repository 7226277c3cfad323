/*
 * Keeps the best status found so far for one certificate of an OCSP request and passes it on at
 * the end. The constructor copies the certificate's identifiers from a StatusSource. Each later
 * answer goes through updateStatus, which keeps it only when CertStatusPolicy prefers it over the
 * one held. writeStatus then hands the kept response to a StatusListener2, and because
 * updateStatus is synchronized, answers reaching one entry at once replace the fields as a whole.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.text.MessageFormat;
import java.util.Vector;

import net.rim.ippp.ocsp.CertStatusPolicy;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.logging.OcspLogger;

/**
 * This class is for internal use by OcspQueryEngine, to hide unneeded details of
 * certificate status from that class.
 */
class CertificateStatus {
	public int certIndex;

	public byte[] issuerNameHash;

	public byte[] issuerKeyHash;

	public byte[] serialNumber;

	public byte[] hashAlgorithm;

	public byte[] responderCertificates;

	public byte[] responderNames;

	public Vector queriedResponders;

	public int sourceType;

	public int sourceRank;

	public String sourceName;

	public int certStatus;

	public byte[] responseData;

	public byte[] responseHash;

	public byte[] signature;

	public byte[] chainCertificates;

	final OcspQueryEngine owner;

	public CertificateStatus(OcspQueryEngine owner, StatusSource request,
			int certIndex) {
		this.owner = owner;
		this.certIndex = certIndex;
		// Data item 3 is not read; items 0, 1, 2, 4, 5 and 6 of this certificate's entry fill the
		// request fields.
		this.issuerNameHash = request.getDataItem(certIndex, 0);
		this.issuerKeyHash = request.getDataItem(certIndex, 1);
		this.serialNumber = request.getDataItem(certIndex, 2);
		this.hashAlgorithm = request.getDataItem(certIndex, 4);
		this.responderCertificates = request.getDataItem(certIndex, 5);
		this.responderNames = request.getDataItem(certIndex, 6);
		this.queriedResponders = new Vector();
		// Type and rank start at Integer.MAX_VALUE and responseData at null, so the first answer
		// is weighed against these values and nothing is written until some answer is kept.
		sourceType = Integer.MAX_VALUE;
		sourceRank = Integer.MAX_VALUE;
		sourceName = null;
		certStatus = 2;
		responseData = null;
		responseHash = null;
		signature = null;
		chainCertificates = null;

	}

	public void writeStatus(StatusListener2 sink) {
		// With no response kept, the listener gets nothing for this certificate, not even a
		// status; otherwise the three data items go out before the status.
		if (responseData != null) {
			sink.onDataItem(certIndex, 0, responseData);
			sink.onDataItem(certIndex, 1, responseHash);
			sink.onDataItem(certIndex, 2, signature);
			sink.onStatus(certIndex, certStatus);
		}
	}

	/**
	 * 
	 * @param sourceType
	 * @param sourceRank
	 * @param sourceName
	 * @param certStatus
	 * @param responseData
	 * @param responseHash
	 * @param signature
	 * @param chainCertificates
	 */
	public synchronized void updateStatus(int sourceType, int sourceRank,
			String sourceName, int certStatus, byte[] responseData,
			byte[] responseHash, byte[] signature, byte[] chainCertificates) {

		// select appropriate ranks based on the two certificate status received
		int rank1;
		int rank2;
		// Ranks are compared only within one source type. For example, held type 1 rank 5 against
		// new type 1 rank 3 compares 3 with 5, while new type 2 rank 0 against held type 1
		// compares the types 2 and 1.
		if (sourceType == this.sourceType) {
			rank1 = sourceRank;
			rank2 = this.sourceRank;
		} else {
			rank1 = sourceType;
			rank2 = this.sourceType;
		}

		if (CertStatusPolicy.isPreferred(certStatus, this.certStatus, rank1, rank2)) {
			OcspLogger.log(MessageFormat.format(LogHelper
					.getResource("EV_USING_STATUS_FROM"), new Object[] {
					Integer.toString(certIndex), sourceName }));
			this.sourceType = sourceType;
			this.sourceRank = sourceRank;
			this.sourceName = sourceName;
			this.certStatus = certStatus;
			this.responseData = responseData;
			this.responseHash = responseHash;
			this.signature = signature;
			this.chainCertificates = chainCertificates;
		} else {
			OcspLogger.log(MessageFormat.format(LogHelper
					.getResource("EV_NOT_USING_STATUS_FROM"),
					new Object[] { Integer.toString(certIndex), sourceName }));
		}

	}

}
