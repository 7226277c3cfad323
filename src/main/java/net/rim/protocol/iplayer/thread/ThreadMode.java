package net.rim.protocol.iplayer.thread;

/**
 * Enum for thread mode - polling and event driven
 *
 */
public enum ThreadMode {
	POLLING,
	EVENT_DRIVEN;
	
	/**
	 * parse a string
	 * @param s value "POLLING" or "EVENT_DRIVEN"
	 * @return ThreadMode, or throw exception if the value is not valid
	 */
    public static ThreadMode parse(String s) {
    	// Exact, case-sensitive name; an unknown name throws IllegalArgumentException and null
    	// throws NullPointerException.
    	return Enum.valueOf(ThreadMode.class, s);	
    }	
}
