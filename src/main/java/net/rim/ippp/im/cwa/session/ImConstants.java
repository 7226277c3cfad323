package net.rim.ippp.im.cwa.session;

/**
 * Status codes and names shared by the presence mapping.
 */
public interface ImConstants {

    /*
     * Code representation of an online status.
     */
    int ONLINE_CODE = 1;

    /*
     * Code representation of a busy status.
     */
    int BUSY_CODE = 2;

    // group identifiers
    String ALL_CONTACTS_ID = "0";
    /**
     * Group display names.
     */
    String ALL_CONTACTS_GROUP = "All Contacts";
    String OTHER_CONTACTS_GROUP = "Other Contacts";

    /*
     * Code representation of an offline status.
     */
    int OFFLINE_STATUS_CODE = 0;

    /*
     * Code representation of an online status.
     */
    int ONLINE_STATUS_CODE = 1;

    /*
     * Code representation of a busy status.
     */
    int BUSY_STATUS_CODE = 2;

    /*
     * Code representation of a do not disturb status.
     */
    int DO_NOT_DISTURB_CODE = 3;

    /*
     * Code representation of a be right back status.
     */
    int BE_RIGHT_BACK_CODE = 4;

    /*
     * Code representation of an away status.
     */
    int AWAY_CODE = 5;

    /*
     * Code representation of an on phone status.
     */
    int ON_PHONE_CODE = 6;

    /*
     * Code representation of an idle status.
     */
    int IDLE_CODE = 7;

    /*
     * Code representation of an unavailable status.
     */
    int UNAVAILABLE_CODE = 8;

    /*
     * Code representation of an in meeting status.
     */
    int IN_MEETING_CODE = 9;

    /*
     * Code representation of an in conference status.
     */
    int IN_CONFERENCE_CODE = 10;

    /*
     * Code representation of an out of office unavailable status.
     */
    int OUT_OF_OFFICE_UNAVAILABLE_CODE = 11;

    /*
     * Code representation of an out of office status.
     */
    int OUT_OF_OFFICE_CODE = 12;

    /*
     * Code representation of an unknown status.
     */
    int NO_STATUS_CODE = 255;

    /**
     * Real values used for roster item state and extendedStatus
     */
    String OFFLINE = "Offline";
    String ONLINE = "Online";
    String BUSY = "Busy";
    String BE_RIGHT_BACK = "BeRightBack";
    String AWAY = "Away";
    String ON_PHONE = "OnPhone";
    String IDLE = "Idle";
    String DO_NOT_DISTURB = "DoNotDisturb";
    String IN_MEETING = "InMeeting";
    String IN_CONFERENCE = "InConference";
    String OUT_OF_OFFICE = "OutOfOffice";
    /**
     * Lowercase, unlike the other state values, so StatusMapper matches only this exact spelling.
     */
    String UNAVAILABLE = "unavailable";
    String BUSY_LABEL = "Busy";
    String FREE = "Free";
    String DO_NOT_DISTURB_LABEL = "DoNotDisturb";
    String NONE = "None";

    /**
     * Extended status values. applyPresence compares extendedStatus with the literal
     * "UnAvailable".
     */
    String TEMP_UN_ALERTABLE = "TempUnAlertable";
    String UN_ALERTABLE = "UnAlertable";
    String UN_AVAILABLE = "UnAvailable";
}
