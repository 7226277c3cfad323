package net.rim.shared.service.admin;

import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import net.rim.shared.command.CommandResult;
import net.rim.shared.service.ServiceException;

/**
* Interface for accessing data in the datastore.
*/
public interface AdminStorageInterface
{
    /**
    * Save the new device mappings to the DB store.
    * 
    * @param mappingArray mappings to add
    */
    public CommandResult addDeviceMappings( DeviceMapping[] mappingArray ) 
        throws ServiceException;

    /**
    * Save the new proxy mappings to the table
    */
    public CommandResult addProxyMappings( ProxyMapping[] mappingArray ) throws ServiceException;

    /**
    * Deletes the device mappings from the data store.
    *
    * @param mappingArray mappings to delete
    */
    public CommandResult deleteDeviceMappings( DeviceMapping[] mappingArray ) throws ServiceException;

    /**
    * Deletes the proxy mappings from PROXY-IP table.
    */
    public CommandResult deleteProxyMappings( ProxyMapping[] mappingArray ) throws ServiceException;

    /**
    * Get the latest mappings from the store.
    *
    * @return all device mappings matching the filter, empty array if no match.
    */
    public DeviceMapping[] getDeviceMappings( String deviceid ) throws ServiceException;

    /**
    * Get the latest proxy list from the store.
    */
    public ProxyMapping[] getProxyMappings( String proxyid ) throws ServiceException;

    /**
    * Get the names of the configuration to display.
    */
    public String[] getMDSConfigurationNames( Properties context ) throws ServiceException;

    /**
    * Save the configuration to the datastore.
    * 
    * @param configuration The configuration to save.
    */
    public void saveMDSConfiguration( MDSConfiguration configuration ) throws ServiceException;

    /**
    * Update MDS-IP string in the TABLE WRT the current instance
    */
    public void updateLocalhostName( Properties instances );
    
    /**
    * Update the data store with the provided configuration properties.
    *
    * @param configuration The properties to save to the store.
    */
    public void updateConfiguration( MDSConfiguration configuration ) throws ServiceException;
    
    /**
    * Extract ip of all the proxies from TABLE and insert it to TABLE
    */
    public void refreshProxyMappings() throws ServiceException;
    
    /**
    * Refresh the pin email data.
    */
    public Hashtable refreshPinEmailData( Hashtable headers ) throws ServiceException;
    
    /** 
    * Refresh the pin email data for the given pinEmailId
    *
    * @param pinEmailId the given pin email id
    */
    public MappingRecord refreshPinEmailData( Hashtable headers, String pinEmailId ) throws ServiceException;
    
    /** 
    * Extract internet recipents classes and/or rim mailboxes in TABLE and insert it to the storage
    */
    public Hashtable refreshAccessControlData() throws ServiceException;
    
    /** 
    * Extract internet recipents classes and/or rim mailboxes in TABLE and insert it to the storage
    */
    public List refreshAccessControlData( String categories ) throws ServiceException;
    
    /**
    * Extract ip of all the proxies from storage, check if it is reachable and update the TABLE
    */
    public void refreshServerProxies() throws ServiceException;
}
