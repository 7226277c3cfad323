package net.rim.shared.service.admin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

import net.rim.application.logging.ApplicationLogger;
import net.rim.web.httpproxy.HttpProxy;

/**
 * This class holds a unique instance of the proxyString and provides equality features.
 */
public class ProxyString implements Comparable, Serializable
{
  /** Holds the value of the proxy string delimeter.
  */
  public static final String PROXY_STRING_DELIMETER = ";";

  /** Holds the value of the host:port delimeter.
  */
  public static final String PROXY_HOST_PORT_DELIMETER = ":";

  /** The proxy string. (Host:Port;Host:Port;...Host:Port)
  */
  private String proxyString_;

  /** The array of proxies
  */
  private HttpProxy[] proxies_;

  /**
   * Only the raw string is stored. Parsing is deferred to getProxies().
   */
  public ProxyString(String proxy)	
  {
    proxyString_ = proxy;
  }

  public HttpProxy[] getProxies() throws ProxyStringParseException
  {
    // The parsed array is cached after the first success. A failed parse leaves proxies_ null, so
    // every later call parses again and throws again.
    if ( proxies_ == null)
    {
      proxies_ = parseProxyString(proxyString_);
    }

    return proxies_;
  }

  public String getProxyString()
  {
    return proxyString_;
  }
	 
  private HttpProxy[] parseProxyString(String proxyString) throws ProxyStringParseException
  {
    // If we were passed a null or empty string, we set the exclude flag
    // because we don't want to inadvertently pick up any other proxies.
    if ( proxyString != null && proxyString.length() != 0 )
    {
      // Host and ports list
      ArrayList proxyArrayList = new ArrayList();

      // Reads input proxy string to determine host and port assignments.
      StringTokenizer proxyStringTokenizer  = new StringTokenizer(proxyString, PROXY_STRING_DELIMETER, true);
      String token = null;
      // With returnDelims true, tokens alternate between entry and delimiter, and the flag flips
      // on each token. For "a:1;;b:2", the second ";" lands on an entry slot and is rejected as
      // empty. A leading ";" is rejected too, while a trailing ";" is skipped.
      boolean returnedDeliminator = true;
      while ( proxyStringTokenizer.hasMoreTokens() )
      {
        token =  proxyStringTokenizer.nextToken();

        // The StringTokenizer includes delimeters in topken list.
        returnedDeliminator = (returnedDeliminator == false );

        // Skip delimeters.
        if ( returnedDeliminator == true )
        {
          continue;
        }

        // Place found host & port into the proxy string array list.
        if ( token.equalsIgnoreCase( PROXY_STRING_DELIMETER ) )
        {
          // Adjacent delimeters in proxy input string indicates no host and port.
          throw new ProxyStringParseException(
            ApplicationLogger.getResource( "PROXY_EMPTY" ) );
        }

        // Verify the proxy hosts port string format.
        StringTokenizer hostPortTokenizer = new StringTokenizer(token, PROXY_HOST_PORT_DELIMETER);
        // StringTokenizer drops empty tokens, so "host:" yields 1 token and "h:1:2" yields 3. Both
        // are rejected.
        if ( hostPortTokenizer.countTokens() != 2 )
        {
          ProxyStringParseException proxyStringParseException = new ProxyStringParseException(
              ApplicationLogger.getResource( "INVALID_PROXY_HOST_PORT_FORM" ) +
                                                 " " + token );
          throw proxyStringParseException;
        }

        // Parse found persistent proxy string host and port.
        String host = (String ) hostPortTokenizer.nextToken();
        String sport = (String ) hostPortTokenizer.nextToken();
        int port = 0;

        try
        {
          // The port only has to parse as an int. Its range is not checked.
          port = Integer.parseInt( sport );
        }
        catch ( NumberFormatException exception )
        {
          ProxyStringParseException proxyStringParseException = new ProxyStringParseException(
                  ApplicationLogger.getResource( "INVALID_PORT" ) + " " +  sport );
          throw proxyStringParseException;
        }

        // Add found proxy host and port information to list of proxies.
        proxyArrayList.add( new HttpProxy(host, port, null, null ) ) ;
      }

      HttpProxy[] proxyArray = null;

      proxyArray = (HttpProxy[]) proxyArrayList.toArray( new HttpProxy[proxyArrayList.size()] );

      return proxyArray;
    }
    else
    {
      // A null or empty string yields one EXCLUDE_PROXY element, so the array returned by this
      // method always has at least one element.
      return new HttpProxy[] { HttpProxy.EXCLUDE_PROXY };
    }
  }
	 
  //
  // Comparator
  //
  public int compareTo( Object object)
  {
    if ( object == this )
    {
      // The same instance returns 0.
      return 0;
    }
    
    if ( ( object instanceof ProxyString) == false )
    {
      return -1;
    }
		  
    ProxyString second_proxyString= (ProxyString) object;
    int returnValue = 0;

    if (proxyString_ == null)
    {
      // When this string is null, it sorts after a non-null one and compares equal to another
      // null.
      if (second_proxyString.getProxyString() == null)
        returnValue = 0;
      else
        returnValue = 1;
    }
    else if (second_proxyString.getProxyString() == null)
    {
      returnValue = -1;
    }
    else
    {
      returnValue = proxyString_.compareTo(second_proxyString.getProxyString());
    }
  
    return returnValue;
  }
	 
  //
  // Equality
  //
  public boolean equals( Object o)
  {
    if ( o == this )
      return true;
    if ( (o instanceof ProxyString) == false )
      return false;
    
    return equals( (ProxyString) o );
  }
  public boolean equals( ProxyString p)	  
  {
    // A null proxy string and an empty one are treated as equal.
    if ( proxyString_ == null || proxyString_.length() == 0 )
    {
      return (p.proxyString_ == null || p.proxyString_.length() == 0 );
    }
    else
    {
      return proxyString_.equals( p.proxyString_ );
    }
  }

  public int hashCode()
  {
    // A null proxy string and an empty one both hash to 0.
    return ( proxyString_ == null ) ? 0 : proxyString_.hashCode();
  }
	 
  //
  // toString method for ProxyString
  //
  public String toString()
  {
    if ( proxies_ == null )
    {
      try
      {
        getProxies();
      }
      catch (ProxyStringParseException e)
      {
        // If parsing fails, the raw string is returned as it is.
        return proxyString_;
      }  
    }
    
    String returnDisplayString;
    // proxies_ is never empty at this point, so index 0 always exists.
    switch ( proxies_[0].getType() )
    {
    // exclude-from-proxy type
    case 1:
      returnDisplayString = ApplicationLogger.getResource( "EXCLUDE_FROM_PROXY" );
      break;

    default:
      returnDisplayString = proxyString_;
    }
    
    return returnDisplayString;
  }
}
