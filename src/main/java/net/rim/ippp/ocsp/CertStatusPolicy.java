/*
 * Decides whether a newly received certificate status should replace the status held so far, with
 * a tie-break on a priority number when the two statuses are equal. isUsable holds the ordering of
 * statuses, and isPreferred adds the tie-break on top of it. The class has only static methods.
 */
package net.rim.ippp.ocsp;

import net.rim.protocol.iplayer.connection.handler.device.ocsp.StatusListener2;

/**
 * A class to consistently represent the policy for which OCSP responses
 * are preferred over other.
 */
public class CertStatusPolicy {
    
    /**
     * The private constructor keeps the class from being instantiated, since all its methods are
     * static.
     */
    private CertStatusPolicy() {        
    }

    /**
     * A revoked status may replace a good one, a good or revoked status may
     * replace an unknown one, nothing replaces a revoked status, and any
     * status replaces any other current value.
     * @param status the status provided by the OcspResponder.
     * @param currentStatus the status for a given certificate known so far.
     * @return true if the status provided by the OcspResponder is OK to be 
     * used, false otherwise.
     */
    public static boolean isUsable(int status, int currentStatus) {
        // Trace: with current GOOD and new REVOKED this returns true, but with current GOOD and
        // new GOOD it returns false, so equal statuses never pass here and are left to
        // isPreferred's tie-break.
        switch (currentStatus) {
            case StatusListener2.STATUS_GOOD :
                return (status == StatusListener2.STATUS_REVOKED);  
            case StatusListener2.STATUS_REVOKED :
                return (false);  
            case StatusListener2.STATUS_UNKNOWN :
                return (status == StatusListener2.STATUS_GOOD ||
                    status == StatusListener2.STATUS_REVOKED);  
            // A current value that matches none of the three constants accepts any new status.
            default :
                return (true);  
        }
    }

    /**
     * Returns whether or not the status from a new response is preferred
     * to the current (possibly non-existent) status. This method gives
     * preference to a new good or revoked status over unknown, and to a
     * new revoked over a new good status. For equal statuses, the lower
     * priority value wins.
     * @param status the candidate status (for the next response) for a 
     *  given certificate.
     * @param currentStatus the status for the same certificate known so far. 
     *  It may be non-existent or unknown -- for this reason it should be 
     *  initialized to <code>StatusListener2.STATUS_UNKNOWN</code>.
     * @param hPrevious priority value of the candidate response.
     * @param hNext priority value of the current response.
     * @return true if candidate status is usable according to this policy.
     */
    public static boolean isPreferred(int status, int currentStatus,
                                           int hPrevious, int hNext) {
        // Equal statuses are decided by the numbers alone. With status and currentStatus both
        // GOOD, hPrevious 0 and hNext 2 give true, while hPrevious 2 and hNext 2 give false, so an
        // exact tie keeps the current response.
        return (isUsable(status, currentStatus) ||
                        (status == currentStatus && hPrevious < hNext));
    }

}
