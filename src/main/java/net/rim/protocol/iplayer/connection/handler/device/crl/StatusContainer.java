/*
 * Holds the outcome of one certificate status check as six values set once in the constructor and
 * read back through getters. toArray packs the status and both update times into a big-endian byte
 * array, adding the revocation time and reason only for a revoked status. equals compares all six
 * fields. The verified flag never appears in the serialized bytes, so it travels only with the
 * object itself.
 */
package net.rim.protocol.iplayer.connection.handler.device.crl;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Contains the response to a status request
 */
public class StatusContainer {

    // Certificate status
    private int _status;

    // Time that the container was posted
    private long _thisUpdate;

    // Time at which newer status information will be available.
    private long _nextUpdate;

    // Revocation time millis.  Used only if the status is revoked.
    private long _revocation;

    // Revocation reason.  Used only if the status is revoked
    private int _reason;

    // Indicates whether the request has been verified
    private boolean _verified;

    /**
     * Constructor
     * @param status Certificate status (i.e. OCSPRespStatus.*)
     * @param thisUpdateMillis The time the container was posted
     * @param nextUpdateMillis The time at which newer status information will be available.
     * @param revocationMillis The time the certificate was revoked
     * @param reason The reason the certificate was revoked (i.e. X509CRLEntry.*)
     * @param verified <tt>true</tt> if this container has been verified; <tt>false</tt> otherwise.
     */
    public StatusContainer(int status, long thisUpdateMillis, long nextUpdateMillis, long revocationMillis,
            int reason, boolean verified) {
        // Values are stored as given with no range checks, so any status or reason code is
        // accepted.
        _status = status;
        _thisUpdate = thisUpdateMillis;
        _nextUpdate = nextUpdateMillis;
        _revocation = revocationMillis;
        _reason = reason;
        _verified = verified;
    }

    /**
     * Accessor
     * @return The status (i.e. OCSPRespStatus.*)
     */
    public int getStatus() {
        return _status;
    }

    /**
     * Accessor
     * @return The time at which the container was posted
     */
    public long getThisUpdate() {
        return _thisUpdate;
    }

    /**
     * Accessor
     * @return The time at which newer status information will be available.
     */
    public long getNextUpdate() {
        return _nextUpdate;
    }

    /**
     * Accessor
     * @return The time of the revocation (this is only used if the status is OCSPRespStatus.Revoked)
     */
    public long getRevocation() {
        return _revocation;
    }

    /**
     * Accessor
     * @return The reason for the revocation (this is only used if the status is OCSPRespStatus.Revoked)
     */
    public int getReason() {
        return _reason;
    }

    /**
     * Accessor
     * @return <tt>true</tt> if this container has been verified; <tt>false</tt> otherwise.
     */
    public boolean isVerified() {
        return _verified;
    }

    /**
     * Converts this container to a byte array
     * @return A byte array representing this container
     */
    public byte[] toArray() {
        // The layout is an int status (4 bytes), a long thisUpdate (8) and a long nextUpdate (8),
        // for 20 bytes in all. A revoked status appends a long revocation (8) and an int reason
        // (4), for 32 bytes.
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);

            dataStream.writeInt(_status);
            dataStream.writeLong(_thisUpdate);
            dataStream.writeLong(_nextUpdate);

            // Revocation details are only written for a revoked status
            if (_status == 1) {
                dataStream.writeLong(_revocation);
                dataStream.writeInt(_reason);
            }

            // Closing the DataOutputStream flushes anything it holds into byteStream before the
            // bytes are taken out.
            dataStream.close();
            byteStream.close();

            return byteStream.toByteArray();
        } catch (IOException e) {
            // On an IOException the caller receives null instead of a partial array, so callers
            // must check for null.
            return null;
        }
    }

    /**
     * @see java.lang.Object#equals(Object)
     */
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (object instanceof StatusContainer) {
            StatusContainer container = (StatusContainer) object;
            // Revocation time and reason are compared whatever the status, so two non-revoked
            // containers that serialize to the same bytes can still be unequal.
            if (container._status != _status) {
                return false;
            }
            if (container._thisUpdate != _thisUpdate) {
                return false;
            }
            if (container._nextUpdate != _nextUpdate) {
                return false;
            }
            if (container._revocation != _revocation) {
                return false;
            }
            if (container._reason != _reason) {
                return false;
            }
            // The verified flag is compared too, even though toArray never writes it.
            if (container._verified != _verified) {
                return false;
            }
            return true;
        } else {
            return false;
        }

    }
}
