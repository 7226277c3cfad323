/*
 * Holds a module vector, a URL and a boolean flag, filled through the full constructor or the
 * setters and read back unchanged through the getters.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.util.Vector;

public class CodDescriptor
{
    private boolean flag;
    private Vector modules;
    private String url;
    
    /**
     * Starts with the flag false and both references null, so the getters return null until set.
     */
    public CodDescriptor()
    {
        flag = false;
        modules = null;
        url = null;
    }
    
    public CodDescriptor(Vector modules, String url, boolean flag)
    {
        this.modules = modules;
        this.url = url;
        this.flag = flag;
    }
    
    public void setFlag(boolean flag)
    {
        this.flag = flag;
    }
    
    public boolean getFlag()
    {
        return flag;
    }
    
    /**
     * Returns the stored vector itself, not a copy.
     */
    public Vector getModules()
    {
        return modules;
    }
    
    public String getUrl()
    {
        return url;
    }
    
    public void setModules(Vector modules)
    {
        this.modules = modules;
    }
    
    public void setUrl(String url)
    {
        this.url = url;
    }
}
