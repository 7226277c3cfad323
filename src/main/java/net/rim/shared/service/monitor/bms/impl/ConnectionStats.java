package net.rim.shared.service.monitor.bms.impl;

/** Holds stats for a user connection. */
public class ConnectionStats {
    private String pin;
    private String sessionId;
    private String host;
    private long sentCount;
    /**
     * Totals are doubles, but the add methods add only longValue(), so fractions are dropped:
     * adding 2.7 and then 1.9 gives 3.0.
     */
    private double sentTotal;
    private long receivedCount;
    private double receivedTotal;
    private long startTime;
    /**
     * Stays 0 until setEndTime is called, and reset returns it to 0.
     */
    private long endTime; //end of connection

    /** Create new stats for a given PIN. */
    public ConnectionStats(String pin) {
        this.pin = pin;
    }

    /** Get the associated PIN. */
    public String getPin() {
        return pin;
    }

    /** Get number of updates sent. */
    public long getSentCount() {
        return sentCount;
    }

    /** Get total data sent. */
    public double getSentTotal() {
        return sentTotal;
    }

    /** Get number of updates received. */
    public long getReceivedCount() {
        return receivedCount;
    }

    /** Get total data received. */
    public double getReceivedTotal() {
        return receivedTotal;
    }

    /** Add to the number of updates sent. */
    public void addSentCount(Number addCount) {
        // A null argument throws NullPointerException. A Double is truncated toward zero, so 1.9
        // adds 1. There is no overflow check, so the sum wraps past Long.MAX_VALUE.
        this.sentCount += addCount.longValue();
    }

    /** Add to the number of updates received. */
    public void addReceivedCount(Number addCount) {
        this.receivedCount += addCount.longValue();
    }

    /** Add to the total data sent. */
    public void addSentTotal(Number addTotal) {
        this.sentTotal += addTotal.longValue();
    }

    /** Add to the total data received. */
    public void addReceivedTotal(Number addTotal) {
        this.receivedTotal += addTotal.longValue();
    }

    /** Set start time of this connection. */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** Get start time of this connection. */
    public long getStartTime() {
        return startTime;
    }
    
    /** Set end time (disconnect time) of this connection. */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** Get end time (disconnect time) of this connection. */
    public long getEndTime() {
        return endTime;
    }

    /** Set session ID. */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /** Get session ID. */
    public String getSessionId() {
        return sessionId;
    }

    /** Set host name. */
    public void setHost(String host) {
        this.host = host;
    }

    /** Get host name. */
    public String getHost() {
        return host;
    }
    
    /** Reset all stats to zero. */
	public void reset() {
    	// There is no setter for pin, so after reset getPin returns null for the rest of this
    	// object's life.
    	pin = null;
    	host = null;
    	sessionId = null;
        sentCount = 0;
        sentTotal = 0;
        receivedCount = 0;
        receivedTotal = 0;
        startTime = 0;
        endTime = 0;
	}
}
