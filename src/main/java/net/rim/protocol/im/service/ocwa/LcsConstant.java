/*
 * Constants for transport choice, a group name, a send delay, and status codes paired with their
 * status strings. OcwaMessage maps between the STATUS_ICON codes and the STATUS_STR names.
 * AppearOffline and Offline share the string "Offline", so the description "Offline" maps back to
 * the Offline icon.
 */
package net.rim.protocol.im.service.ocwa;

public interface LcsConstant {

    public final static int TRANSPORT_TLS = 1;

    public final static int TRANSPORT_TCP = 2;
    
    public final static String SPECIAL_GROUP_NAME = "Other Contacts";
    
    public final static long DELAY_BETWEEN_SEND = 500;
    
    /**
     * No code 6 is defined; OcwaMessage.getStatusString returns an empty string for any code not
     * listed here.
     */
    public final static int STATUS_ICON_Offline = 0;

    public final static int STATUS_ICON_Online = 1;
    
    public final static int STATUS_ICON_Busy = 2;
    
    public final static int STATUS_ICON_DoNotDisturb = 3;
    
    public final static int STATUS_ICON_BeRightBack = 4;
    
    public final static int STATUS_ICON_Away = 5;

    public final static int STATUS_ICON_AppearOffline = 7;
    
    public final static String STATUS_STR_Offline = "Offline";
    
    public final static String STATUS_STR_Online = "Online";
    
    public final static String STATUS_STR_Busy = "Busy";
    
    public final static String STATUS_STR_BeRightBack = "BeRightBack";
    
    public final static String STATUS_STR_Away = "Away";
 
    public final static String STATUS_STR_AppearOffline = "Offline";
    
    public final static String STATUS_STR_Idle = "Idle";
    
    public final static String STATUS_STR_DoNotDisturb = "DoNotDisturb";
}
