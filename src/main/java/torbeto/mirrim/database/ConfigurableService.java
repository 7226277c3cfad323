package torbeto.mirrim.database;

import net.rim.shared.management.ManagementException;
import net.rim.shared.service.Service;

/**
 * This interface extends the Service interface to provide additional configuration methods.
 */
public interface ConfigurableService extends Service 
{
    public static final String EMPTY_VALUE_1 = "";
    public static final String EMPTY_VALUE_2 = "";
    public static final String EMPTY_VALUE_3 = "";
    public static final String EMPTY_VALUE_4 = "";
    
    /**
     * Gets the host name of the service
     * @return a String containing the host name
     **/
    public String getHostName();

    /**
     * Sets the host name of the service
     * @param hostname the new host name of the service
     **/
    public void setHostName(String hostname);

    /**
     * Gets the configuration information of the service
     * @return DatabaseAccess object containing the configuration information of the service
     * @throws ManagementException if the configuration cannot be read
     **/
    public DatabaseAccess getConfig() throws ManagementException;

    /** 
     * Sets the configuration information for a service
     * @param config DatabaseAccess object that contains the service configuration
     * @throws ManagementException if the configuration cannot be set
     **/
    public void setConfig(DatabaseAccess config) throws ManagementException;

    /**
     * Queries whether or not the service is active
     * @return true if the service is active, false if it is not
     **/
    public boolean isActive();

    /**
     * Sets the active status of the service
     * @param active what the active should be set to
     **/
    public void setActive(boolean active);
};
