package net.rim.shared.management;

/**
 * Management modes.
 * 
 */
public interface ManagementModes {

    /**
     * Default
     * The default policy.
     */
    public final static int MODE_DEFAULT = 0;

    /**
     * Shared management policy.
     */
    public final static int MODE_SHARED = 1;
}
