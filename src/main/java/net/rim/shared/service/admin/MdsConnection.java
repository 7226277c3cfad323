/*
 * Holds one connection's details, fixed at construction, and a single mutable flag, active, that
 * MdsConnectionRegistry sets when the SRP session comes up or goes down.
 */
package net.rim.shared.service.admin;

/**
 * One SRP connection of an MDS as the configuration database lists it: the MDS, the address its
 * web server listens on, and whether the connection is active now.
 */
public class MdsConnection
{
    private final String srpId;
    private final int connectionId;
    private final String mdsName;
    private final String host;
    private final int port;
    private final boolean secure;
    private final boolean pushServer;
    /**
     * The only field that changes after construction; it starts false until setActive(true).
     */
    private boolean active;

    /**
     * Package-private, so instances are made within this package, as
     * MdsConnectionRegistry.addConnection does.
     */
    MdsConnection( String srpId, int connectionId, String mdsName, String host, int port, boolean secure,
                   boolean pushServer )
    {
        this.srpId = srpId;
        this.connectionId = connectionId;
        this.mdsName = mdsName;
        this.host = host;
        this.port = port;
        this.secure = secure;
        this.pushServer = pushServer;
    }

    public int getConnectionId()
    {
        return connectionId;
    }

    public String getMDSName()
    {
        return mdsName;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public boolean isSecure()
    {
        return secure;
    }

    String getSrpId()
    {
        return srpId;
    }

    boolean isPushServer()
    {
        return pushServer;
    }

    boolean isActive()
    {
        return active;
    }

    void setActive( boolean active )
    {
        this.active = active;
    }
}
