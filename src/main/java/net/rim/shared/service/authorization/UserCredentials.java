package net.rim.shared.service.authorization;

/**
  * Descr
  * @Description: userName and password.
  *
  */
public class UserCredentials 
{
    /**
     * Protected, so subclasses can read and change the fields without the setters.
     */
    protected String username;
    protected String password;
    
    /**
     * Both fields start null, so callers must handle missing credentials.
     */
    public UserCredentials() 
    {
        super();
        this.username = null;
        this.password = null;
    }
    
    /**
      * Descr
      * @Description: user credentials constructor.
      */
    public UserCredentials(String username, String password) 
    {
        super();
        this.username = username;
        this.password = password;
    }
    
    /**
      * Descr
      * @Description: get the username.
      */
    public String getUsername() 
    {
        return this.username;
    }
    
    /**
      * Descr
      * @Description: set the username.
      */
    public void setUsername(String username) 
    {
        this.username = username;
    }
    
    /**
      * Descr: get the password.
      * @Description:
      */
    public String getPassword() 
    {
        return this.password;
    }
    
    /**
      * Descr
      * @Description: set the password.
      */
    public void setPassword(String password) 
    {
        this.password = password;
    }
}
