/*
 * A Proxy that also carries optional credentials, an enabled flag starting true, and the host and
 * port of its address.
 */
package net.rim.ippp.impl.core.http.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;

public class HostProxy extends Proxy {

  private final String username;
  private final String password;
  /**
   * Single-element array holding Proxy.NO_PROXY.
   */
  public static final Proxy[] noProxyArray = new Proxy[] { NO_PROXY };
  private boolean enabled;
  private final String host;
  private final int port;

  public HostProxy(Type type, SocketAddress address) {
    // Credentials default to null.
    this(type, address, null, null);
  }

  public HostProxy(Type type, SocketAddress address, String username,
      String password) {

    // java.net.Proxy throws IllegalArgumentException for type DIRECT or for an address that is not
    // an InetSocketAddress.
    super(type, address);

    this.enabled = true;
    this.username = username;
    this.password = password;

    if (address instanceof InetSocketAddress) {

      InetSocketAddress iAddress = (InetSocketAddress) address;
      // getHostName may do a reverse lookup when the address was built from an IP literal.
      this.host = iAddress.getHostName();
      this.port = iAddress.getPort();

    } else {

      this.host = null;
      this.port = -1;
    }
  }

  public String getPassword() {
    return this.password;
  }

  public String getUsername() {
    return this.username;
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String getHost() {
    return this.host;
  }

  public int getPort() {
    return this.port;
  }

}
