/*
 * Declares user status codes as interface constants, which are implicitly static and final.
 */
package net.rim.protocol.im.service.sametime;

public interface UserStatusConstants {

	/**
	 * Codes 0 to 4 are int values, while the hex codes below are cast to short, which fits because
	 * each stays under 0x7FFF.
	 */
	public final int USER_STATUS_CODE_0             = 0x0000;
	public final int USER_STATUS_CODE_1             = 0x0001;
	public final int USER_STATUS_CODE_2             = 0x0002;
	public final int USER_STATUS_CODE_3             = 0x0003;
	public final int USER_STATUS_CODE_4             = 0x0004;
	
	/** Status 520*/
	public final short USER_STATUS_CODE_520 		= (short) 0x0208;

	/** Status 544*/
	public final short ST_USER_STATUS_ACTIVE_MOBILE = (short) 0x0220;
	
	/** Status 608*/
	public final short USER_STATUS_CODE_608 		= (short) 0x0260;
	
	/** Status 640*/
	public final short USER_STATUS_CODE_640 		= (short) 0x0280;

	/** Status 576*/
	public final short USER_STATUS_CODE_576 		= (short) 0x0240;	
}
