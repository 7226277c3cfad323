/*
 * Service exception that wraps a message given by the caller; getErrorMessage returns that message
 * through getMessage, so both accessors return the same text.
 */
package net.rim.web.server.service.push;

public class PushErrorException extends net.rim.shared.service.ServiceException
{
  /**
   * The constructor.
   */
  public PushErrorException( String errorMessage )
  {
    super( errorMessage );
  }
  
  /**
   * Accessor for the error message.
   */
  public String getErrorMessage()
  {
    try 
    {
      return this.getMessage();
    } 
    catch ( IllegalArgumentException ia ) 
    {
      throw ia;
    }
    catch ( NullPointerException npe ) 
    {
      throw npe;
    }
  }
}
