/*
 * Carries an X.509 certificate chain, the name of its source and a position in that chain, and
 * renders the certificates as text. getCertificateFields returns one certificate's six trimmed
 * fields as an array. toString joins every certificate into one string, using the separator. The
 * separator stays ";" unless the four-argument constructor sets it.
 */
package net.rim.ippp.http;

import java.security.cert.X509Certificate;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.https.HttpsLog;

public class CertificateChainException extends Exception {

	// getCertificateFields returns, in this order: issuer, subject,
	// not-after date, not-before date, serial number and version.

	private String separator = ";";

	private String description;

	private final int FIELD_COUNT = 6;

	private X509Certificate[] certificates;

	private String source;

	private int position;

	public CertificateChainException(X509Certificate[] certificates,
			String source, int position, String sep) {
		this.certificates = certificates;
		this.source = source;
		this.position = position;
		separator = sep;
	}

	public int getCertificateCount() {
		// The array must not be null here or in toString, since both read its length directly.
		return certificates.length;
	}

	public int getFieldCount() {
		return FIELD_COUNT;
	}

	/**
	 * Leaves the separator at its default of ";".
	 */
	public CertificateChainException(X509Certificate[] certificates,
			String source, int position) {
		this.certificates = certificates;
		this.source = source;
		this.position = position;
	}

	/*
	 * Returns the name of the certificate chain source.
	 */
	public String getSource() {
		return source;
	}

	/*
	 * Returns the position of the certificate in the chain.
	 */
	public int getPosition() {
		return position;
	}

	private String formatCertificate(X509Certificate x509cert) {
		// The fields come in the same order as getCertificateFields, ending with two separators
		// after the version. toString then adds one more, so with ";" a version-3 certificate ends
		// in "3;;;".
		String strDelimitedCertInfo = nullToEmpty(x509cert.getIssuerDN().getName())
				+ separator
				+ nullToEmpty(x509cert.getSubjectDN().getName())
				+ separator
				+ nullToEmpty(x509cert.getNotAfter().toString())
				+ separator
				+ nullToEmpty(x509cert.getNotBefore().toString())
				+ separator
				+ nullToEmpty(x509cert.getSerialNumber().toString())
				+ separator + x509cert.getVersion() + separator + separator;
		return strDelimitedCertInfo;
	}

	public String[] getCertificateFields(int position) {
		// An index outside the chain yields null instead of an exception, so callers must check
		// the result.
		if (position < 0 || position >= certificates.length)
			return null;
		return new String[] {
				nullToEmpty(certificates[position].getIssuerDN().getName()),
				nullToEmpty(certificates[position].getSubjectDN().getName()),
				nullToEmpty(certificates[position].getNotAfter().toString()),
				nullToEmpty(certificates[position].getNotBefore().toString()),
				nullToEmpty(certificates[position].getSerialNumber()
						.toString()), formatInt(certificates[position].getVersion()) };
	}

	private String formatInt(int i) {
		return "" + i;
	}

	private String nullToEmpty(String str) {
		// Non-null values are trimmed as well, so field text never carries surrounding whitespace.
		if (str == null) {
			return "";
		} else {
			return str.trim();
		}
	}

	@Override
	public String toString() {
		// Returns null when there are no certificates.
		if (certificates.length <= 0)
			return null;
		String formattedList = "";
		for (int i = 0; i < certificates.length; i++) {
			formattedList = formattedList
					+ formatCertificate(certificates[i]) + separator;
			// This runs inside the loop, so a chain of three certificates logs the same length
			// line three times.
			HttpsLog.log(LogHelper.getResource("EV_CERTIFICATE_CHAIN_LENGTH")+" = "
					+ certificates.length);
		}
		return formattedList;
	}
}
