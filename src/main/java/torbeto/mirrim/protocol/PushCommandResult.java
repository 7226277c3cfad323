package torbeto.mirrim.protocol;

import net.rim.shared.SharedLogger;
import net.rim.shared.command.CommandResult;

/**
 * A command result that is not supported; constructing it always fails.
 */
public class PushCommandResult extends CommandResult
{
    public static final int MODE_ONE = 1;
    
    public static final int MODE_TWO = 2;
    
    public static final int MODE_THREE = 3;
    
    /**
     * This constructor always fails.
     * 
     * @throws UnsupportedOperationException to make sure it is never used.
     */
    public PushCommandResult()
    {
        // Every constructor chain of this class or a subclass reaches this throw, so no instance
        // can ever be created. The message text comes from a resource key.
        throw new UnsupportedOperationException(SharedLogger.getResource(
            "NOT_SUPPORTED_MDS_PROTO"
        ));
    }
    
    /**
     * @return 0.
     */
    public int getStatus()
    {
        return 0;
    }
    
    /**
     * Does nothing.
     * 
     * @param status The new status.
     */
    public void setStatus(int status)
    {
    }
}
