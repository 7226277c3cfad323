/*
 * Holds one certificate's request fields, copied from a ChannelReader when the entry is built,
 * together with the best response reported for it so far. Request threads started by
 * OcspStatusChecker each call updateStatus on the same entry. That method keeps or replaces the
 * held response through StatusPolicy, ranking first by status and then by responder source type
 * and position. The checker also uses queriedUrls so that each URL gets at most one request for
 * this entry. Once every request is done, saveTo copies the chosen response parts and status into
 * a ResultCache.
 */
package net.rim.ippp.frame;

import java.text.MessageFormat;
import java.util.Vector;

import net.rim.ippp.ocsp.status.log.OcspLogger;
import net.rim.protocol.iplayer.base.LogHelper;

/**
 * Keeps track of an entry in a certificate list.
 */
public class CertEntry {

    /** Index of this entry, within the certificate list. */
    public int index;

    /** Issuer name hash of this certificate. */
    public byte[] issuerNameHash;

    /** Issuer key hash of this certificate. */
    public byte[] issuerKeyHash;

    /** Serial number of this certificate. */
    public byte[] serialNumber;

    /** Extension data passed along with the OCSP request. */
    public byte[] extensionData;

    /** Responder data within this certificate. */
    public byte[] responderName;

    /** Responder URLs already queried for this certificate. */
    public Vector queriedUrls;

    /** Source type of the responder that provided the selected status. */
    public int thisUpdate;

    /** Position of that responder within its source. */
    public int nextUpdate;

    /** URL that provided the selected status. */
    public String sourceUrl;

    /** Revocation status value for this certificate. */
    public int status;

    /** Raw response data of the selected response. */
    public byte[] responseIssuerHash;

    /** Raw signature algorithm element of the selected response. */
    public byte[] responseKeyHash;

    /** Raw signature element of the selected response. */
    public byte[] responseSerial;

    /** Raw trailing tagged element of the selected response, if any. */
    public byte[] responseBytes;

    /** Checker that created this entry. */
    private final OcspStatusChecker owner;

    /**
     * Creates an entry for the certificate at the given index.
     *
     * @param owner
     *            Checker that owns this entry.
     * @param source
     *            Source for certificate data.
     * @param index
     *            Index within the data source of this certificate.
     */
    public CertEntry(OcspStatusChecker owner, ChannelReader source, int index) {
        this.owner = owner;
        // The same index is used to read channel data below and to address slots in the result
        // cache; OcspStatusChecker passes an identifier from getChannelIds here, not a position in
        // its entry array.
        this.index = index;
        // Fill in the certificate's attributes.
        issuerNameHash = source.getChannelData(index, 0);
        issuerKeyHash = source.getChannelData(index, 1);
        serialNumber = source.getChannelData(index, 2);
        extensionData = source.getChannelData(index, 4);
        // A null responderName makes the checker skip the certificate's own responder and try only
        // the configured and device sources.
        responderName = source.getChannelData(index, 5);
        // Keep track of the already queried URLs.
        queriedUrls = new Vector();
        // Make sure this gets replaced by any response.
        thisUpdate = Integer.MAX_VALUE;
        // Both ranks start at Integer.MAX_VALUE so that a first response of unknown status still
        // wins on rank: a new source type 1 differs from MAX_VALUE, so ranks 1 and MAX_VALUE are
        // compared, the statuses are equal and 1 < MAX_VALUE, so it replaces the initial state.
        nextUpdate = Integer.MAX_VALUE;
        // Stays null until a response is accepted; updateStatus always sets it together with the
        // response fields.
        sourceUrl = null;
        // Start with an unknown status.
        status = 2;
        // Initialize the response fields.
        responseIssuerHash = null;
        responseKeyHash = null;
        responseSerial = null;
        responseBytes = null;
    }

    /**
     * Writes only when responseIssuerHash was set by an accepted response, so an entry that never
     * accepted one leaves the cache untouched at its index. The trailing responseBytes element is
     * not written here; OcspStatusChecker.saveResponses reads it separately. The method is not
     * synchronized, and queryAll calls it only after waitForRequests returns.
     */
    public void saveTo(ResultCache cache) {
        // Don't try to write entries whose status was never updated.
        if (responseIssuerHash != null) {
            // The three slots receive the raw response data, the signature algorithm element and
            // the signature element, in that order, followed by the chosen status.
            cache.writeSlot(index, ResultCache.SLOT_ISSUER_NAME, responseIssuerHash);
            cache.writeSlot(index, ResultCache.SLOT_ISSUER_KEY, responseKeyHash);
            cache.writeSlot(index, ResultCache.SLOT_SERIAL, responseSerial);
            cache.setStatus(index, status);
        }
    }

    /**
     * Updates the status for this entry. The current status is examined to determine whether using the new status is
     * permitted.
     *
     * @param thisUpdate
     *            Source type of the responder.
     * @param nextUpdate
     *            Position of the responder within its source.
     * @param responderUrl
     *            URL that this status was obtained from.
     * @param status
     *            Status value obtained.
     * @param responseIssuer
     *            Raw response data.
     * @param responseKey
     *            Raw signature algorithm element of the response.
     * @param responseSerial
     *            Raw signature element of the response.
     * @param responseBytes
     *            Raw trailing tagged element of the response, if any.
     */
    public synchronized void updateStatus(int thisUpdate, int nextUpdate, String responderUrl, int status,
            byte[] responseIssuer, byte[] responseKey, byte[] responseSerial, byte[] responseBytes) {
        // Compare by source type, or by position within the source when the source types match.
        int useThisUpdate;
        int useNextUpdate;
        // When the new source type equals the held one, positions within that source are compared;
        // otherwise the source types themselves are. useNextUpdate holds the new rank and
        // useThisUpdate the held rank. Example: held source 1 position 2 against new source 1
        // position 0 compares 0 with 2, while new source 3 position 0 compares 3 with 1.
        if (thisUpdate == this.thisUpdate) {
            useNextUpdate = nextUpdate;
            useThisUpdate = this.nextUpdate;
        } else {
            useNextUpdate = thisUpdate;
            useThisUpdate = this.thisUpdate;
        }
        // Only take the new status if it may replace the current one.
        if (StatusPolicy.shouldReplaceStatus(status, this.status, useNextUpdate, useThisUpdate)) {
            OcspLogger.log(MessageFormat.format(LogHelper.getResource("EV_USING_STATUS_FROM"), Integer.toString(index),
                    responderUrl));
            // Every field is replaced together, so all of them always describe one response, and
            // the synchronized method keeps two request threads from interleaving these writes.
            this.thisUpdate = thisUpdate;
            this.nextUpdate = nextUpdate;
            this.sourceUrl = responderUrl;
            this.status = status;
            this.responseIssuerHash = responseIssuer;
            this.responseKeyHash = responseKey;
            this.responseSerial = responseSerial;
            this.responseBytes = responseBytes;
        } else {
            // A rejected response leaves every field exactly as it was.
            OcspLogger.log(MessageFormat.format(LogHelper.getResource("EV_NOT_USING_STATUS_FROM"), Integer.toString(index),
                    responderUrl));
        }
    }
}
