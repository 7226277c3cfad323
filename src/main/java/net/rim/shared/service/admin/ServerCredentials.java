/*
 * Holds a domain, a user and a password as plain strings that start null and are set one at a
 * time.
 */
package net.rim.shared.service.admin;

/**
 * Holds a domain, user and password set of credentials.
 */
public class ServerCredentials
{
    private String _domain = null;

    private String user = null;

    private String password = null;

    public void setDomain( final String domain )
    {
        _domain = domain;
    }

    public void setUser( final String user )
    {
        this.user = user;
    }

    public void setPassword( final String password )
    {
        this.password = password;
    }

    public String getDomain()
    {
        return _domain;
    }

    public String getUser()
    {
        return user;
    }

    public String getPassword()
    {
        return password;
    }

    /**
     * True only when all three fields are set; empty strings count as set.
     */
    public boolean isComplete()
    {
        if( (_domain != null) && (user != null) && (password != null) )
        {
            return true;
        }

        return false;
    }

    /**
     * True only when all three fields are null; a partly filled set is neither empty nor complete.
     */
    public boolean isEmpty()
    {
        if( (_domain == null) && (user == null) && (password == null) )
        {
            return true;
        }

        return false;
    }
}
