/*
 * Holds one flat row that ties a principal to a service, a URL pattern, an int flags value and an
 * int status, with plain getters and setters and a space-separated text form.
 */
package net.rim.shared.service.authorization;

public class JoinSelectResult
{

    private String principal;
    private String service;
    private String pattern;
    private int flags;
    private int status;

    public String getPattern()
    {
        return pattern;
    }

    public int getFlags()
    {
        return flags;
    }

    public String getPrincipal()
    {
        return principal;
    }

    public String getService()
    {
        return service;
    }

    public int getStatus()
    {
        return status;
    }

    public void setPattern(String pattern)
    {
        this.pattern = pattern;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    public void setPrincipal(String principal)
    {
        this.principal = principal;
    }

    public void setService(String service)
    {
        this.service = service;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * Joins the five fields in a fixed order with single spaces. A null string field prints as
     * null, so a row might read "user1 push null 3 0".
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(principal);
        sb.append(' ');
        sb.append(service);
        sb.append(' ');
        sb.append(pattern);
        sb.append(' ');
        sb.append(flags);
        sb.append(' ');
        sb.append(status);
        return sb.toString();
    }
    
    
}
