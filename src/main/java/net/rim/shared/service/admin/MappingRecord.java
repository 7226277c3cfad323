package net.rim.shared.service.admin;

import java.io.Serializable;

/** 
 A class used to map a user ID to a PIN and email address. Also, keeps
 track of the user's certificate info, device version information,
 and the DN of the user's mailbox (if applicable).
 */
public class MappingRecord implements Serializable 
{

  /**
   * Changing this value makes previously serialized MappingRecord instances fail to deserialize.
   */
  private static final long serialVersionUID = 1665925878156139620L;

  private String pin = null;
  private String email = null;
  private String userId = null;
  private String srpId = null;
  private boolean isServiceEnabled;
  private int itPolicy2Id = 0;
  private byte[] certInfo = null;
  private String deviceVersionString = null;
  private int deviceVersion = 0;
  private String mailboxDN = null;
  private String guid = null;
  private String ADUserName = null;

  /** 
   Creates a new MappingRecord with the specified attributes
   @param userId Mailbox server user ID
   @param pin The PIN number of the user that this mapping belongs to
   @param email The email address of the user that this mapping belongs to
   */
  public MappingRecord(String userId, String pin, String email, String srpId,
                       boolean isServiceEnabled, int itPolicy2Id, byte[] certInfo,
                       String deviceVersionString, String mailboxDN,
                       String guid)
  {
    this.userId = userId;
    // PIN and email are stored lower-cased, so getPIN() and getEmail() never return upper-case
    // letters; a null argument leaves the field null.
    if (pin != null) {
      this.pin = pin.toLowerCase();
    }
    this.srpId = srpId;
    this.isServiceEnabled = isServiceEnabled;
    if (email != null) {
      this.email = email.toLowerCase();
    }
    this.itPolicy2Id = itPolicy2Id;
    this.certInfo = certInfo;
    this.deviceVersionString = deviceVersionString;
    this.mailboxDN = mailboxDN;
    this.guid = guid;
    // The AD user name always starts unset; only setADUserName() gives it a value.
    ADUserName = null;

    // Derived once from the version string. The string has no setter, so the two values cannot
    // drift apart.
    this.deviceVersion =
      net.rim.utility.formatting.VersionFormatter.parseVersion(this.deviceVersionString);
  }

  /** 
   Returns the PIN of the mapping.
   @return The PIN of the mapping
   */
  public String getPIN() 
  {
    return pin;
  }

  /** 
   Returns the email address of the mapping.
   @return The email address of the mapping
   */
  public String getEmail() 
  {
    return email;
  }

  /** 
   Returns the user ID of the mapping.
   @return The user ID of the mapping
   */
  public String getUserId() 
  {
    return userId;
  }

  /** 
   Returns the user ID without its first character, read as a hexadecimal
   number; 0 if that is not possible.
   */
  public long getUserIdNum() 
  {
    // Null and one-character IDs give 0. A non-hex remainder or a value beyond Long.MAX_VALUE also
    // gives 0, so 0 does not distinguish a bad ID from a real zero. Example: "x1A" -> "1A" -> 26.
    if (userId == null || userId.length() <= 1) {
      return 0L;
    }
    String userIdLong = userId.substring(1);

    try {
      return Long.parseLong(userIdLong, 16);
    } catch (NumberFormatException exception) {}

    return 0L;
  }

  /**
   Returns the user's SRPID.
   @return The user's SRPID
   */
  public String getSrpId() 
  {
    return srpId;
  }

  /**
   Returns whether the service is enabled for the user.
   @return true if the user is enabled, false otherwise
   */
  public boolean isServiceEnabled() 
  {
    return isServiceEnabled;
  }

  /**
   Returns the user's IT Policy ID.
   @return The IT Policy ID
   */
  public int getITPolicy2Id() 
  {
    return itPolicy2Id;
  }

  /**
   Returns the user's certificate info if it is available
   @return info on user's certificate, null otherwise.
   */
  public byte[] getCertificateInfo() 
  {
    // Returns the array passed to the constructor, not a copy, so changes made by a caller are
    // visible in this record.
    return certInfo;
  }

  /**
   Returns the version string for this user's device
   @return The device version string
   */
  public String getDeviceVersionString() 
  {
    return deviceVersionString;
  }

  /** 
   Returns the encoded version of the user's device
   @return the version parsed from the device version string
   */
  public int getDeviceVersion() 
  {
    return deviceVersion;
  }

  /**
   Returns the mailbox server's DN for this user (if available)
   @return Mailbox server's DN if set, null otherwise
   */
  public String getMailboxDN() 
  {
    return mailboxDN;
  }

  /**
   Returns the mailbox GUID for this user, if available
   @return Guid if set, null otherwise
   */
  public String getGuid() 
  {
    return guid;
  }

  /**
   Returns the users active directory username for this device, if available
   @return AD UserName if set, null otherwise
   */
  public String getADUserName() 
  {
    return ADUserName;
  }

  /**
   Sets the users active directory username for this device
   @param ADUserName AD UserName to be set, null to remove attribute
   */
  public void setADUserName(String ADUserName) 
  {
    this.ADUserName = ADUserName;
  }

  /**
   Returns a string representation of this object, used for debugging.
   @return A string representation of the MappingRecord object
   */
  @Override
  public String toString() 
  {
    StringBuilder buffer = new StringBuilder(100);

    // UserID is left out when null, but the other fields print as "null". Certificate, DN, GUID
    // and AD name are never included.
    buffer.append("PIN: " + pin);
    if (userId != null) {
      buffer.append("; UserID: " + userId);
    }
    buffer.append("; Email: " + email);
    buffer.append("; SRPID: " + srpId);
    buffer.append("; isServiceEnabled: " + isServiceEnabled);

    return buffer.toString();
  }
}
