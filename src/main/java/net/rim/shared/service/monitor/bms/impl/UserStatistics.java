package net.rim.shared.service.monitor.bms.impl;

/**
 * UserStatistics 
 */
public class UserStatistics {

	/** pin of the user */
	private String pin;
	
	/** name of the connected host */
	private String host;

	/** session id */
	private String sessionId;

    /** cumulative connect duration for this user */
    private long connectTime;

    /** cumulative disconnect duration for this user */
    private long disconnectTime;

    /** cumulative received byte count for this user */
    private double receivedBytes;

    /** cumulative sent byte count for this user */
    private double sentBytes;
	

	/** start time */
	private long startTime;
	
	/** time of last activity */
	private long lastActivity;
	

	/**
	 * Ctor
	 */
	public UserStatistics(String p) {
		// Per-user accumulator. Nothing here synchronizes, so concurrent updates to one instance
		// need locking by the caller.
		pin = p;
	}
	
	
	/**
	 * Getter
	 * 
	 * @return the pin
	 */
	public String getPin() {
		return pin;
	}


    /**
     * @return connectTime
     */
    public long getConnectTime() {
        return connectTime;
    }

    /**
     * @return sentBytes
     */
    public double getSentBytes() {
        return sentBytes;
    }

    /**
     * @return disconnectTime
     */
    public long getDisconnectTime() {
        return disconnectTime;
    }

    /**
     * @return receivedBytes
     */
    public double getReceivedBytes() {
        return receivedBytes;
    }

    /**
     * @param n	the duration to add to connectTime
     */
    public void addConnectTime(Number n) {
        // The duration is truncated to a long; its unit is whatever the caller passes.
        this.connectTime += n.longValue();
    }

    /**
     * @param n	the duration to add to disconnectTime
     */
    public void addDisconnectTime(Number n) {
        this.disconnectTime += n.longValue();
    }

    /**
     * @param n	the byte count to add to sentBytes
     */
    public void addSentBytes(Number n) {
        // The Number is truncated to a long before it is added, so fractions are lost: adding 2.7
        // adds 2. The byte totals are doubles but only ever hold whole numbers.
        this.sentBytes += n.longValue();
    }

    /**
     * @param n	the byte count to add to receivedBytes
     */
    public void addReceivedBytes(Number n) {
        this.receivedBytes += n.longValue();
    }
	

	/**
	 * @param n the start time
	 */
    public void setStartTime(long n) {
        startTime = n;
    }


	/**
	 * @return startTime
	 */
    public long getStartTime() {
        return startTime;
    }


    /**
     * @param n
     */
    public void setLastActivity(long n) {
        lastActivity = n;
    }


    /**
     * @return lastActivity
     */
    public long getLastActivity() {
        return lastActivity;
    }


    /**
     * @param sessionId The sessionId to set.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }


    /**
     * @return Returns the sessionId.
     */
    public String getSessionId() {
        return sessionId;
    }


    /**
     * @param host The host to set.
     */
    public void setHost(String host) {
        this.host = host;
    }


    /**
     * @return Returns the host.
     */
    public String getHost() {
        return host;
    }


	/**
	 * Reset
	 */
	public void reset() {
		// This clears the pin too, and no setter exists for it, so getPin returns null from then
		// on. All counters and times go back to 0.
		pin = sessionId = host = null;
		sentBytes = 0;
		receivedBytes = 0;
		disconnectTime = 0;
		connectTime = 0;
		startTime = lastActivity = 0;
	}

}
