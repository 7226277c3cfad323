/*
 * Declares the Admin service as other code sees it: looking up MDS configurations by name,
 * building commands from them, following their changes through listeners, reading and saving
 * blobs, and adding, deleting, listing and reloading device and proxy mappings. Listing and batch
 * calls on mappings run through ServiceException, the configuration lookups that can fail through
 * ServiceException2. A listener registered with subscribe receives the whole MDSConfiguration
 * through ConfigurationListener.onConfigurationChanged, not just the named setting.
 */
package net.rim.shared.service.admin;

import java.util.List;
import java.util.Properties;

import net.rim.shared.command.CommandData;
import net.rim.shared.command.CommandResult;
import net.rim.shared.service.ManagedService;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.ServiceException2;

/**
 * The Admin service: the MDS configurations kept in the configuration database, the listeners that
 * follow changes to them, and the blobs stored beside them.
 */
public interface AdminService extends ManagedService
{
    public static final String serviceName = "Admin";

    public final static String CONFIGURATION_ERRORS_KEY = "configuration-errors";

    /**
     * Declares no exception, unlike getConfigByName below, which reports its failures through
     * ServiceException2.
     */
    MDSConfiguration lookupConfig( String mdsName );

    String[] listMdsNames();

    /**
     * Takes an MDSConfiguration and returns CommandData without declaring an exception, unlike
     * buildCommand further down, which declares ServiceException2.
     */
    CommandData commandFor( MDSConfiguration config );

    boolean isConnected();

    MDSConfiguration getConfigByName( String mdsName ) throws ServiceException2;

    /**
     * Registers a listener for the named setting, replacing any listener registered before.
     *
     * @param applyNow whether the listener gets the current configuration at once
     */
    void subscribe( String name, ConfigurationListener listener, boolean applyNow );

    /**
     * Registers with no applyNow flag, unlike subscribe above.
     */
    void subscribeDefault( String name, ConfigurationListener listener );

    boolean hasConfig( String name );

    boolean isEnabled( String name );

    CommandData buildCommand( MDSConfiguration mdsConfiguration ) throws ServiceException2;

    List getConfigList( String mdsName ) throws ServiceException2;

    boolean checkStatus( boolean force ) throws ServiceException2;

    void reset2();

    void configure( Properties config );

    boolean isReady();

    boolean removeConfig( MDSConfiguration mdsConfiguration );

    byte[] loadRecord( int position, String tableName, int chunkSize );

    byte[] getBlob( String column );

    void saveBlob( String column, byte data[] );

    boolean isInitialized();

    String getStatusText();

    /**
     * The device mappings (email and PIN) the server holds, listed under the given configuration name.
     */
    DeviceMapping[] getDeviceMappings( String name ) throws ServiceException;

    /**
     * One CommandResult answers the whole array, not one result per mapping.
     */
    CommandResult addDeviceMappings( DeviceMapping[] deviceMappings ) throws ServiceException;

    CommandResult deleteDeviceMappings( DeviceMapping[] deviceMappings ) throws ServiceException;

    /**
     * Reloads the device mappings from their store.
     */
    void flushDeviceMappings() throws ServiceException;

    /**
     * The proxy mappings in use, in match order.
     */
    ProxyMapping[] getProxyMappings( String name ) throws ServiceException;

    /**
     * As with device mappings, one CommandResult covers the whole batch, and flushProxyMappings
     * below reloads what the server holds from the store.
     */
    CommandResult addProxyMappings( ProxyMapping[] proxyMappings ) throws ServiceException;

    CommandResult deleteProxyMappings( ProxyMapping[] proxyMappings ) throws ServiceException;

    /**
     * Reloads the proxy mappings in use from their store.
     */
    void flushProxyMappings() throws ServiceException;
}
