package net.rim.protocol.im.service.sync;

/**
 * A cursor that also holds a sync state. Changes are applied through it, a filter limits what is
 * synchronized, and change processing for the service can be turned off.
 */
public interface SyncController extends SyncCursor {

    /**
     * Apply modification to the sync state managed by the controller.
     * 
     * @param modification the sync state modification.
     */
    public void apply(SyncState modification);

    /**
     * Sets the filter for the state to synchronize.
     * 
     * @param filter the filter to apply.
     */
    public void setFilter(String filter);
    
    /**
     * This method can be used to activate or deactivate the processing of changes for a given service.
     * 
     * @param active The service is activated if this parameter is set to true. The service is deactivated if this
     *                parameter is set to false.
     */
    public void setActive(boolean active);
    
}
