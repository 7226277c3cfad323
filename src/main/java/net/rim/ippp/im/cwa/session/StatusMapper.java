/*
 * Converts between presence names and the numeric codes in ImConstants. applyPresence sets a
 * roster item's online flag and priority from a status name; presVer picks between the extended
 * codes and older fallbacks. getStatusName maps a subset of codes back to names.
 */
package net.rim.ippp.im.cwa.session;

import net.rim.ippp.session.state.RosterItem;

public class StatusMapper {

    /**
     * Use the given status and its equivalent presence to set presence of the
     * given roster item.
     */
    public static void applyPresence(RosterItem item, String status, String extendedStatus, int presVer) {

        // A null item, or a null or empty status, leaves the item unchanged, and so does any
        // status name that matches no branch below.
        if (item == null || status == null || status.length() == 0) {
            return;
        }

        // presence version 10114 and later use the extended status codes
        if ("Offline".equals(status)) {
            item.setOnline(false);
            item.setPriority(ImConstants.OFFLINE_STATUS_CODE);
        } else if ("Online".equals(status)) {
            item.setOnline(true);
            item.setPriority(ImConstants.ONLINE_STATUS_CODE);
        } else if ("Busy".equals(status)) {
            item.setOnline(true);
            item.setPriority(ImConstants.BUSY_STATUS_CODE);
        } else if ("BeRightBack".equals(status)) {
            item.setOnline(true);
            item.setPriority(ImConstants.BE_RIGHT_BACK_CODE);
        } else if ("Away".equals(status)) {
            item.setOnline(true);
            item.setPriority(ImConstants.AWAY_CODE);
        } else if ("DoNotDisturb".equals(status)) {
            item.setOnline(true);
            item.setPriority(ImConstants.DO_NOT_DISTURB_CODE);
        } else if ("OnPhone".equals(status)) {
            item.setOnline(true);
            item.setPriority(ImConstants.ON_PHONE_CODE);
        } else if ("InMeeting".equals(status)) {
            item.setOnline(true);
            // For example, "InMeeting" gives priority 9 when presVer is 10114, but 2 (busy) when
            // it is 10113.
            if (presVer >= 10114) {
                item.setPriority(ImConstants.IN_MEETING_CODE);
            } else {
                item.setPriority(ImConstants.BUSY_STATUS_CODE);
            }
        } else if ("InConference".equals(status)) {
            item.setOnline(true);
            if (presVer >= 10114) {
                item.setPriority(ImConstants.IN_CONFERENCE_CODE);
            } else {
                item.setPriority(ImConstants.BUSY_STATUS_CODE);
            }
        } else if ("OutOfOffice".equals(status)) {
            // Only an extendedStatus of exactly "UnAvailable" marks the user offline: newer
            // versions then get 11, older ones 0; otherwise the user is online with 12, or 5
            // (away) on older versions.
            boolean unAvailable = "UnAvailable".equals(extendedStatus);
            item.setOnline(!unAvailable);
            if (presVer >= 10114) {
                item.setPriority(unAvailable ? ImConstants.OUT_OF_OFFICE_UNAVAILABLE_CODE : ImConstants.OUT_OF_OFFICE_CODE);
            } else {
                item.setPriority(unAvailable ? ImConstants.OFFLINE_STATUS_CODE : ImConstants.AWAY_CODE);
            }
        } else if (ImConstants.UNAVAILABLE.equals(status)) {
            item.setOnline(false);
            item.setPriority(ImConstants.UNAVAILABLE_CODE);
        }
    }

    /**
     * Get status name from status code.
     */
    public static String getStatusName(int status) {
        // Handles codes 0 to 5 and 7; idle (7) maps to "Offline", and every other code, such as 6,
        // 9 or 255, returns null.
        switch (status) {
        case ImConstants.OFFLINE_STATUS_CODE:
            return ImConstants.OFFLINE;
        case ImConstants.IDLE_CODE:
            return ImConstants.OFFLINE;
        case ImConstants.AWAY_CODE:
            return ImConstants.AWAY;
        case ImConstants.BE_RIGHT_BACK_CODE:
            return ImConstants.BE_RIGHT_BACK;
        case ImConstants.BUSY_CODE:
            return ImConstants.BUSY;
        case ImConstants.DO_NOT_DISTURB_CODE:
            return ImConstants.DO_NOT_DISTURB;
        case ImConstants.ONLINE_CODE:
            return ImConstants.ONLINE;
        default:
            return null;
        }
    }
}
