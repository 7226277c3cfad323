/*
 * Declares the operations an admin service offers on top of Service: naming, loading, creating,
 * validating and saving MDS configurations; reading, adding, deleting and flushing device and
 * proxy mappings; and refreshing public properties and server proxies. Validation, saving and
 * mapping additions and deletions report back through a CommandResult. Every method except
 * createNewConfiguration and updateLocalhostName declares ServiceException.
 */
package net.rim.shared.service.admin;

import java.util.Properties;

import net.rim.shared.command.CommandResult;
import net.rim.shared.service.Service;
import net.rim.shared.service.ServiceException;

/**
* The interface to the admin service. It includes the features which
* should be provided by the actual implementations of this service.
*/
public interface AdminService extends Service
{
    /**
     * Interface fields are implicitly public static final, so this constant is visible to callers
     * even without the public modifier.
     */
    static final String serviceName = "Admin";
    
    public static final String CONFIGURATION_ERRORS_KEY = "configuration-errors";

    
    public String[] getMDSConfigurationNames() throws ServiceException;
    
    public MDSConfiguration getMDSConfiguration( String name ) throws ServiceException;
    
    /**
     * Unlike the lookup and save methods, creating a configuration declares no checked exception,
     * so callers need no ServiceException handling here.
     */
    public MDSConfiguration createNewConfiguration( String configurationName );
    
    public CommandResult validateMDSConfiguration( MDSConfiguration configuration ) throws ServiceException;
    
    public CommandResult saveMDSConfiguration( MDSConfiguration configuration ) throws ServiceException;
    
    public void updateLocalhostName( Properties properties );
    
    public DeviceMapping[] getDeviceMappings( String deviceid ) throws ServiceException;
    
    public CommandResult deleteDeviceMappings( DeviceMapping[] mappingArray ) throws ServiceException;
    public CommandResult addDeviceMappings( DeviceMapping[] mappingArray ) throws ServiceException;
    
    public void flushDeviceMappings() throws ServiceException;
    
    public ProxyMapping[] getProxyMappings( String proxyid ) throws ServiceException;
    
    public CommandResult addProxyMappings( ProxyMapping[] mappingArray ) throws ServiceException;
    public CommandResult deleteProxyMappings( ProxyMapping[] mappingArray ) throws ServiceException;

    public void flushProxyMappings() throws ServiceException;
    
    public void refreshRimPublicProperties() throws ServiceException;
    
    
    public void refreshServerProxies() throws ServiceException;
    
}
