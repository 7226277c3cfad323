/*
 * Holds one revocation-check result as six fields, all fixed by the constructor and exposed by
 * getters. toArray serializes it to a compact big-endian byte layout, and equals compares every
 * field.
 */
package net.rim.protocol.iplayer.connection.handler.device.crl;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RevocationStatus {
    private int status;
    private long thisUpdate;
    private long nextUpdate;
    private long revocationTime;
    private int reason;
    private boolean validated;

    public RevocationStatus(
        int status,
        long thisUpdate,
        long nextUpdate,
        long revocationTime,
        int reason,
        boolean validated)
    {
        this.status = status;
        this.thisUpdate = thisUpdate;
        this.nextUpdate = nextUpdate;
        this.revocationTime = revocationTime;
        this.reason = reason;
        this.validated = validated;
    }

    public int getStatus() {
        return status;
    }

    public long getThisUpdate() {
        return thisUpdate;
    }

    public long getNextUpdate() {
        return nextUpdate;
    }
    public long getRevocationTime() {
        return revocationTime;
    }
    public int getReason() {
        return reason;
    }

    public boolean isValidated() {
        return validated;
    }

    /**
     * Writes status (4 bytes), thisUpdate and nextUpdate (8 bytes each), which gives 20 bytes;
     * status 1 adds revocationTime (8) and reason (4), which gives 32 bytes. The validated flag is
     * never written, and an IOException makes the result null.
     */
    public byte[] toArray() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(status);
            dos.writeLong(thisUpdate);
            dos.writeLong(nextUpdate);
            // Revocation details are only written for status 1 (revoked).
            if (status == 1) {
                dos.writeLong(revocationTime);
                dos.writeInt(reason);
            }
            dos.close();
            baos.close();
            return baos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Compares all six fields, including validated, revocationTime and reason, even when status is
     * not 1. So two objects with identical toArray output can still be unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof RevocationStatus) {
            RevocationStatus comparisonRs = (RevocationStatus) o;
            if (comparisonRs.status != status) {
                return false;
            }
            if (comparisonRs.thisUpdate != thisUpdate) {
                return false;
            }
            if (comparisonRs.nextUpdate != nextUpdate) {
                return false;
            }
            if (comparisonRs.revocationTime != revocationTime) {
                return false;
            }
            if (comparisonRs.reason != reason) {
                return false;
            }
            if (comparisonRs.validated != validated) {
                return false;
            }
            return true;
        }
        return false;
    }
}
