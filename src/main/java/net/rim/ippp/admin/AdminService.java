/*
 * Declares the admin service contract on top of Service2: listing and fetching named MDS
 * configurations, and adding or removing configurations, data sources and session URL patterns,
 * plus refresh, default properties and shutdown2. Each add or remove call takes the items
 * themselves and reports back through a CommandResult, while the data source and session pattern
 * getters take a name String.
 */
package net.rim.ippp.admin;

import java.util.Properties;

import net.rim.ippp.command.CommandResult;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.ippp.mds.server.core.service.Service2;
import net.rim.shared.service.admin.MDSConfiguration;

public interface AdminService extends Service2 {
    public static final String ADMIN_NAME = "Admin";

    public static final String CONFIGURATION_ERRORS = "configuration-errors";

    public String[] listConfigurationNames() throws PushServiceException;

    public MDSConfiguration getConfiguration(String name)
            throws PushServiceException;

    /**
     * Unlike getConfiguration, this declares no checked exception.
     */
    public MDSConfiguration findConfiguration(String name);

    public CommandResult addConfiguration(MDSConfiguration configuration)
            throws PushServiceException;

    public CommandResult removeConfiguration(MDSConfiguration configuration)
            throws PushServiceException;

    public void setDefaults(Properties defaults);

    public DataSourceConfig[] getDataSources(String name)
            throws PushServiceException;

    public CommandResult addDataSources(DataSourceConfig[] dataSources)
            throws PushServiceException;

    public CommandResult removeDataSources(DataSourceConfig[] dataSources)
            throws PushServiceException;

    public void refresh() throws PushServiceException;

    public UrlPattern[] getSessionConfigs(String name)
            throws PushServiceException;

    public CommandResult addSessionConfigs(UrlPattern[] patterns)
            throws PushServiceException;

    public CommandResult removeSessionConfigs(UrlPattern[] patterns)
            throws PushServiceException;

    /**
     * Redeclared from Service2 with PushServiceException as its declared checked exception.
     */
    @Override
    public void start() throws PushServiceException;

    @Override
    public boolean isRunning3() throws PushServiceException;

    @Override
    public boolean isAvailable() throws PushServiceException;

    public void shutdown2();
}
