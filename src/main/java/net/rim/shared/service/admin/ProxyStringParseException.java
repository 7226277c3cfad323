package net.rim.shared.service.admin;

/**
 * This class will be thrown when parsing of the proxy string fails.
 */
public class ProxyStringParseException extends Exception
{
  public ProxyStringParseException( String s )
  {
    // The message is taken as given and is not prefixed.
    super( s );
  }
}
