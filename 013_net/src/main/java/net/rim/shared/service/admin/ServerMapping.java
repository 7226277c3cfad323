package net.rim.shared.service.admin;

/**
 * Represents the mapping between an MDS or BES host name, and an MDS-IS proxy (a host and a port).
 *
 */

public class ServerMapping {
  private String besName = null;
  private String mdsHost = null;
  /**
   * -1 is only the field default; the only constructor always overwrites it with the given port.
   */
  private int    port = -1;
  
  public ServerMapping (String besName, String host, int mdsPort) {
    this.besName = besName;
    this.mdsHost = host;
    this.port    = mdsPort;
  }
  
  public String getBESName() {
    return besName;
  }
  
  public String getMDSHost() {
    return mdsHost;
  }
  
  public int getPort() {
    return port;
  }
}
