/*
 * Holds fixed values shared by the CWA service code: small integers in int, String and Integer
 * form, group ids and names, presence status, activity and alert strings, delay values and
 * numbered levels. As interface fields they are implicitly public, static and final.
 * ContactList.getGroupMembersMapped compares roster group ids against STRING_ZERO and reports
 * STRING_ONE in its place.
 */
package net.rim.protocol.im.service.cwa;

/**
 * Constants used by the CWA service.
 */
public interface CwaConstants
{
    /**
     * ONE and INT_ONE are separate constants of equal value, and INTEGER_ONE is boxed from ONE,
     * not from INT_ONE.
     */
    public static final int ONE = 1;
    public static final int TWO = 2;

    public static final int INT_ZERO = 0;
    /**
     * Built from INT_ZERO with String.valueOf, so it reads "0" and follows INT_ZERO if that value
     * changes.
     */
    public static final String STRING_ZERO = String.valueOf(INT_ZERO);
    public static final int INT_ONE = 1;
    public static final String STRING_ONE = String.valueOf(INT_ONE);

    /** <integer> value "1" */
    public static final Integer INTEGER_ONE = Integer.valueOf(ONE);

    public static final String GROUP_SEPARATOR = "~";

    public static final String ALL_CONTACTS_GROUP = "All Contacts";
    public static final String OTHER_CONTACTS_GROUP = "Other Contacts";

    /**
     * Boxed once when the interface is initialized, and ACCESS_LEVEL_BLOCKED refers to this same
     * Integer object, so even an identity comparison between the two holds.
     */
    public static final Integer MAX_SEQUENCE = Integer.valueOf(32000);

    /**
     * The group and container ids the CWA sessions name, which stand above under their values: the
     * device's own "Other Contacts" group (0), the server's group that every contact is in (1), and
     * the container of blocked contacts.
     */
    public static final String DEFAULT_GROUP = STRING_ZERO;
    /**
     * NO_GROUP_ID, OTHERCONTACTS_GROUP_ID and OTHER_CONTACTS_GROUP_ID, like DEFAULT_GROUP, all
     * alias STRING_ZERO, so they are equal to one another.
     */
    public static final String NO_GROUP_ID = STRING_ZERO;
    public static final String OTHERCONTACTS_GROUP_ID = STRING_ZERO;
    public static final String OTHER_CONTACTS_GROUP_ID = STRING_ZERO;
    /**
     * DEFAULT_GROUP_ID and OTHERCONTACTS_ENGLISH_ID both alias STRING_ONE, the id that
     * getGroupMembersMapped substitutes for "0".
     */
    public static final String DEFAULT_GROUP_ID = STRING_ONE;
    public static final String OTHERCONTACTS_ENGLISH_ID = STRING_ONE;
    /**
     * Shares the INTEGER_ONE object, so it equals Integer 1.
     */
    public static final Integer NODISPLAY_ID = INTEGER_ONE;
    public static final Integer ACCESS_LEVEL_BLOCKED = MAX_SEQUENCE;

    /**
     * VALUE_n holds n for every n from 0 to 16, and then the run jumps straight to VALUE_255.
     */
    public static final int VALUE_0 = 0;
    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_3 = 3;
    public static final int VALUE_4 = 4;
    public static final int VALUE_5 = 5;
    public static final int VALUE_6 = 6;
    public static final int VALUE_7 = 7;
    public static final int VALUE_8 = 8;
    public static final int VALUE_9 = 9;
    public static final int VALUE_10 = 10;
    public static final int VALUE_11 = 11;
    public static final int VALUE_12 = 12;
    public static final int VALUE_13 = 13;
    public static final int VALUE_14 = 14;
    public static final int VALUE_15 = 15;
    public static final int VALUE_16 = 16;
    public static final int VALUE_255 = 255;

    /** presence status types */
    public static final String STATUS_OFFLINE = "Offline";
    public static final String STATUS_ONLINE = "Online";
    public static final String STATUS_BUSY = "Busy";
    public static final String STATUS_BE_RIGHT_BACK = "BeRightBack";
    public static final String STATUS_AWAY = "Away";
    public static final String STATUS_ON_PHONE = "OnPhone";
    public static final String STATUS_IDLE = "Idle";
    public static final String STATUS_DO_NOT_DISTURB = "DoNotDisturb";
    public static final String STATUS_IN_MEETING = "InMeeting";
    public static final String STATUS_IN_CONFERENCE = "InConference";
    public static final String STATUS_OUT_OF_OFFICE = "OutOfOffice";
    /**
     * This is the only status here whose text starts in lowercase, so any case-sensitive match
     * against it must keep that casing.
     */
    public static final String STATUS_UNAVAILABLE = "unavailable";

    public static final String ACTIVITY_AUTOMATIC = "Automatic";
    /**
     * ACTIVITY_BUSY and ACTIVITY_DO_NOT_DISTURB carry the same text as STATUS_BUSY and
     * STATUS_DO_NOT_DISTURB, so a received string alone cannot show which set it belongs to.
     */
    public static final String ACTIVITY_BUSY = "Busy";
    public static final String ACTIVITY_FREE = "Free";
    public static final String ACTIVITY_DO_NOT_DISTURB = "DoNotDisturb";
    public static final String ACTIVITY_NONE = "None";

    public static final String ALERT_TEMP_UNALERTABLE = "TempUnAlertable";
    public static final String ALERT_UNALERTABLE = "UnAlertable";
    public static final String ALERT_UNAVAILABLE = "UnAvailable";

    public static final long DELAY_1 = 18000L;
    public static final long DELAY_2 = 3500L;
    public static final long DELAY_3 = 5000L;
    public static final long DELAY_4 = 6500L;

    public static final long DELAY_5 = 6750L;
    public static final long DELAY_6 = 6900L;
    public static final long DELAY_7 = 8000L;
    public static final long DELAY_8 = 9500L;
    public static final long DELAY_9 = 12500L;
    public static final long DELAY_10 = 15500L;

    public static final long DELAY_11 = 2000L;
    public static final long DELAY_12 = 3000L;

    /**
     * From here to DELAY_24 the values come in pairs one apart, such as 4499 and 4500, and the
     * pair tops climb 4500, 6000, 7500, 9000, 12000, 15000.
     */
    public static final long DELAY_13 = 4499L;
    public static final long DELAY_14 = 4500L;

    public static final long DELAY_15 = 5999L;
    public static final long DELAY_16 = 6000L;

    public static final long DELAY_17 = 7499L;
    public static final long DELAY_18 = 7500L;

    public static final long DELAY_19 = 8999L;
    public static final long DELAY_20 = 9000L;

    public static final long DELAY_21 = 11999L;
    public static final long DELAY_22 = 12000L;

    public static final long DELAY_23 = 14999L;
    public static final long DELAY_24 = 15000L;

    /**
     * At 17999 this sits one below DELAY_1 (18000), which continues the pattern of pairs one
     * apart.
     */
    public static final long DELAY_25 = 17999L;

    /**
     * DELAY_26 and DELAY_27 repeat the values of DELAY_2 and DELAY_3 (3500 and 5000) under
     * separate names.
     */
    public static final long DELAY_26 = 3500L;
    public static final long DELAY_27 = 5000L;

    /**
     * LEVEL_n holds n for each n from 0 through 18, with no gaps.
     */
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_6 = 6;
    public static final int LEVEL_7 = 7;
    public static final int LEVEL_8 = 8;
    public static final int LEVEL_9 = 9;
    public static final int LEVEL_10 = 10;
    public static final int LEVEL_11 = 11;
    public static final int LEVEL_12 = 12;
    public static final int LEVEL_13 = 13;
    public static final int LEVEL_14 = 14;
    public static final int LEVEL_15 = 15;
    public static final int LEVEL_16 = 16;
    public static final int LEVEL_17 = 17;
    public static final int LEVEL_18 = 18;
}
