package net.rim.shared.service.admin;

/**
 * Holds information about one mapping of a BES name to 
 * an MDS host.
 */
public class ServerMapping
{
  /**
   * Name of the BES where the desktop client is found
   */
  private String besName = null;
  
  /**
   * host name where the MDS instance is running
   */
  private String mdsHost = null;
  
  /**
   * Port at which messages should be sent to MDS host
   */
  private int port = -1;
  
  /**
   * Values are stored without checks. The field default of -1 is always overwritten here.
   */
  public ServerMapping( String besName, String mdsHost, int port )
  {
    this.besName = besName;
    this.mdsHost = mdsHost;
    this.port = port;
  }
  
  
  /**
   * Get the BES name
   */
  public String getBESName()
  {
    return besName;
  }
  
  /**
   * Get the MDS host name
   */
  public String getMDSHost()
  {
    return mdsHost;
  }
  
  /**
   * Get the port number
   */
  public int getPort()
  {
    return port;
  }
}
