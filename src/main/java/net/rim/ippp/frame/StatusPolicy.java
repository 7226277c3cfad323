/*
 * Decides whether a newly reported certificate status replaces the one held, using status codes 0
 * for good, 1 for revoked and 2 for unknown. CertEntry.updateStatus calls shouldReplaceStatus with
 * ranks it derives from responder source type and position.
 */
package net.rim.ippp.frame;

/**
 * Static helpers for choosing between certificate statuses.
 */
public class StatusPolicy {

    /** Keeps people from instantiating this class. */
    private StatusPolicy() {
    }

    /**
     * Checks whether a new status may replace the status currently held.
     *
     * @param status
     *            Code for the new status.
     * @param policy
     *            Code for the status currently held.
     * @return True if the new status may replace the current one.
     */
    public static boolean isStatusUsable(int status, int policy) {
        // policy is the held status, and a status can only move from unknown to good to revoked.
        // Example: held good, new unknown from a better-ranked source: it is not usable and the
        // statuses differ, so shouldReplaceStatus keeps the good status.
        switch (policy) {
        case 0:
            // A good status only gives way to a revoked one.
            return status == 1;
        case 1:
            // A revoked status is never replaced.
            return false;
        case 2:
            // An unknown status gives way to a good or revoked one.
            return status == 0 || status == 1;
        // Covers held values outside 0 to 2, any of which yields to every new status.
        default:
            // Anything else may be replaced.
            return true;
        }
    }

    /**
     * Compares two statuses to see if the new status should overwrite the old status. This comparison is made on the
     * basis of the statuses themselves, or, when they are equal, the rank of their sources.
     *
     * @param newStatus
     *            Code for the status that is switching in.
     * @param oldStatus
     *            Code for the status that is switching out.
     * @param newUntil
     *            Source rank of the new status; lower is preferred.
     * @param oldUntil
     *            Source rank of the old status.
     * @return True if the new status may be used, and therefore overwrite the old status.
     */
    public static boolean shouldReplaceStatus(int newStatus, int oldStatus, int newUntil, int oldUntil) {
        // If the new status is usable, it should replace the old status.
        return isStatusUsable(newStatus, oldStatus)
                // Otherwise, if they're the same, prefer the better ranked source.
                || (newStatus == oldStatus && newUntil < oldUntil);
    }
}
