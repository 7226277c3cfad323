/*
 * Presence status codes with matching display texts, added to the inherited ConnectionCodes.
 */
package net.rim.ippp.proxy.components.protocols.im.jabber.session.xmppproxy;

import net.rim.ippp.jabber.session.ConnectionCodes;

/**
 * PresenceStatus
 */
public interface PresenceStatus extends ConnectionCodes {
	
	/**
	 * Status codes
	 */
	static final int STATUS_OFFLINE = 0;
	/**
	 * XmppSession.buildStatus translates codes 0 through 7 into the text constant with the same
	 * suffix, for example 4 into Away.
	 */
	static final int STATUS_ONLINE = 1;
	static final int STATUS_BUSY = 2;
	static final int STATUS_BE_RIGHT_BACK = 3;				
	static final int STATUS_AWAY = 4;
	static final int STATUS_ON_THE_PHONE = 5;
	static final int STATUS_OUT_TO_LUNCH = 6;

	static final int STATUS_APPEAR_OFFLINE = 7;

	/**
	 * buildStatus has no case for this code, so it yields null for 8.
	 */
	static final int STATUS_IDLE_CODE = 8;	
	
	/**
	 * Text for status codes
	 */
	static final String STATUS_TEXT_OFFLINE = "Offline";
	static final String STATUS_TEXT_ONLINE = "Online";
	static final String STATUS_TEXT_BUSY = "Busy";
	static final String STATUS_TEXT_BE_RIGHT_BACK = "Be Right Back";				
	static final String STATUS_TEXT_AWAY = "Away";
	static final String STATUS_TEXT_ON_THE_PHONE = "On The Phone";
	static final String STATUS_TEXT_OUT_TO_LUNCH = "Out To Lunch";
	
	static final String STATUS_TEXT_APPEAR_OFFLINE = "Appear Offline";

	static final String STATUS_TEXT_IDLE = "Idle";

	/**
	 * These two texts have no matching code constant here, and buildStatus never returns them.
	 */
	static final String STATUS_TEXT_DO_NOT_DISTURB = "Do Not Disturb";
	static final String STATUS_TEXT_IN_A_CALL = "In a call";	

}
