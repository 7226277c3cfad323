/*
 * An IOException that can also carry a basic realm string. The realm is set and read through its
 * accessors and stays null until set.
 */
package net.rim.protocol.iplayer.exception;

import java.io.IOException;

public class ProxyException extends IOException
{
    private String basicRealm;
    
    public ProxyException()
    {
        super();
    }
    
    public ProxyException(String msg)
    {
        super();
    }

    /**
     * @return Returns the basicRealm.
     */
    public String getBasicRealm()
    {
        return basicRealm;
    }
    /**
     * @param basicRealm The basicRealm to set.
     */
    public void setBasicRealm(String basicRealm)
    {
        this.basicRealm = basicRealm;
    }
}
