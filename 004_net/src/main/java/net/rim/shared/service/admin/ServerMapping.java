/*
 * Holds a BES name, MDS host and port, all set in the only constructor; there are no setters, so
 * the values never change after construction.
 */
package net.rim.shared.service.admin;

/**
* Maps a BES name to an MDS host and port.
*/
public class ServerMapping
{
    private String besName  = null;
    private String mdsHost    = null;
    /**
     * The -1 default is always overwritten by the constructor.
     */
    private int port        = -1;

    public ServerMapping( String besName, String mdsHost, int port )
    {
        this.besName = besName;
        this.mdsHost   = mdsHost;
        this.port    = port;
    }

    public String getBESName()
    {
        return besName;
    }

    public String getMDSHost()
    {
        return mdsHost;
    }

    public int getPort()
    {
        return port;
    }
}
