/*
 * Declares administrative operations: property editing, thread and heap dumps, shutdown, push and
 * database-connection counts, and BBM PIN filtering controls.
 */
package net.rim.application.ipproxyservice;

public interface AdminCommandMBean
{
    public String getProperty(String name);

    public void setProperty(String name, String value) throws Exception;

    public void removeProperty(String name);

    public void threadDump();

    public void heapDump();

    public void shutdown();

    /**
     * Under JMX standard MBean rules, these two parameterless getters appear as read-only
     * attributes; the other methods are operations.
     */
    public int getNumOfPushMessages();

    public int getNumOfPinsForPushService();

    public int disableDBConnections(String service, String dsName);

    public int enableDBConnections(String service, String dsName);

    public int numOfActiveDBConnections(String service);

    public int numOfAvailableDBConnections(String service);

    public void refleshBBMBlockedPins();

    public void disableBBMPinFiltering();

    public void reloadBBMSysProperty();
}
