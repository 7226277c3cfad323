package net.rim.shared.service.admin;

import java.util.Properties;

import net.rim.shared.command.CommandResult;
import net.rim.shared.service.Service;
import net.rim.shared.service.ServiceException;

/**
 * An interface for the BES Mobile Data System Admin services.  
 */
public interface AdminService extends Service
{
    /**
     * This must match the "Admin" entry in the broker's start and stop orders. Because of that
     * entry, the admin service starts after LOG, JDBC, Monitor and AUTHORIZATION, and stops before
     * them all. If the value is renamed without updating those lists, the service still starts,
     * but only after the listed ones, and in no fixed order among unlisted services.
     */
    public static final String serviceName = "Admin"; 
    /**
     * A name shared by the producer and the readers of configuration errors. Both sides must use
     * this constant rather than repeating the string.
     */
    public final static String CONFIGURATION_ERRORS_KEY = "configuration-errors";
    
    /**
     * Get a string array of mdsConfiguration names
     * @return the names of the known MDS configurations
     */
    public String[] getMDSConfigurationNames() throws ServiceException;
 
    /**
     * Get the mdsConfiguration.
     * @param name the name of the MDS configuration
     * @return the MDSConfigurationRecord matching the given name or null if not found
     */
    public MDSConfiguration getMDSConfiguration(String name) throws ServiceException;
 
    /**
     * Creates a new mdsConfiguration with no values.
     * @return the new MDSConfiguration
     */
    public MDSConfiguration createNewConfiguration(String name);

    /**
     * Validate a MDSConfigurationRecord.
     * @param pp the MDSConfigurationRecord to validate
     * @return a CommandResult - true if successful and false with an error string otherwise
     */
    public CommandResult validateMDSConfiguration(MDSConfiguration pp) throws ServiceException;
 
    /**
     * Save a MDSConfigurationRecord.
     * @param pp the MDSConfigurationRecord to save
     * @return a CommandResult - true if successful and false with an error string otherwise
     */
    public CommandResult saveMDSConfiguration(MDSConfiguration pp) throws ServiceException;

    /**
     * Update the local host name from the given properties.
     * @param pp the properties to use
     */
    public void updateLocalhostName(Properties pp);
    
    /**
     * Returns all device mapping records.
     * @param name the device name to filter by
     * @return DeviceMapping[]
     */
    DeviceMapping[] getDeviceMappings(String name) throws ServiceException;
    
    /**
     * Delete the given device mappings.
     * @param deviceMappings the DeviceMappings to delete
     * @return CommandResult - true if successful and false with an error string otherwise
     */
    CommandResult deleteDeviceMappings(DeviceMapping[] deviceMappings) throws ServiceException;
 
    /**
     * Save the list of device mappings.
     * @param deviceMappings the DeviceMappings to save
     * @return CommandResult - true if successful and false with an error string otherwise
     */
    CommandResult addDeviceMappings(DeviceMapping[] deviceMappings) throws ServiceException;

    /** 
     * Requests the flush of the device mapping cache.
     */
    void flushDeviceMappings() throws ServiceException;
    
    
    /**
     * Returns all proxy mapping records.
     * @param filter the mapping name to filter by
     * @return ProxyMapping[]
     */
    ProxyMapping[] getProxyMappings(String filter) throws ServiceException;
 
    /**
     * Save the list of proxys mappings.
     * @param proxyMappings the ProxyMappings to save
     * @return CommandResult - true if successful and false with an error string otherwise
     */
    CommandResult addProxyMappings(ProxyMapping[] proxyMappings) throws ServiceException;
    
    /**
     * Delete the given proxy mappings.
     * @param proxyMappings the ProxyMappings to delete
     * @return CommandResult - true if successful and false with an error string otherwise
     */
    CommandResult deleteProxyMappings(ProxyMapping[] proxyMappings) throws ServiceException;
 
    /** 
     * Requests the flush of the proxy mapping cache.
     */
    void flushProxyMappings() throws ServiceException;    

    /**
     * Requests the refresh of the RIM rimpublic.properties.
     */
    boolean refreshRimPublicProperties() throws ServiceException;
    
    /**
     * Requests the refresh of the ServerProxies.
     */
    boolean refreshServerProxies() throws ServiceException;
    
    /** 
     * Updates the version of this Administration Service.
     */
    void updateVersion();
}
