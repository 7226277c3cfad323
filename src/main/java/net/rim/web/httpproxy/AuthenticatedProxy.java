/*
 * Extends the JDK proxy with optional credentials, an active flag, and a host and port cached from
 * the address at construction. Every value is fixed in the constructor except the active flag,
 * which starts true and is only stored here for callers to read and set.
 */
package net.rim.web.httpproxy;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;

/**
 * This class extends Proxy class of JDK and allows to create a proxy with credentials.
 * 
 */
public class AuthenticatedProxy extends Proxy
{
  /**
   * Single-element array holding only the JDK no-proxy entry.
   */
  public static final Proxy[] NO_PROXIES = new Proxy[] { Proxy.NO_PROXY };

  // credentials
  private final String username;
  private final String password;

  // cached socket information.
  private final String hostname;
  private final int    port;
  private boolean      active = true;

  public AuthenticatedProxy(Proxy.Type wType, SocketAddress wAddress)
  {
    this(wType, wAddress, null, null);
  }

  public AuthenticatedProxy(Proxy.Type wType, SocketAddress wAddress, String wUsername, String wPassword)
  {
    super(wType, wAddress);
    username = wUsername;
    password = wPassword;

    // Hostname is the literal IP text when the address is resolved, else the unresolved host name;
    // any other address type leaves hostname null and port -1.
    if (wAddress instanceof InetSocketAddress) {
      InetSocketAddress inetAddress = (InetSocketAddress)address();
      InetAddress ia = inetAddress.getAddress();
      hostname = (ia == null ? inetAddress.getHostName() : ia.getHostAddress());
      port = inetAddress.getPort();
    }
    else {
      hostname = null;
      port = -1;
    }

  }

  /**
   * 
   * @return the password
   */
  public String getPassword()
  {
    return password;
  }

  /**
   * 
   * @return the username
   */
  public String getUsername()
  {
    return username;
  }

  public boolean isActive()
  {
    return active;
  }

  public void setActive(boolean isActive)
  {
    this.active = isActive;
  }

  public String getHostname()
  {
    return hostname;
  }

  public int getPort()
  {
    return port;
  }

}
