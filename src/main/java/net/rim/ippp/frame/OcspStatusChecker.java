package net.rim.ippp.frame;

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

import net.rim.ippp.asn.stream.Asn1Exception;
import net.rim.ippp.asn.stream.DerDecoder;
import net.rim.ippp.ocsp.status.log.OcspLogger;
import net.rim.protocol.iplayer.base.LogHelper;

/**
 * Queries OCSP responders in parallel on a thread-per-request basis.
 */
public class OcspStatusChecker {

    private OcspConfig config;
    private ChannelReader certSource;
    private ResultCache resultCache;
    private int[] certIndexes;
    private CertEntry[] entries;
    private int pendingRequests;
    private int requestsStarted;
    private Object lock;

    /** How long a connect or a read may wait for a responder, in milliseconds. */
    private static final int RESPONDER_TIMEOUT = 30 * 1000;

    /** Maximum number of OCSP requests started per query. */
    private static final int MAX_REQUESTS = 30;

    /** Status code for a certificate that is good. */
    private static final byte RESULT_GOOD = (byte) 0;

    /** Status code for a certificate that is revoked. */
    private static final byte RESULT_REVOKED = (byte) 1;

    /** Status code for a certificate that is unknown. */
    private static final byte RESULT_UNKNOWN = (byte) 2;

    /** Source type for the certificate's own responder. */
    private static final byte SOURCE_CERT_RESPONDER = (byte) 0;

    /** Source type for a configured primary responder. */
    private static final byte SOURCE_PRIMARY = (byte) 1;

    /** Source type for a responder supplied by the device. */
    private static final byte SOURCE_DEVICE = (byte) 2;

    /** Source type for a configured secondary responder. */
    private static final byte SOURCE_SECONDARY = (byte) 3;

    private static final byte SOURCE_RESERVED_4 = (byte) 4;

    private static final byte SOURCE_RESERVED_5 = (byte) 5;

    private static final byte STATE_IDLE = (byte) 0;

    private static final byte STATE_RUNNING = (byte) 1;

    private static final byte STATE_DONE = (byte) 2;

    private static final byte FLAG_CLEAR = (byte) 0;

    private static final byte FLAG_SET = (byte) 1;

    /** Source type passed for certificate-supplied responders. */
    private static final int PRIORITY_CERT_RESPONDER = SOURCE_CERT_RESPONDER;

    /** Source type passed for primary responders. */
    private static final int PRIORITY_PRIMARY = SOURCE_PRIMARY;

    /** Source type passed for device-supplied responders. */
    private static final int PRIORITY_DEVICE = SOURCE_DEVICE;

    /** Source type passed for secondary responders. */
    private static final int PRIORITY_SECONDARY = SOURCE_SECONDARY;

    /** Tag that marks a responder URL in a certificate's responder data. */
    private static final int RESPONDER_TAG = 6;

    /** Size in bytes of a SHA-1 digest. */
    private static final int DIGEST_LENGTH = 20;

    /** Number of entries the result cache is limited to. */
    private static final int DEFAULT_MAX_ENTRIES = ResultCache.LIMIT_10;

    /** Size in bytes of a folded fingerprint. */
    private static final int FINGERPRINT_LENGTH = 5;

    private static final int INITIAL_REQUEST_COUNT = 2;

    private static final int MODE_NONE = 0;

    private static final int MODE_ANY = 1;

    /**
     * Instantiates a new status checker.
     *
     * @param source
     *            Source for certificate data.
     * @param cache
     *            Destination for OCSP data.
     * @param config
     *            Responder configuration to use.
     */
    public OcspStatusChecker(ChannelReader source, ResultCache cache, OcspConfig config) {
        certSource = source;
        resultCache = cache;
        resultCache.setMaximumEntries(ResultCache.LIMIT_10);
        this.config = config;
        // Grab the list of identifiers.
        certIndexes = source.getChannelIds();
        entries = new CertEntry[certIndexes.length];
        pendingRequests = 0;
        requestsStarted = 0;
        lock = new Object();
    }

    /**
     * Sends OCSP requests to all known certificate responders.
     *
     * @param deviceResponders
     *            Responders from the device's settings.
     */
    private void queryResponders(Vector deviceResponders) {
        int certCount = certIndexes.length;
        byte[] targetUrls = certSource.getControlData(2);
        // Go through all of the certificates.
        for (int i = 0; i < certCount; ++i) {
            CertEntry entry = entries[i];
            // If responder auto detection is enabled.
            if (config.isUseCertResponders()) {
                // Make sure there's a responder name in the certificate.
                if (entry.responderName != null) {
                    try {
                        // Parse out the responder.
                        DerDecoder decoder = new DerDecoder(entry.responderName);
                        if (decoder.readTagNumber() == RESPONDER_TAG) {
                            String responderName = decoder.readTaggedIA5String(2, RESPONDER_TAG);
                            OcspLogger.log(
                                    MessageFormat.format(LogHelper.getResource("EV_CERTIFICATE_RESPONDER"), responderName));
                            // Start a request for it.
                            startRequest(entry, responderName, PRIORITY_CERT_RESPONDER, 0, targetUrls);
                        }
                    } catch (IOException exception) {
                        // Ignore failures.
                    } catch (Asn1Exception exception) {
                        // Ignore failures.
                    }
                }
            }
            // Go through the list of primary responders.
            int primaryIndex = 0;
            Enumeration primaries = config.getPrimaryResponders().elements();
            while (primaries.hasMoreElements()) {
                String responderName = (String) primaries.nextElement();
                OcspLogger.log(MessageFormat.format(LogHelper.getResource("EV_PRIMARY_RESPONDER"), responderName));
                startRequest(entry, responderName, PRIORITY_PRIMARY, primaryIndex++, targetUrls);
            }
            // If device responders are enabled...
            if (config.isUseDeviceResponders()) {
                int deviceIndex = 0;
                Enumeration devices = deviceResponders.elements();
                // Go through the device responders.
                while (devices.hasMoreElements()) {
                    String responderName = (String) devices.nextElement();
                    OcspLogger.log(MessageFormat.format(LogHelper.getResource("EV_DEVICE_RESPONDER"), responderName));
                    startRequest(entry, responderName, PRIORITY_DEVICE, deviceIndex++, targetUrls);
                }
            }
            // Go through the list of secondary responders.
            int secondaryIndex = 0;
            Enumeration secondaries = config.getSecondaryResponders().elements();
            while (secondaries.hasMoreElements()) {
                String responderName = (String) secondaries.nextElement();
                OcspLogger.log(MessageFormat.format(LogHelper.getResource("EV_SECONDARY_RESPONDER"), responderName));
                startRequest(entry, responderName, PRIORITY_SECONDARY, secondaryIndex++, targetUrls);
            }
        }
    }

    /**
     * Saves newly seen response certificates and configured certificates to the result cache, skipping any whose
     * fingerprint the device already has.
     *
     * @param fingerprints
     *            Digests that have already been processed, as told to us by the device.
     */
    private void saveResponses(Vector fingerprints) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA");
            byte[] digested = new byte[DIGEST_LENGTH];
            Vector digestedResponses = new Vector();
            ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(outBytes);
            int entryCount = entries.length;
            // Go through all the certificates we've processed.
            for (int i = 0; i < entryCount; ++i) {
                // Skip any without a response.
                if (entries[i].responseBytes != null) {
                    // Decode the embedded sequence.
                    DerDecoder decoder = new DerDecoder(entries[i].responseBytes).readTaggedSequence(1, 0);
                    // Go through its elements.
                    while (!decoder.isAtEnd()) {
                        byte[] responseBuffer = decoder.readRawContents();
                        Object responseKey = new ByteArrayKey(responseBuffer);
                        // Skip this one if we've already processed it this time around.
                        if (digestedResponses.contains(responseKey)) {
                            continue;
                        }
                        // Fold the digest and compare it to the digests that
                        // the device told us it already knew about.
                        byte[] finalDigest = foldDigest(responseBuffer, digested, digest);
                        if (fingerprints.contains(new ByteArrayKey(finalDigest))) {
                            // If we've already seen this fingerprint go ahead
                            // and skip it.
                            continue;
                        }
                        // Data from configured primary or secondary responders
                        // is saved without its URL.
                        if (entries[i].thisUpdate == PRIORITY_PRIMARY || entries[i].thisUpdate == PRIORITY_SECONDARY) {
                            out.writeUTF("");
                        } else {
                            out.writeUTF(entries[i].sourceUrl);
                        }
                        // Write the data, and keep track of it so we don't
                        // store it more than once.
                        out.writeInt(responseBuffer.length);
                        out.write(responseBuffer);
                        digestedResponses.addElement(responseKey);
                    }
                }
            }
            // Now add the configured certificates as well.
            Enumeration certificates = config.getCertificates();
            while (certificates.hasMoreElements()) {
                byte[] nextCert = (byte[]) certificates.nextElement();
                Object certKey = new ByteArrayKey(nextCert);
                // Skip it if we've already seen it.
                if (digestedResponses.contains(certKey)) {
                    continue;
                }
                // Fold the digest and compare it to the digests that
                // the device told us it already knew about.
                byte[] finalDigest = foldDigest(nextCert, digested, digest);
                if (fingerprints.contains(new ByteArrayKey(finalDigest))) {
                    // If we've already seen this fingerprint go ahead and skip
                    // it.
                    continue;
                } else {
                    // Configured certificates carry no URL.
                    out.writeUTF("");
                    // Write the certificate, and keep track of it
                    // so we don't store it more than once.
                    out.writeInt(nextCert.length);
                    out.write(nextCert);
                    digestedResponses.addElement(certKey);
                }
            }
            // If we got any new entries.
            if (digestedResponses.size() > 0) {
                // Dump them into a buffer for storage by the result cache.
                ByteArrayOutputStream resultOutBytes = new ByteArrayOutputStream();
                DataOutputStream resultOut = new DataOutputStream(resultOutBytes);
                resultOut.writeInt(digestedResponses.size());
                resultOut.write(outBytes.toByteArray());
                resultCache.writeBlob(1, resultOutBytes.toByteArray());
            }
        } catch (Asn1Exception exception) {
            // Ignore saving of these responses if there was an ASN decode error.
        } catch (IOException exception) {
            // Ignore saving of these responses if there was an I/O error.
        } catch (NoSuchAlgorithmException exception) {
            // Ignore saving of these responses if there was an environment fault.
        } catch (DigestException exception) {
            // Ignore saving of these responses if there was an environment fault.
        }
    }

    /**
     * Returns a folded form of a digest.
     *
     * @param key
     *            Array of bytes to digest.
     * @param digested
     *            Storage buffer to use.
     * @param digest
     *            Digester to use.
     * @return The digest of the given array of bytes.
     * @exception DigestException
     *                if there was a digesting fault.
     */
    private byte[] foldDigest(byte[] key, byte[] digested, MessageDigest digest) throws DigestException {
        digest.update(key);
        digest.digest(digested, 0, DIGEST_LENGTH);
        // Compute the folded digest.
        byte[] finalDigest = new byte[FINGERPRINT_LENGTH];
        for (int index = 0, secondIndex = FINGERPRINT_LENGTH, thirdIndex = FINGERPRINT_LENGTH
                + FINGERPRINT_LENGTH, fourthIndex = FINGERPRINT_LENGTH + FINGERPRINT_LENGTH
                        + FINGERPRINT_LENGTH; index < FINGERPRINT_LENGTH; ++index, ++secondIndex, ++thirdIndex, ++fourthIndex) {
            finalDigest[index] = (byte) (digested[index] ^ digested[thirdIndex]
                    ^ (digested[secondIndex] ^ digested[fourthIndex]));
        }
        return finalDigest;
    }

    /**
     * Loads the list of digests that the device knows about.
     *
     * @return List of digests.
     */
    private Vector loadFingerprints() {
        byte[] digestData = certSource.getControlData(1);
        Vector fingerprints = new Vector();
        if (digestData != null) {
            ByteArrayInputStream digestBytes = new ByteArrayInputStream(digestData);
            int digestCount = digestData.length / FINGERPRINT_LENGTH;
            try {
                for (int index = 0; index < digestCount; ++index) {
                    byte[] digest = new byte[FINGERPRINT_LENGTH];
                    digestBytes.read(digest);
                    // Fill the entry in with a custom class equivalent to a byte array.
                    fingerprints.addElement(new ByteArrayKey(digest));
                }
            } catch (IOException exception) {
                // If we choke, use what we've got.
            }
        }
        return fingerprints;
    }

    /**
     * Loads the responder URLs that the device knows about.
     *
     * @return List of responder URLs.
     */
    private Vector loadResponderUrls() {
        Vector deviceResponders = new Vector();
        try {
            byte[] responderData = certSource.getControlData(0);
            if (responderData != null) {
                DataInputStream responderBytes = new DataInputStream(new ByteArrayInputStream(responderData));
                int responderCount = responderBytes.readInt();
                while (responderCount-- > 0) {
                    String deviceUrl = responderBytes.readUTF();
                    deviceResponders.addElement(deviceUrl);
                }
            }
        } catch (IOException exception) {
            // If we choke, proceed without increasing the list.
        }
        return deviceResponders;
    }

    /**
     * Starts the process of sending OCSP requests and parsing responses.
     *
     * @return Always true.
     */
    public boolean queryAll() {
        // Load the responder URLs that the device injected.
        Vector deviceResponders = loadResponderUrls();
        // Load the existing fingerprints.
        Vector fingerprints = loadFingerprints();
        int entryCount = certIndexes.length;
        // Process each certificate.
        for (int i = 0; i < entryCount; ++i) {
            // Create an entry for each certificate.
            entries[i] = new CertEntry(this, certSource, certIndexes[i]);
        }
        OcspLogger.log(LogHelper.getResource("EV_BEGINNING_QUERY") + " " + entryCount + " "
                + LogHelper.getResource("EV_CERTIFICATES") + ".");
        // Queue up all of the requests.
        queryResponders(deviceResponders);
        // Wait for any threads to shut down.
        waitForRequests();
        for (int i = 0; i < entryCount; ++i) {
            // Store each entry's selected status in the result cache.
            entries[i].saveTo(resultCache);
        }
        // Save new data to the result cache.
        saveResponses(fingerprints);
        return true;
    }

    /**
     * Initiates an OCSP request in a new thread of execution.
     *
     * @param certEntry
     *            The source of the OCSP request fields.
     * @param responderUrl
     *            The URL to contact.
     * @param urlType
     *            Source type of the responder.
     * @param priorityIndex
     *            Position of the responder within its source.
     * @param controlData
     *            Control data passed to the request builder.
     */
    private void startRequest(CertEntry certEntry, String responderUrl, int urlType, int priorityIndex,
            byte[] controlData) {
        // Initially synchronize on the value lock.
        synchronized (lock) {
            // If we've reached the request limit.
            if (requestsStarted == MAX_REQUESTS) {
                OcspLogger.log(LogHelper.getResource("EV_MAX_NUM_REACHED") + ": " + pendingRequests);
                return;
            }
            // If we've already queried this URL for this entry.
            if (certEntry.queriedUrls.contains(responderUrl)) {
                return;
            }
            // Otherwise, add it to the queried list.
            certEntry.queriedUrls.addElement(responderUrl);
            // Start up a thread to process this entry.
            Thread entryThread = new Thread() {
                private CertEntry entry;
                private String responder;
                private int index;
                private int priority;
                private byte[] devResponders;

                {
                    this.entry = certEntry;
                    this.responder = responderUrl;
                    this.index = urlType;
                    this.priority = priorityIndex;
                    this.devResponders = controlData;
                }

                @Override
                public void run() {
                    try {
                        OcspLogger
                                .log(MessageFormat.format(LogHelper.getResource("EV_REQUESTOR_THREAD_STARTED"), responder,
                                        Integer.toString(index), Integer.toString(priority)));
                        // Create the inner request object.
                        RequestBuilder request = new RequestBuilder(devResponders);
                        // Add the request entry to the request payload.
                        request.addEntry(entry.extensionData, entry.issuerNameHash, entry.issuerKeyHash, entry.serialNumber,
                                entry.responderName);
                        // Write out the request.
                        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
                        request.write(outBytes);
                        byte[] requestBuffer = outBytes.toByteArray();
                        OcspLogger.log(LogHelper.getResource("EV_CONNECTING_TO") + " " + responder);
                        // Send the payload to the responder.
                        HttpURLConnection httpConnection = (HttpURLConnection) new URL(responder).openConnection();
                        // Set up POST parameters.
                        httpConnection.setDoOutput(true);
                        httpConnection.setRequestMethod("POST");
                        httpConnection.setRequestProperty("Content-Type", "application/ocsp-request");
                        httpConnection.setRequestProperty("Content-Length", requestBuffer.length + "");
                        httpConnection.setConnectTimeout(RESPONDER_TIMEOUT);
                        httpConnection.setReadTimeout(RESPONDER_TIMEOUT);
                        // Connect, now that all parameters have been set.
                        httpConnection.connect();
                        // Send the request.
                        OcspLogger.log(LogHelper.getResource("EV_OCSP_REQUEST_SIZE") + ": " + requestBuffer.length);
                        httpConnection.getOutputStream().write(requestBuffer);
                        InputStream responseStream = httpConnection.getInputStream();
                        // Parse the response from the server.
                        OcspResponse response = new OcspResponse(responseStream);
                        httpConnection.disconnect();
                        // If we actually got a response...
                        if (response.getResponseStatus() == OcspResponse.STATUS_SUCCESSFUL) {
                            // Translate the response to the equivalent status object.
                            int status = RESULT_UNKNOWN;
                            switch (response.findCertStatus(entry.issuerNameHash, entry.issuerKeyHash,
                                    entry.serialNumber)) {
                            case OcspResponse.CERT_GOOD:
                                status = RESULT_GOOD;
                                OcspLogger.log(MessageFormat.format(LogHelper.getResource("EV_STATUS_REPORTED_GOOD"),
                                        Integer.toString(entry.index), responder));
                                break;
                            case OcspResponse.CERT_REVOKED:
                                status = RESULT_REVOKED;
                                OcspLogger.log(MessageFormat.format(LogHelper.getResource("EV_STATUS_REPORTED_REVOKED"),
                                        Integer.toString(entry.index), responder));
                                break;
                            case OcspResponse.CERT_UNKNOWN:
                                status = RESULT_UNKNOWN;
                                OcspLogger.log(MessageFormat.format(LogHelper.getResource("EV_STATUS_REPORTED_UNKNOWN"),
                                        Integer.toString(entry.index), responder));
                                break;
                            default:
                                // Ignore it. The default value will be used.
                                break;
                            }
                            // Update the status to the response.
                            entry.updateStatus(index, priority, responder, status,
                                    response.getResponderName(), response.getResponseCertHash(),
                                    response.getResponseSignature(), response.getResponseExtensions());
                        } else {
                            // Otherwise, log that we didn't receive anything back from the server.
                            OcspLogger.log(
                                    MessageFormat.format(LogHelper.getResource("EV_NO_RESPONSE_RECEIVED"), responder));
                        }
                    } catch (Throwable throwable) {
                        // This thread is going to die, so make sure we report it.
                        OcspLogger.log(1,
                                MessageFormat.format(LogHelper.getResource("EV_THROWABLE_KILLED_THREAD"), responder));
                        OcspLogger.logThrowable(throwable);
                    }
                    // Synchronize on the value lock again.
                    synchronized (lock) {
                        // Decrement the number of pending requests, and if there are none...
                        if (--pendingRequests == 0) {
                            // Notify the other threads waiting on the lock.
                            lock.notifyAll();
                        }
                    }
                }
            };
            ++pendingRequests;
            ++requestsStarted;
            // Start up the thread only after we've successfully incremented the
            // number of active threads.
            entryThread.start();
        }
    }

    /** Synchronously waits for any pending requests to finish. */
    private void waitForRequests() {
        // Synchronize on the value lock to wait for other requests to finish.
        synchronized (lock) {
            if (pendingRequests > 0) {
                try {
                    // Now we can wait for the other threads to report against it.
                    lock.wait();
                } catch (InterruptedException exception) {
                    // If anything goes wrong, just bail.
                }
            }
        }
    }

    /**
     * Wraps a byte array so that it compares equal to other wrappers and to plain byte arrays with the same contents.
     */
    private static class ByteArrayKey {
        private byte[] b;

        ByteArrayKey(byte[] b) {
            this.b = b;
        }

        public byte[] getBytes() {
            return b;
        }

        @Override
        public boolean equals(Object object) {
            // Compare against both byte arrays and ourself.
            if (object instanceof ByteArrayKey && Arrays.equals(((ByteArrayKey) object).b, this.b)) {
                return true;
            }
            if (object instanceof byte[] && Arrays.equals((byte[]) object, this.b)) {
                return true;
            }
            return false;
        }
    }
}
