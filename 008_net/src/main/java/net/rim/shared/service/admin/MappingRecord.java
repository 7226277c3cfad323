package net.rim.shared.service.admin;

import java.io.Serializable;
import java.util.Properties;

import net.rim.application.ipproxyservice.Features;

/**
 * This class defines a record in the properties that determine which MDS instance 
 * is used to route a message for a specific desktop client that a specific XMLP client
 * application is associated to.
 *    XMLP Apps ===> Desktop Clients ===> BlackBerry Device Users
 */
 public class MappingRecord extends Properties implements Serializable
 {
  /**
    * The name of the BES where the desktop client is looked up by Desktop Manager
    */
  private String besName = null;

  /**
    * The IP address or host name of the server where the Desktop Manager is running	
    */
  private String host = null; 

  /**
    * The port where the DM can be communicated to
    */
  private int port;

  /**
    * The PIN for the desktop client being represented by this MappingRecord
    */
  private String pin = null;

  /**
    * The email address associated to the desktop client being represented by this MappingRecord
    */
  private String email = null;

  /**
    * The userId of the desktop client being represented by this MappingRecord
    */
  private String userId = null;

  private String group = null;

  /**
   * Create a new MappingRecord
   * @param besName The name of the BES where the DM is located.
   * @param host The DM host for this desktop client
   * @param port The port where connections to the DM is established
   * @param pin The PIN associated to the desktop client represented by this MappingRecord
   * @param email The email address associated to the desktop client represented by this MappingRecord
   */  
  public MappingRecord( String besName, String host, int port, String pin, String email, String group )
  {
    // This constructor leaves userId null.
    commonInit(besName, host, port, pin, email);
    this.group = group;
  }
  
  /**
   * Create a new MappingRecord
   * @param besName The name of the BES where the DM is located.
   * @param host The DM host for this desktop client
   * @param port The port where connections to the DM is established
   * @param pin The PIN associated to the desktop client represented by this MappingRecord
   * @param email The email address associated to the desktop client represented by this MappingRecord
   * @param userId The userId of the desktop client represented by this MappingRecord
   */  
  public MappingRecord( String besName, String host, int port, String pin, String email, String userId, String group )
  {
    commonInit(besName, host, port, pin, email);
    this.userId = userId;
    this.group = group;
  }
 
  private void commonInit(String besName, String host, int port, String pin, String email)
  {
    this.besName = besName;
    this.host = host;
    this.port = port;
    // The PIN and email are stored lowercased. A null pin throws NullPointerException here, while
    // a null email is kept as null.
    this.pin = pin.toLowerCase();

    if (email != null)
    {
      this.email = email.toLowerCase();
    }
    
    // Each enabled feature adds a Properties entry whose key and value are both the feature name.
    if (Features.hasFeature("ippp"))
    {
      this.setProperty("ippp".toLowerCase(), "ippp".toLowerCase());
    }
    if (Features.hasFeature("smp"))
    {
      this.setProperty("smp".toLowerCase(), "smp".toLowerCase());
    }
    if (Features.hasFeature("servicebook"))
    {
      this.setProperty("servicebook".toLowerCase(), "servicebook".toLowerCase());
    }
    // If any of these five features is enabled, a single "bbim" entry is added.
    if (Features.hasFeature("sametime") || Features.hasFeature("lcs") || Features.hasFeature("ocwa") ||
        Features.hasFeature("jabber") || Features.hasFeature("groupwise") )
    {
      this.setProperty("bbim", "bbim");
    }
  }

  /**
   * Used to access the name of the BES where the DM is located.
   * @return The name of the associated BES/MDS servers.
   */  
  public String getBESName()
  {
    return besName;
  }
  
  /**
   * Used to access the host for the DM
   * @return The IP address or host name of the server
   */
  public String getHost()
  {
    return host;
  }

  /**
   * Used to access the port where connections to the DM is established
   * @return The port number
   */  
  public int getPort()
  {
    return port;
  }

  /**
   * Used to access the PIN for the desktop client represented by the MappingRecord
   * @return The PIN that identifies this desktop client.
   */  
  public String getPIN()
  {
    return pin;
  }

  /**
   * Used to access the email for the desktop client represented by the MappingRecord
   * @return The email address associated to this desktop client.
   */  
  public String getEmail()
  {
    return email;
  }

  /**
   * Used to access the userId of the desktop client represented by the MappingRecord
   * @return The userId associated to this desktop client. May be null.
   */  
  public String getUserId()
  {
    return userId;
  }

  public String getGroup()
  {
    return group;
  }

  /**
   * Generates a string to be used for logging messages about the desktop
   * client represented by this MappingRecord instance
   */
  public String toString()
  {
    // UserID is left out when it is null, and group is never included.
    final StringBuffer buffer = new StringBuffer(100);
      
    buffer.append("PIN: "+ pin);

    if ( null != userId)
      buffer.append("; UserID: "+userId);

    buffer.append("; Email: "+email);
      
    buffer.append("; MDSName: "+besName);
      
    buffer.append("; Host: "+host);
      
    buffer.append("; Port: "+port);
      
    return buffer.toString();
  }
}
