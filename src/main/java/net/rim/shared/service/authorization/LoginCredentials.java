package net.rim.shared.service.authorization;

/**
  * Descr
  * @Description: userName and password.
  *
  */
public class LoginCredentials 
{
    protected String username;
    protected String password;
    
    /**
     * Both fields start null until set.
     */
    public LoginCredentials() 
    {
        super();
        this.username = null;
        this.password = null;
    }
    
    /**
      * Descr
      * @Description: user credentials constructor.
      */
    public LoginCredentials(String username, String password) 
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
