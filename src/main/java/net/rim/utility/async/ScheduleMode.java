package net.rim.utility.async;

/**
 * Assigns a delay mode to a job.
 *
 */
public enum ScheduleMode {

    FIXED_RATE,
    
    FIXED_DELAY;
    
    /**
     * Returns the ScheduleMode with the given name.
     */
    public static ScheduleMode fromName(String name) {
        // Throws IllegalArgumentException for an unknown name and NullPointerException for null.
        return valueOf(ScheduleMode.class, name);
    }
}
