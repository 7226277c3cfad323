/*
 * Lifecycle states of the client transport service, from STOPPED to STOPPING.
 */
package net.rim.transport;

enum ServiceState
{
    STOPPED,
    STARTING,
    RUNNING,
    STOPPING;

    public static ServiceState fromName(String name)
    {
        return Enum.valueOf(ServiceState.class, name);
    }
}
