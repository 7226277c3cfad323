/*
 * Queries OCSP responders for every certificate in a data source, using one thread per responder
 * and certificate, keeps the best answer for each certificate and writes the results to a store
 * sink. checkCertificates drives the sequence: it loads the stored device responder URLs and
 * cached keys, builds one CertInfoHolder per entry, starts request threads through
 * queryResponders, and blocks in awaitRequests until the active count falls to zero. It then saves
 * each holder's chosen status and any new response entries. The threads share the holders and the
 * two request counters; the counters change only while lock is held, and applyStatus is
 * synchronized on its holder.
 */
package net.rim.ippp.ocsp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.ocsp2.OcspLogger;
import net.rim.ippp.proxy.service.handler.core.security.certificate.status.ocsp.transport.Asn1Reader;
import net.rim.ippp.proxy.service.handler.core.security.certificate.status.ocsp.transport.DecodingException;
import net.rim.ippp.transport.HttpFetcher;

/**
 * Sends OCSP requests to various responders and collects the responses
 * for a set of certificates.
 */
public class OcspStatusChecker {
    /**
     * Supplies the responder groups, the switches for certificate and device responders, and the
     * extra entries used by saveResponses.
     */
    private OcspConfig responderConfig;

    private CertDataSource certSource;
    private CertStoreSink certStore;

    /**
     * Entry IDs are taken from the source once, at construction; holders[i] belongs to certIds[i].
     */
    private int[] certIds;
    private CertInfoHolder[] holders;

    // counts of threads, for concurrency control
    private int activeRequests;       // currently running 
    /**
     * totalRequests is never decremented, so MAX_REQUESTS limits the whole lifetime of this
     * checker. activeRequests falls back to zero as threads finish and drives awaitRequests.
     */
    private int totalRequests;        // started since this object was instantiated

    /**
     * This monitor guards both counters and the duplicate-URL check; request threads reach it
     * through getLock.
     */
    private Object lock;

    /**
     * Caps the total number of requests started, across all certificates and responder types; once
     * the cap is reached, startRequestor logs and drops every further request.
     */
    private static final int MAX_REQUESTS = 30;

    private static final byte RESULT_GOOD     = 0;
    private static final byte RESULT_REVOKED  = 1;
    private static final byte RESULT_UNKNOWN  = 2;

    // OCSP response status values
    private static final byte RESPONSE_SUCCESSFUL         = 0;
    private static final byte RESPONSE_MALFORMED          = 1;
    private static final byte RESPONSE_INTERNAL_ERROR     = 2;
    private static final byte RESPONSE_TRY_LATER          = 3;
    private static final byte RESPONSE_SIG_REQUIRED       = 4;
    private static final byte RESPONSE_UNAUTHORIZED       = 5;

    private static final byte SOURCE_CERT_RESPONDER     = 0;
    private static final byte SOURCE_PRIMARY            = 1;
    private static final byte SOURCE_SECONDARY          = 2;

    private static final byte MODE_OFF    = 0;
    private static final byte MODE_ON     = 1;

    // responder types passed to startRequestor
    private static final int ENTRY_FIRST  = 0;  // certificate's own responder
    private static final int ENTRY_SECOND = 1;  // primary responders
    private static final int ENTRY_THIRD  = 2;  // device responders
    private static final int ENTRY_FOURTH = 3;  // secondary responders

    /**
     * A responder certificate must start with this tag before its URL is read; any other tag means
     * no own-responder request is sent.
     */
    private static final int CERT_RESPONDER_EXT_TYPE    = 6;
    
    private static final int SHA_DIGEST_LENGTH = 20; // bytes
    
    private static final int DEFAULT_TIMEOUT = 10;
    
    /**
     * Length of a cache key: the 20-byte SHA-1 digest folded into four 5-byte chunks.
     */
    private static final int HASH_CHUNK_LENGTH = 5;

    private static final int CHUNK_COUNT = 2;

    private static final int NONE_INDEX = 0;
    private static final int ONE_INDEX  = 1;


    /**
     * Construct a new OcspStatusChecker with the specific source and sink for certificates
     * and an OCSP configuration.
     */
    public OcspStatusChecker(CertDataSource source, CertStoreSink store, OcspConfig config) {
        this.certSource = source;
        this.certStore = store;
        // The constructor sets every store to DEFAULT_TIMEOUT, replacing whatever timeout it had.
        this.certStore.setTimeout(DEFAULT_TIMEOUT);
        this.responderConfig = config;

        // get certificate IDs
        this.certIds = source.getEntryIds();

        // prepare holders for all certificates
        this.holders = new CertInfoHolder[certIds.length];

        // initialize thread count and lock objects
        this.activeRequests = 0;
        this.totalRequests = 0;
        this.lock = new Object();
    }

    /**
     * Send requests for all certificates to the certificate's own responder (if enabled),
     * the primary responders, the device responders (if enabled) and the secondary
     * responders. Only one request is sent for each responder+certificate combination.
     */
    private void queryResponders(Vector deviceUrls) {
        String responderUrl;
        int numEntries = certIds.length;

        // nonce used by all requests
        byte[] nonce = certSource.getRecord(CertStoreSink.KEY_ENTRY);

        byte[] certificate;
        Asn1Reader certAsn1;
        int certType;

        // Each certificate asks responders in a fixed order: its own, then primary, device and
        // secondary. startRequestor skips a URL already requested for the holder, so a URL listed
        // in several groups is requested once, under the first group that lists it, and that
        // group's type sets its priority.
        for (int j = 0; j < numEntries; j++) {
            CertInfoHolder holder = holders[j];

            // try to ask the cert responder first
            if (responderConfig.useCertificateResponder()) {
                // get responder from the certificate
                certificate = holder.responderCert;
                
                if (certificate != null) {
                    try {
                        // A malformed responder certificate only skips this certificate's
                        // own-responder request; the catches below let the configured groups still
                        // run.
                        certAsn1 = new Asn1Reader(certificate);

                        // get responder location; if the type does not match,
                        // no request is sent
                        certType = certAsn1.peekTag();
                        // Only a responder certificate whose first tag is CERT_RESPONDER_EXT_TYPE
                        // yields a URL.
                        if (certType == CERT_RESPONDER_EXT_TYPE) {
                            responderUrl = certAsn1.readTaggedString(2, 6);
                            OcspLogger.log(MessageFormat.format(ProxyLogger.getResource("EV_CERTIFICATE_RESPONDER"),
                                responderUrl));
                            startRequestor(holder, responderUrl, ENTRY_FIRST, 0, nonce);
                        }
                    } catch (IOException ioe) {
                        // abort
                    } catch (DecodingException de) {
                        // abort
                    }
                }
            } // if useCertResonder

            // start threads to send primary requests 
            int counter = 0;
            Enumeration e = responderConfig.getPrimaryResponders().elements();
            while (e.hasMoreElements()) {
                responderUrl = (String)e.nextElement();
                OcspLogger.log(MessageFormat.format(ProxyLogger.getResource("EV_PRIMARY_RESPONDER"),
                                                 responderUrl));
                // counter numbers the responders of a group in listing order and becomes the
                // priority index, where the lower index wins when statuses tie. It advances even
                // when startRequestor drops the request, so each index matches the responder's
                // list position.
                startRequestor(holder, responderUrl, ENTRY_SECOND, counter++, nonce);
            }

            // try to ask device responders next
            if (responderConfig.useDeviceResponders()) {
                // The counter is reset for each group because applyStatus compares indexes only
                // between responses of the same type.
                counter = 0;
                e = deviceUrls.elements();
                while (e.hasMoreElements()) {
                    responderUrl = (String)e.nextElement();
                    OcspLogger.log(MessageFormat.format(ProxyLogger.getResource("EV_DEVICE_RESPONDER"),
                                                responderUrl));
                    startRequestor(holder, responderUrl, ENTRY_THIRD, counter++, nonce);
                }
            }
            
            // finally try to ask backup responders
            counter = 0;
            e = responderConfig.getSecondaryResponders().elements();
            while (e.hasMoreElements()) {
                responderUrl = (String)e.nextElement();
                OcspLogger.log(MessageFormat.format(ProxyLogger.getResource("EV_SECONDARY_RESPONDER"), 
                                                 responderUrl));
                startRequestor(holder, responderUrl, ENTRY_FOURTH, counter++, nonce);
            }

        } // for each certificate       
    }

    /**
     * Collect the entries of the responses received during the current session, plus the
     * additional entries of the configuration, and save those whose 5-byte cache key
     * is not among the keys from previous sessions (knownCacheKeys).
     */
    private void saveResponses(Vector knownCacheKeys) {
        // Any decoding, stream or digest failure abandons the whole save. putRecord is the last
        // step, so nothing partial is written.
        try {
            // for computing SHA-1 hashes
            MessageDigest md = MessageDigest.getInstance("SHA");
            // One buffer is reused for every digest; computeKey overwrites it on each call.
            byte[] digest = new byte[SHA_DIGEST_LENGTH];

            // Holds the wrapped serials saved in this session. It drops repeats across
            // certificates and configuration entries, and it also supplies the final count.
            Vector hashedSerials = new Vector();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(baos);

            int numEntries = holders.length;
            for (int i = 0; i < numEntries; i++) {

               // A holder that never accepted a response has null responseData and contributes
               // nothing.
               if (holders[i].responseData != null) {

                    // The elements inside the part returned by readTagged(1, 0) are what get
                    // saved.
                    Asn1Reader reader = new Asn1Reader(holders[i].responseData).readTagged(1, 0);

                    byte[] tmpSerialNumber;
                    ByteArrayWrapper wrapSerialNumbFirstTime;
                    byte[] trunkSHA1;
                    ByteArrayWrapper wrapSerialNumbSecondTime;

                    while (!reader.isAtEnd()) {
                        tmpSerialNumber = reader.readElement();
                        wrapSerialNumbFirstTime= new ByteArrayWrapper(tmpSerialNumber);

                        // if serial has already been seen this session, don't save the response
                        if (hashedSerials.contains(wrapSerialNumbFirstTime)) {
                            continue;
                        }

                        // compute the SHA-1 hash, folded into a 5-byte key
                        trunkSHA1 = computeKey(tmpSerialNumber, digest, md);

                        // if the response is already in our cache, don't save it
                        wrapSerialNumbSecondTime= new ByteArrayWrapper(trunkSHA1);
                        // The known keys are 5-byte folded digests, so each serial is compared in
                        // that form rather than raw.
                        if (knownCacheKeys.contains(wrapSerialNumbSecondTime)) {
                            continue;
                        }

                        // the responder URL is not saved for primary and secondary responders
                        if ((holders[i].responderType == ENTRY_SECOND) ||
                            (holders[i].responderType == ENTRY_FOURTH)) {
                            // Primary and secondary URLs are written as empty strings; only
                            // certificate and device responder URLs are stored with the entry.
                            stream.writeUTF("");
                        } else {
                            stream.writeUTF(holders[i].responderUrl);                              
                        }

                        // Each saved entry is laid out as a UTF URL, an int length and the raw
                        // bytes.
                        stream.writeInt(tmpSerialNumber.length);
                        stream.write(tmpSerialNumber);

                        hashedSerials.addElement(wrapSerialNumbFirstTime);
                    }
                }
            }
            
            // the additional entries of the configuration are saved the same way
            Enumeration responderHashesEnum = responderConfig.getAdditionalEntries();
            while (responderHashesEnum.hasMoreElements()) {
                // Configuration entries are byte arrays and go through the same duplicate and
                // cache checks, always with an empty URL.
                byte[] tmpSerialNumber = (byte[])responderHashesEnum.nextElement();
                ByteArrayWrapper wrapSerialNumbFirstTime= new ByteArrayWrapper(tmpSerialNumber);
                
                // if serial has already been seen this session, don't save the response
                if (hashedSerials.contains(wrapSerialNumbFirstTime)) {
                    continue;
                }

                // compute the SHA-1 hash, folded into a 5-byte key
                byte[] trunkSHA1 = computeKey(tmpSerialNumber, digest, md);

                // if the response is already in our cache, don't save it
                ByteArrayWrapper wrapSerialNumbSecondTime= new ByteArrayWrapper(trunkSHA1);
                if (knownCacheKeys.contains(wrapSerialNumbSecondTime)) {
                    continue;
                }
                
                // save response serial
                stream.writeUTF("");
                stream.writeInt(tmpSerialNumber.length);
                stream.write(tmpSerialNumber);

                hashedSerials.addElement(wrapSerialNumbFirstTime);
            }

            // This equals the number of entries written, because an element is added to
            // hashedSerials exactly when one is written.
            int numSaved = hashedSerials.size();

            // write the response count in front of the accumulated response data
            if (numSaved > 0) {
                ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                DataOutputStream stream2 = new DataOutputStream(baos2);
                // The count goes first, so the body is buffered separately until the count is
                // known. For example, three saved entries give a 4-byte 3 followed by the three
                // entries.
                stream2.writeInt(numSaved);
                stream2.write(baos.toByteArray());
                certStore.putRecord(CertStoreSink.KEY_RECORD, baos2.toByteArray());
            }
            
        } catch (DecodingException ioe) {
            // abort
        } catch (IOException ioe) {
            // abort
        } catch (NoSuchAlgorithmException iae) {
            // abort
        } catch (DigestException iae) {
            // abort
        }
    }

    /**
     * Compute a 5-byte key from a byte array by folding its SHA-1 digest.
     */
    private byte[] computeKey(byte[] source, byte[] digest, MessageDigest md) 
        throws DigestException {

        // digest() finishes the hash of source alone and resets md, so the same instance can be
        // reused for the next key.
        md.update(source);
        md.digest(digest, 0, SHA_DIGEST_LENGTH);

        byte[] key = new byte[HASH_CHUNK_LENGTH];

        // XOR digest bytes i, i + 5, i + 10 and i + 15
        int idx0 = 0; 
        int idx1 = HASH_CHUNK_LENGTH;
        int idx2 = 2 * HASH_CHUNK_LENGTH;
        int idx3 = 3 * HASH_CHUNK_LENGTH;
        // Each of the 20 digest bytes is used exactly once; for i = 4 the indexes are 4, 9, 14 and
        // 19.
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte)(digest[idx0++] ^
                            (digest[idx1++] ^
                            (digest[idx2++] ^
                            digest[idx3++])));
        }
                
        return key;             
    }

    /**
     * Read a set of 5-byte cache keys from cert source record 1, and return them in a Vector
     * as wrapped byte arrays.
     */
    private Vector loadKnownKeys() {
        // previously stored key set (null if not previously stored)
        byte[] knownKeyBytes = certSource.getRecord(CertStoreSink.KEY_RECORD);
        Vector knownKeys = new Vector();

        if (knownKeyBytes != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(knownKeyBytes);

            // Integer division drops a trailing partial key: 12 bytes give two keys and the last 2
            // bytes are ignored. A null record gives an empty Vector.
            int numKeys = knownKeyBytes.length / HASH_CHUNK_LENGTH;
            try {
                byte[] key;

                for (int i = 0; i < numKeys; i++) {
                    key = new byte[HASH_CHUNK_LENGTH];
                    // Each read finds a full key, because numKeys never exceeds the number of
                    // whole keys available.
                    bais.read(key);
                    knownKeys.addElement(new ByteArrayWrapper(key));
                }
            } catch (IOException e) {               
            }
        }
        return knownKeys;
    }

    /**
     * Read a set of OCSP responder URLs from cert source record 0, and return them as a 
     * Vector of Strings.
     */
    private Vector loadResponderUrls() {
        Vector responderUrls = new Vector();

        try {
            byte[] tempBytes = certSource.getRecord(CertStoreSink.KEY_HEADER);

            if (tempBytes != null) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(tempBytes));

                // The layout is an int count followed by that many UTF strings. A zero or negative
                // count yields an empty list, and a truncated record keeps the URLs read before
                // the failure.
                int numResponders = dis.readInt();

                while (numResponders-- > 0) {
                    String resp = dis.readUTF();
                    responderUrls.addElement(resp);
                }
            }
        } catch (IOException ioe) {
            // keep the URLs read so far
        }
        return responderUrls;
    }

    /**
     * Attempt to make status requests from available OCSP responders for all certificates
     * in the store linked to this OcspStatusChecker.
     */
    public boolean checkCertificates() {

        // the OCSP responders stored for the device
        Vector deviceUrls = loadResponderUrls();

        // the cache keys of previously saved responses
        Vector knownKeys = loadKnownKeys();

        // send requests to responders for every certificate, as required
        int numEntries = certIds.length;
        // The holders must exist before queryResponders, which reads holders[j] for every index.
        // They are rebuilt on each call, so earlier results do not carry over.
        for (int i = 0; i < numEntries; i++) {
            holders[i] = new CertInfoHolder(certSource, certIds[i]);
        }
        OcspLogger.log(ProxyLogger.getResource("EV_BEGINNING_QUERY") + " " + numEntries + " " 
            + ProxyLogger.getResource("EV_CERTIFICATES") + ".");
        // Returns once all threads are started; results arrive later, in the holders.
        queryResponders(deviceUrls);
        awaitRequests();

        // store status updates
        for (int i = 0; i < numEntries; i++) {
            // This runs only after awaitRequests, which waits for the active request count to
            // reach zero.
            holders[i].saveTo(certStore);
        }
        
        // save the response entries that are not yet cached
        saveResponses(knownKeys);
        
        // Always returns true; failures in requests or saving are only logged or dropped.
        return true;
    }

    private void startRequestor(CertInfoHolder holder, String url, int source, 
        int index, byte[] currentNonce) {
        // Runs under the lock so the cap check, the duplicate check and both counter updates act
        // as one step against threads that are finishing.
        synchronized (lock) {
            // The limit counts requests ever started, so once 30 have been sent, every later
            // request for any certificate is dropped.
            if (totalRequests == MAX_REQUESTS) {
                OcspLogger.log(ProxyLogger.getResource("EV_MAX_NUM_REACHED") 
                            + ": " + activeRequests);
                return;
            }

            // Only one request is sent per URL per certificate. The URL is recorded before the
            // thread starts, so a later group listing it is skipped.
            if (holder.responses.contains(url)) {
                return;
            }

            holder.responses.addElement(url);
            
            SingleRequestorThread thread = new SingleRequestorThread(holder, url, source, 
                index, currentNonce);

            // The counters are raised before start, so the new thread's final decrement always has
            // a matching increment.
            activeRequests++;
            totalRequests++;

            // The thread starts inside the lock, and its final decrement cannot run until this
            // lock is released.
            thread.start();
        }
    }

    private void awaitRequests() {
        synchronized (lock) {                       
            // If every thread has already finished, the count is zero and there is no wait.
            // Otherwise the thread that brings the count to zero calls notifyAll. An interrupt
            // ends the wait early and the caller proceeds.
            if (activeRequests > 0) {
                try {
                    // wait releases lock, so finishing threads can decrement the count and notify.
                    lock.wait();
                } catch (InterruptedException e) {
                    // interrupted, continue
                }
            }
        }
    }
    
    /**
     * A class to hold a few of the pieces of information about a certificate that are needed 
     * often, as well as the information learned about the certificate's status from received
     * OCSP responses.
     */
    private class CertInfoHolder {
        
        /**
         * Entry ID in the source and the sink, not an index into holders.
         */
        public int certIndex;

        /**
         * Set from the accepted response; saveTo writes only when this is non-null.
         */
        public byte[] ocspNonce;
        
        public byte[] issuerNameHash;
        public byte[] issuerKeyHash;
        public byte[] serialNumber;

        public byte[] extraData;
        
        // Certificate responder location, if available.
        public byte[] responderCert;
        
        // URLs of the responders already requested for this certificate
        public Vector responses;

        // The status, responderUrl and response fields track the information of the
        // single response with the highest priority. Comparisons for this selection are 
        // made using status, responderType and responderIndex.
        public int responderType;
        public int responderIndex;
        public int status;
        public String responderUrl;
        public byte[] rawResponse;
        public byte[] responseData;
        public byte[] signature;

        public CertInfoHolder(CertDataSource certStore, int certIndex) {            
            // certificate identifying CertEntryIDs
            this.certIndex = certIndex;
            
            // Source fields 0, 1 and 2 feed both the request and findStatus's match. Field 4 is
            // extra request data and field 5 is the responder certificate.
            this.issuerNameHash = certStore.getEntryData(certIndex, 0);
            this.issuerKeyHash = certStore.getEntryData(certIndex, 1);
            this.serialNumber = certStore.getEntryData(certIndex, 2);

            this.extraData = certStore.getEntryData(certIndex, 4); 
            
            // responder certificate, from store
            this.responderCert = certStore.getEntryData(certIndex, 5);

            // empty Vector for keeping track of which responders we've already sent a request to
            this.responses = new Vector();
            
            // initialize responder info for future comparisons
            this.responderType = Integer.MAX_VALUE;
            // MAX_VALUE means no response yet. A first response whose status equals the initial
            // status still wins the tie, since any real type is smaller.
            this.responderIndex = Integer.MAX_VALUE;
            this.responderUrl = null;

            this.status = OcspResponse.CERT_STATUS_UNKNOWN;
            this.ocspNonce = null;
            this.rawResponse = null;
            this.signature = null;
            this.responseData = null;
        }
        
        public synchronized void applyStatus(int sourceType, int sourceIndex, String url, int status,
            byte[] currentNonce, byte[] response, byte[] sig, byte[] data) {
            
            // within the same responder type, the responder index decides the priority
            int currentType;
            int currentIndex;
            // For the same type, the new index is compared with the held index; for different
            // types, the new type is compared with the held type. isPreferred receives the new
            // value first, so the smaller number wins a tie. Held primary index 2 against new
            // primary index 0 with equal status gives 0 < 2 and is accepted; a new secondary (3)
            // against a held primary (1) gives 3 < 1 and is rejected.
            if (sourceType == this.responderType) {
                currentType = sourceIndex;
                currentIndex = this.responderIndex;
            } else {
                currentType = sourceType;
                currentIndex = this.responderType;
            }
        
            // applyStatus is synchronized because several request threads for the same certificate
            // can report at once, and the check and the update must not interleave.
            if (CertStatusPolicy.isPreferred(status, this.status, currentType, currentIndex)) {
                OcspLogger.log(MessageFormat.format(ProxyLogger.getResource("EV_USING_STATUS_FROM"),
                                                                            Integer.toString(certIndex), url));
                // Type, index, URL, status and the response parts are replaced together, so they
                // always describe the same accepted response.
                this.responderType = sourceType;
                this.responderIndex = sourceIndex;
                this.responderUrl = url;
                this.status = status;
                this.ocspNonce = currentNonce;
                this.rawResponse = response;
                this.signature = sig;
                this.responseData = data;
            }
            else {
                OcspLogger.log(MessageFormat.format(ProxyLogger.getResource("EV_NOT_USING_STATUS_FROM"),
                                                                                 Integer.toString(certIndex), url));
            }
        }

        public void saveTo(CertStoreSink store) {
            if (this.ocspNonce != null) {
                // Fields 0 to 2 of the sink entry receive the nonce, raw response and signature,
                // written together with the status. A certificate with no accepted response leaves
                // the sink unchanged.
                store.putEntryData(this.certIndex, 0, this.ocspNonce);
                store.putEntryData(this.certIndex, 1, this.rawResponse);
                store.putEntryData(this.certIndex, 2, this.signature);
                store.putEntryStatus(this.certIndex, this.status);
            }
        }
    }

    /**
     * A class to encapsulate the thread used in sending and processing a single OCSP request.
     */
    private class SingleRequestorThread extends Thread {     
        private CertInfoHolder holder;
        private String responderUrl;
        private int requestType;
        private int requestIndex;
        private byte[] nonce;

        public SingleRequestorThread(CertInfoHolder holder, String responderUrl, 
            int requestType, int requestIndex, byte[] nonce) {
            this.holder = holder;
            this.responderUrl = responderUrl;
            this.requestType = requestType;
            this.requestIndex = requestIndex;
            this.nonce = nonce;
        }

        @Override
        public void run() {
            try {
                OcspLogger.log(MessageFormat.format(ProxyLogger.getResource("EV_REQUESTOR_THREAD_STARTED"),
                    this.responderUrl, Integer.toString(this.requestType), 
                    Integer.toString(this.requestIndex)));
                
                // build OCSP request
                OcspRequest myRequestor = new OcspRequest(nonce);

                myRequestor.addCertificate(holder.extraData, holder.issuerNameHash,
                               holder.issuerKeyHash, holder.serialNumber,
                               holder.responderCert);
                 
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                myRequestor.writeTo(bos);
                byte[] requestBytes = bos.toByteArray();

                byte[] responseBytes;
                OcspResponse response;
                     
                OcspLogger.log(ProxyLogger.getResource("EV_CONNECTING_TO") 
                    + " " + this.responderUrl);

                // This call blocks on the network while other requests continue in their own
                // threads.
                responseBytes = HttpFetcher.post(this.responderUrl,
                    "application/ocsp-request", requestBytes);

                // parse response
                ByteArrayInputStream bais = new ByteArrayInputStream(responseBytes);
                // Parsing errors thrown here reach the Throwable handler below, which logs them;
                // the thread is still counted as finished.
                response = new OcspResponse(bais);
                
                // Zero matches RESPONSE_SUCCESSFUL; any other value is logged and nothing is
                // applied.
                if (response.getStatus() == 0) {     
                    
                    // handle success
                    int status = OcspResponse.CERT_STATUS_UNKNOWN;
                    int statByte = response.findStatus(holder.issuerNameHash, 
                        holder.issuerKeyHash, holder.serialNumber);
                    
                    // A value from findStatus that matches none of the cases leaves status as
                    // unknown, and the response is still offered to applyStatus.
                    switch(statByte) {
                        case OcspResponse.CERT_STATUS_GOOD: {
                            status = OcspResponse.CERT_STATUS_GOOD;
                            OcspLogger.log(MessageFormat.format(ProxyLogger.getResource("EV_STATUS_REPORTED_GOOD"),
                                Integer.toString(this.holder.certIndex), this.responderUrl));
                            break;
                        }
                        case OcspResponse.CERT_STATUS_REVOKED: {
                            status = OcspResponse.CERT_STATUS_REVOKED;
                            OcspLogger.log(MessageFormat.format(ProxyLogger.getResource("EV_STATUS_REPORTED_REVOKED"),
                                Integer.toString(this.holder.certIndex), this.responderUrl));
                            break;
                        }
                        case OcspResponse.CERT_STATUS_UNKNOWN: {
                            status = OcspResponse.CERT_STATUS_UNKNOWN;
                            OcspLogger.log(MessageFormat.format(ProxyLogger.getResource("EV_STATUS_REPORTED_UNKNOWN"),
                                Integer.toString(this.holder.certIndex), this.responderUrl));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                
                    this.holder.applyStatus(this.requestType, this.requestIndex, this.responderUrl, status,
                        response.getResponderName(), response.getIssuerNameHash(), 
                        response.getIssuerKeyHash(), response.getNonce());   
                }
                else {
                    OcspLogger.log(MessageFormat.format(ProxyLogger.getResource("EV_NO_RESPONSE_RECEIVED"),
                        this.responderUrl));
                }
            } catch (Throwable t) {
                OcspLogger.log(1, 
                    MessageFormat.format(ProxyLogger.getResource("EV_THROWABLE_KILLED_THREAD"),
                    this.responderUrl));
                OcspLogger.logException(t);
            }
            // This runs after the try whatever happened, because Throwable is caught above.
            // Without it, a failed thread would leave activeRequests above zero and awaitRequests
            // waiting. The decrement and the notify use the same lock that awaitRequests waits on.
            synchronized(getLock(OcspStatusChecker.this)) {
                // Only the thread that brings the count to zero wakes the waiter; earlier
                // finishers only decrement.
                if (decrementActive(OcspStatusChecker.this) == 0) {
                    getLock(OcspStatusChecker.this).notifyAll();
                }
            }
        } // end of run()
    }  // end of private inner class SingleRequestorThread

    /**
     * A class used for wrapping byte arrays, so they can be e.g. put into Vectors. 
     * Implements an equals method that takes into account content, not reference.
     */
    private class ByteArrayWrapper {
        /**
         * Equality compares array contents. Vector.contains calls the argument's equals, so every
         * lookup in this file runs through this method; only equals is overridden.
         */
        private byte[] bytes;

        public ByteArrayWrapper(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] getBytes() {
            return bytes;
        }

        /**
         * Implements an equals method that compares the contents of byte arrays.
         * The other object can optionally be a (unwrapped) byte array.
         */ 
        @Override
        public boolean equals(Object other) {
            // if other object is a (wrapped) ByteArrayWrapper
            if ( (other instanceof ByteArrayWrapper) && 
                Arrays.equals(((ByteArrayWrapper)other).bytes, bytes) ) {
                return true;
            }

            // or if other object is an array of bytes
            if ( (other instanceof byte[]) && 
                Arrays.equals((byte[])other, bytes) ) {
                return true;
            }

            // otherwise return false
            return false;
        }
    }  // end of private inner class ByteArrayWrapper
    
    // Accessor to lock object
    public static Object getLock(OcspStatusChecker checker) {
        // Gives the inner thread class public static access to the private lock.
        return checker.lock;
    }

    // Accessor to active requests counter
    public static int decrementActive(OcspStatusChecker checker) {
        // Must be called while holding the monitor returned by getLock, which guards the counter;
        // returns the count after the decrement.
        return --checker.activeRequests;
    }

}
