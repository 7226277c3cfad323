/*
 * Converts between presence description strings and the LcsConstant status icon codes, setting a
 * ContactImpl's status text, availability and icon.
 */
package net.rim.protocol.im.service.ocwa;

public class OcwaMessage {
	/**
	 * The text is always stored, but availability and icon change only for the six matched
	 * strings. "Idle" or any unknown value keeps the previous icon and availability. Only
	 * "Offline" makes the contact unavailable; the other five set it available.
	 */
	public static void updateContactPresencestatus(ContactImpl contact, String description) {
		contact.setStatusText(description);
        if (LcsConstant.STATUS_STR_Offline.equals(description)) {
            contact.setStatusAvailable(false);
            contact.setStatusIcon(LcsConstant.STATUS_ICON_Offline);
        } else if (LcsConstant.STATUS_STR_Online.equals(description)) {
            contact.setStatusAvailable(true);
            contact.setStatusIcon(LcsConstant.STATUS_ICON_Online);
        } else if (LcsConstant.STATUS_STR_Busy.equals(description)) {
            contact.setStatusAvailable(true);
            contact.setStatusIcon(LcsConstant.STATUS_ICON_Busy);
        } else if (LcsConstant.STATUS_STR_BeRightBack.equals(description)) {            
            contact.setStatusAvailable(true);
            contact.setStatusIcon(LcsConstant.STATUS_ICON_BeRightBack);
        } else if (LcsConstant.STATUS_STR_Away.equals(description)) {
            contact.setStatusAvailable(true);
            contact.setStatusIcon(LcsConstant.STATUS_ICON_Away);
        } else if (LcsConstant.STATUS_STR_DoNotDisturb.equals(description)) {
            contact.setStatusAvailable(true);
            contact.setStatusIcon(LcsConstant.STATUS_ICON_DoNotDisturb);
        }
	}
    
    
	/**
	 * Reverse mapping from code to string: Offline (0) and AppearOffline (7) both give "Offline",
	 * and an unlisted code such as 6 gives an empty string.
	 */
	public static String getStatusString(int status) {
	    switch(status) {
	        case LcsConstant.STATUS_ICON_Offline:
	            return LcsConstant.STATUS_STR_Offline;
	        case LcsConstant.STATUS_ICON_AppearOffline:
	            return LcsConstant.STATUS_STR_AppearOffline;
	        case LcsConstant.STATUS_ICON_Online:
	            return LcsConstant.STATUS_STR_Online;
	        case LcsConstant.STATUS_ICON_Busy:
	            return LcsConstant.STATUS_STR_Busy;
	        case LcsConstant.STATUS_ICON_BeRightBack:
	            return LcsConstant.STATUS_STR_BeRightBack;
	        case LcsConstant.STATUS_ICON_Away:
	            return LcsConstant.STATUS_STR_Away;
	        case LcsConstant.STATUS_ICON_DoNotDisturb:
	            return LcsConstant.STATUS_STR_DoNotDisturb;
	        default:
	            return "";
	    }
	}
}
