/*
 * Exception that carries a certificate chain plus a label and an index. It can render each
 * certificate's issuer, subject, validity dates, serial number and version either as an array of
 * fields or as one string joined by a separator.
 */
package net.rim.ippp.certs;

import java.security.cert.X509Certificate;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.https.HttpsLog;

public class CertificateChainException extends Exception {
    private X509Certificate[] certificates;
    private String separator;
    private String detail;
    /**
     * Matches the six entries that getCertificateFields returns.
     */
    private final int fieldCount;
    private String label;
    private int index;

    public CertificateChainException(X509Certificate[] certificates, String label, int index, String separator) {
        // The ";" default is replaced by the given separator at the end of the constructor.
        this.separator = ";";
        this.fieldCount = 6;
        this.certificates = certificates;
        this.label = label;
        this.index = index;
        this.separator = separator;
    }

    public int getCertificateCount() {
        return certificates.length;
    }

    public int getFieldCount() {
        return fieldCount;
    }

    /**
     * Keeps the default ";" separator.
     */
    public CertificateChainException(X509Certificate[] certificates, String label, int index) {
        this.separator = ";";
        this.fieldCount = 6;
        this.certificates = certificates;
        this.label = label;
        this.index = index;
    }

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    /**
     * With ";" a certificate renders as "issuer;subject;notAfter;notBefore;serial;version;;",
     * ending in two separators.
     */
    private String formatCertificate(X509Certificate certificate) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(nullToEmpty(certificate.getIssuerDN().getName()));
        stringBuffer.append(separator);
        stringBuffer.append(nullToEmpty(certificate.getSubjectDN().getName()));
        stringBuffer.append(separator);
        stringBuffer.append(nullToEmpty(certificate.getNotAfter().toString()));
        stringBuffer.append(separator);
        stringBuffer.append(nullToEmpty(certificate.getNotBefore().toString()));
        stringBuffer.append(separator);
        stringBuffer.append(nullToEmpty(certificate.getSerialNumber().toString()));
        stringBuffer.append(separator);
        stringBuffer.append(certificate.getVersion());
        stringBuffer.append(separator);
        stringBuffer.append(separator);
        return stringBuffer.toString();
    }

    public String[] getCertificateFields(int i) {
        // Returns null for an index outside the chain rather than throwing.
        if (i < 0 || i >= certificates.length) {
            return null;
        }

        String[] someStrings = {nullToEmpty(certificates[i].getIssuerDN().getName()),
                nullToEmpty(certificates[i].getSubjectDN().getName()),
                nullToEmpty(certificates[i].getNotAfter().toString()),
                nullToEmpty(certificates[i].getNotBefore().toString()),
                nullToEmpty(certificates[i].getSerialNumber().toString()),
                formatInt(certificates[i].getVersion())};
        return someStrings;
    }

    private String formatInt(int i) {
        return i + "";
    }

    /**
     * Also trims, so names with surrounding spaces are reported without them.
     */
    private String nullToEmpty(String name) {
        if (name == null) {
            return "";
        }

        return name.trim();
    }

    @Override
    public String toString() {
        // An empty chain gives null, not an empty string.
        if (certificates.length <= 0) {
            return null;
        }

        String result = "";
        for (int i = 0; i < certificates.length; i++) {
            // Each pass adds one more separator, so every certificate ends in three, and the chain
            // length is logged once for each certificate.
            result = result + formatCertificate(certificates[i]) + separator;
            HttpsLog
                    .log(LogHelper.getResource("EV_CERTIFICATE_CHAIN_LENGTH") + " = " + certificates.length);
        }

        return result;
    }
}
