/*
 * Application exception for the IP proxy service, built from a message and an optional cause, both
 * passed straight to ApplicationException.
 */
package net.rim.application.ipproxyservice.exceptions;

import net.rim.application.exception.ApplicationException;

public class ProxyServiceException extends ApplicationException {
  
  public ProxyServiceException( String message ) 
  {
    super( message );
  }
  
  public ProxyServiceException( String message, Throwable t ) 
  {
    super( message, t );
  }
  
}
