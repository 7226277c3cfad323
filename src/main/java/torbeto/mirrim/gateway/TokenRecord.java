package torbeto.mirrim.gateway;

/**
 * Basic data container class for tokens.
 * A token record is composed of a tokenString along with
 * some bookkeeping information related to the token.
 */
public class TokenRecord
{
  protected String token;
  protected boolean connected;
  protected boolean enabled = false;
  protected boolean active;
  protected long expiryTime;
  protected int priority;

  public String getToken()
  {
    return token;
  }

  public long getExpiryTime()
  {
    return expiryTime;
  }

  public int getPriority()
  {
    return priority;
  }

  public boolean isConnected()
  {
    return connected;
  }

  public boolean isEnabled()
  {
    return enabled;
  }
  
  public boolean isActive()
  {
    return active;
  }
  
  // Returns true once a set expiry time has passed.
  public boolean isExpired()
  {
    if(expiryTime == 0)
    {
      return false;
    }

    if(expiryTime > System.currentTimeMillis())
    {
      return false;
    }

    return true;
  }

  public void setConnected(boolean connected)
  {
    this.connected = connected;
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public void setActive(boolean active)
  {
    this.active = active;
  }
  
  public void setToken(String token)
  {
    this.token = token;
  }

  public void setExpiryTime(long expiryTime)
  {
    this.expiryTime = expiryTime;
  }

  public void setPriority(int priority)
  {
    this.priority = priority;
  }

  public TokenRecord()
  {
    connected = false;
    active = false;
    expiryTime = 0;
    priority= 0;
  }
}
