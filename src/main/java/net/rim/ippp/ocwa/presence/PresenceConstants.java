/*
 * Shared constants for the presence package; PresenceSession uses OTHER_CONTACTS_GROUP to name the
 * default group that holds contacts not yet placed in another group.
 */
package net.rim.ippp.ocwa.presence;

/** 
 * Public constants. 
 */
public interface PresenceConstants 
{
	public static final int  STATE_ONE            = 1;	    
	public static final int  STATE_TWO            = 2;
	public static final String OTHER_CONTACTS_GROUP = "Other Contacts";
	
	static final long POLL_INTERVAL_MS = 500;
	
	static final int    STATE_0    = 0;
	static final int    STATE_1    = 1;
	static final int    STATE_2    = 2;
	static final int    STATE_3    = 3;
	static final int    STATE_4    = 4;
	static final int    STATE_5    = 5;  
	static final int    STATE_7    = 7;	
	
	/**
	 * Availability status names; STATUS_OFFLINE and STATUS_OFFLINE_LABEL hold the same text.
	 */
	static final String STATUS_OFFLINE = "Offline";
	static final String STATUS_ONLINE = "Online";
	static final String STATUS_BUSY = "Busy";
	static final String STATUS_BERIGHTBACK = "BeRightBack";
	static final String STATUS_AWAY = "Away";
	static final String STATUS_OFFLINE_LABEL = "Offline";
	static final String STATUS_IDLE = "Idle";
	static final String STATUS_DONOTDISTURB = "DoNotDisturb";

	
}
