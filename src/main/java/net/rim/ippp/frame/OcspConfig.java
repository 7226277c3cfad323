/*
 * Loads the OCSP status provider's settings from StatusProviderConfig under the module name
 * "OCSP". It reads the primary and secondary responder URLs, the device and certificate responder
 * flags, and the default certificate files, which are read into byte arrays. All loading happens
 * in the constructor. A failure there is logged, and whatever was loaded before it is kept. The
 * getters then expose the loaded values.
 */
package net.rim.ippp.frame;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.ippp.ocsp.status.log.OcspLogger;

public class OcspConfig {
    /**
     * The default responder comes first if set, followed by responders in PrimaryResponderRank
     * order.
     */
    private Vector primaryResponders = new Vector();
    private Vector secondaryResponders = new Vector();

    /**
     * These starting values match the defaults passed when the flags are read, so a missing key
     * gives the same result.
     */
    private boolean useDeviceResponders = false;
    private boolean useCertResponders = true;
    private Vector certificates = new Vector();

    private static final int BUFFER_SIZE = 256;

    private static final String MODULE_NAME = "OCSP";
    private static final String PRIMARY_RANK_KEY = "PrimaryResponderRank";
    private static final String SECONDARY_RANK_KEY = "SecondaryResponderRank";
    private static final String USE_DEVICE_RESPONDERS_KEY = "UseDeviceResponders";
    private static final String USE_CERT_RESPONDERS_KEY = "UseCertResponders";
    private static final String DEFAULT_CERTIFICATES_KEY = "DefaultCertificates";
    private static final String RESPONDER_KEY_PREFIX = "Responder.";
    private static final String DEFAULT_RESPONDER_KEY = "Responder.Default";
    private static final int VALUE_ONE = 1;
    private static final int VALUE_TWO = 2;
    
    public OcspConfig() {
        try {
            String defaultResponder = StatusProviderConfig.getScopedProviderValue(MODULE_NAME, DEFAULT_RESPONDER_KEY);
            if (defaultResponder != null) {
                primaryResponders.addElement(defaultResponder.trim());
            }
            // Each rank entry is a name k that resolves through the key "Responder." + k. Names
            // with no value are skipped silently.
            Enumeration primaryRank =
                StatusProviderConfig.getScopedProviderUrls(MODULE_NAME, PRIMARY_RANK_KEY);
            if (primaryRank != null) {
                while (primaryRank.hasMoreElements()) {
                    String key = ((String) primaryRank.nextElement()).trim();
                    String aResponder = StatusProviderConfig.getScopedProviderValue(MODULE_NAME, RESPONDER_KEY_PREFIX + key);
                    if (aResponder != null) {
                        primaryResponders.addElement(aResponder.trim());
                    }
                }
            }
            Enumeration secondaryRank = StatusProviderConfig.getScopedProviderUrls(MODULE_NAME, SECONDARY_RANK_KEY);
            if (secondaryRank != null) {
                while (secondaryRank.hasMoreElements()) {
                    String key = ((String) secondaryRank.nextElement()).trim();
                    String aFallbackResponder = StatusProviderConfig.getScopedProviderValue(MODULE_NAME, RESPONDER_KEY_PREFIX + key);
                    if (aFallbackResponder != null) {
                        secondaryResponders.addElement(aFallbackResponder.trim());
                    }
                }
            }
            useDeviceResponders = StatusProviderConfig.getScopedProviderFlag(MODULE_NAME, USE_DEVICE_RESPONDERS_KEY,false);
            useCertResponders = StatusProviderConfig.getScopedProviderFlag(MODULE_NAME, USE_CERT_RESPONDERS_KEY,true);
            Enumeration defaultCerts = StatusProviderConfig.getScopedProviderUrls(MODULE_NAME, DEFAULT_CERTIFICATES_KEY);

            if (defaultCerts != null) {
                // One buffer is reused for every certificate file.
                byte[] buffer = new byte[BUFFER_SIZE];
                while (defaultCerts.hasMoreElements()) {
                    loadCertificate(((String) defaultCerts.nextElement()).trim(), buffer);
                }
            }
            
        } catch (Throwable e) {
            OcspLogger.logThrowable(e);
        }
    }

    public Enumeration getCertificates() {
        return certificates.elements();
    }

    /**
     * Returns the internal vector itself, so a caller's changes alter this configuration.
     */
    public Vector getPrimaryResponders() {
        return primaryResponders;
    }

    public Vector getSecondaryResponders() {
        return secondaryResponders;
    }

    /**
     * Reads the whole file into memory and appends it to certificates. On any error the cause is
     * logged and nothing is appended.
     */
    private void loadCertificate(String certificate, byte[] buffer) {

        try {
            FileInputStream fin = new FileInputStream(certificate);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            int count = fin.read(buffer);

            // Copying continues only while a read fills the buffer. For a 600-byte file, 256 and
            // 256 are copied here, and the last 88 are written after the loop. An empty file reads
            // -1 at once and yields an empty array.
            while (count == BUFFER_SIZE) {
                bos.write(buffer);
                count = fin.read(buffer);
            }

            // Dump final buffer
            if (count > 0) {
                bos.write(buffer, 0, count);
            }

            fin.close();

            certificates.addElement(bos.toByteArray());

        } catch (Throwable e) {
            OcspLogger.logThrowable(e);
        }
    }

    public boolean isUseCertResponders() {
        return useCertResponders;
    }

    public boolean isUseDeviceResponders() {
        return useDeviceResponders;
    }

}
