/*
 * Declares the storage operations that AdminServiceImpl hands off for configuration, device and
 * proxy mappings, server proxies and version data. AdminStorageFactory supplies a DBStorageImpl
 * only when the db feature is present and null otherwise. AdminServiceImpl therefore checks for
 * null before each call and falls back to the in-memory configuration, an empty CommandResult or a
 * null array.
 */
package net.rim.shared.service.admin;

import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import net.rim.shared.command.CommandResult;
import net.rim.shared.service.ServiceException;

public interface AdminStorageInterface {

    public abstract CommandResult addDeviceMappings(DeviceMapping[] mappings)
            throws ServiceException;

    public abstract CommandResult addProxyMappings(ProxyMapping[] mappings)
            throws ServiceException;

    public abstract CommandResult deleteDeviceMappings(DeviceMapping[] mappings)
            throws ServiceException;

    public abstract CommandResult deleteProxyMappings(ProxyMapping[] mappings)
            throws ServiceException;

    public abstract DeviceMapping[] getDeviceMappings(String pin_)
            throws ServiceException;

    public abstract String[] getMDSConfigurationNames(Properties initProps_)
            throws ServiceException;

    public abstract ProxyMapping[] getProxyMappings(String pin_)
            throws ServiceException;

    public abstract void refreshServerProxies() throws ServiceException;

    /**
     * saveMDSConfiguration calls this after it copies a configuration with the same name into the
     * live properties, and before it resets the value watchers.
     */
    public abstract void saveMDSConfiguration(MDSConfiguration mdsConfig_)
            throws ServiceException;

    public abstract void updateLocalhostName(Properties config);

    /**
     * Fills the given configuration from storage. refreshRimPublicProperties returns the boolean
     * as whether an update was needed, while getMDSConfiguration ignores it.
     */
    public abstract boolean updateConfiguration(MDSConfiguration mdsConfig_)
            throws ServiceException;

    public abstract void refreshProxyMappings()
            throws ServiceException;

    public abstract Hashtable refreshPinEmailData(Hashtable deviceMapPinsHashTable)
            throws ServiceException;

    public abstract MappingRecord refreshPinEmailData(Hashtable deviceMapPinsHashTable_, String pin)
            throws ServiceException;

    public abstract Hashtable refreshAccessControlData()
            throws ServiceException;

    public abstract List refreshAccessControlData(String pin)
            throws ServiceException;

    public abstract void updateVersion();
}
