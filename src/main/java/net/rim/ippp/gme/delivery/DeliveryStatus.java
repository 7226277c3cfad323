/*
 * Holds the tracking state of one sent message: its transaction ID, its destination, an absolute
 * expiry time in milliseconds and the acknowledged, failed and timed-out flags, each readable
 * through getters and settable through setters or the public fields.
 */
package net.rim.ippp.gme.delivery;

public class DeliveryStatus {
    public int transactionId;
    public boolean acknowledged = false;
    public boolean failed = false;
    public boolean timedOut = false;
    public long expiry = 0;
    public String destination;

    public String getDestination() {
        return destination;
    }

    public long getExpiry() {
        return expiry;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    /**
     * Live only when an expiry was set and has not yet passed: expiry 0 means unset and gives
     * false; with expiry = now + 1000 the result is true for one second and false afterwards; an
     * expiry equal to the current millisecond still counts as live.
     */
    public boolean isLive() {
        return (expiry == 0) ? false : ((expiry < System.currentTimeMillis()) ? false : true);
    }

    public void setAcknowledged(boolean ack) {
        this.acknowledged = ack;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }
}
