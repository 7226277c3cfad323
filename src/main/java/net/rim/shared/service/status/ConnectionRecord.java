package net.rim.shared.service.status;

/**
 * Simple data structure holding a key, a retry count,
 * start and end times and a mark.
 * 
 */
public class ConnectionRecord {
	

	// Simple variables
	String key = null;							
	/**
	 * -1 means a time or mark is unset. Retries start at zero.
	 */
	int retries = 0;					
	long startTime = -1;
	long endTime = -1;
	long mark = -1;
	

	/**
	 * empty constructor
	 */
	public ConnectionRecord() {
		
	}
	
	/**
	 * Constructs an empty record for a specific key
	 */
	public ConnectionRecord(String key) {
		this.key = key;
	}
	
	/**
	 * Constructs a record containing the data
	 */
	public ConnectionRecord(String key, int retries, long startTime, long endTime, long mark) {
		// Values are stored as given with no checks. A null key makes both mark methods reset
		// everything.
		this.key = key;
		this.retries = retries;
		this.startTime = startTime;
		this.endTime = endTime;
		this.mark = mark;
	}

	
	/**
	 * Clears the mark. If the record has no key,
	 * all values are reset instead.
	 */
	public synchronized void clearMark() {
		
		// With a key, only the mark drops to -1. Retries and times are kept.
		if(this.key == null) {
			this.retries = 0;
			this.startTime = -1;
			this.endTime = -1;
			this.mark = -1;
		} else {
			mark = -1;
		}
	}
	
	
	/**
	 * Sets the mark back to the start time. If the record has
	 * no key, all values are reset instead.
	 * 
	 */
	public synchronized void restoreMark() {
		
		// A keyed record gets mark = startTime, which is -1 again if no start was ever set.
		if(this.key == null) {
			// no key: reset everything
			this.retries = 0;
			this.startTime = -1;
			this.endTime = -1;
			this.mark = -1;
		} else {
			// get it back from the start
			this.mark = this.startTime;
		}
	}
	
	
	
	
	
	public String getKey() { return this.key; }
	public int getRetries() { return this.retries; }
	public long getStartTime() { return this.startTime; }
	public long getEndTime() { return this.endTime; }
	public long getMark() { return this.mark; }
	
	public void setKey(String k) { this.key = k; }
	public void setRetries(int r) { this.retries = r; }
	public void setStartTime(long t) { this.startTime = t; }
	public void setEndTime(long e) { this.endTime= e; }
	public void setMark(long m) { this.mark = m; }
}
