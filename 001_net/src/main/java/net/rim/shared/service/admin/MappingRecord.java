package net.rim.shared.service.admin;

import java.io.Serializable;
import java.util.Properties;

import net.rim.application.ipproxyservice.Features;

/**
 * Mapping record for maintaining device mapping information.
 */
public class MappingRecord extends Properties implements Serializable {

  private static final long serialVersionUID = -3693060323432298124L;

  private String mdsName = null;
  private String besName = null;
  private String pin = null;
  private String email = null;
  private String userId = null;

  private String group = null;
  private String uid = null;



  /**
   * This form leaves userId null, so such records never enter the user-id indexes.
   */
  public MappingRecord(String mdsName, String besName, String uid, String pin, String email, String group) {
    commonInit(mdsName, besName, uid, pin, email);
    this.group = group;
  }

  public MappingRecord(String mdsName, String besName, String uid, String pin, String email, String userId, String group) {
    commonInit(mdsName, besName, uid, pin, email);
    this.userId = userId;
    this.group = group;
  }

  private void commonInit(String mdsName, String besName, String uid, String pin, String email) {
    this.mdsName = mdsName;
    this.besName = besName;
    this.uid = uid;
    // A null pin throws NullPointerException here. A null email is allowed and stays null. Both
    // are lower-cased so lookups with lower-cased keys match.
    this.pin = pin.toLowerCase();
    if (email != null) {
      this.email = email.toLowerCase();
    }
    // copy the enabled features into the record's properties
    if (Features.hasFeature("ippp")) { setProperty("ippp".toLowerCase(), "ippp".toLowerCase()); }
    if (Features.hasFeature("smp")) { setProperty("smp".toLowerCase(), "smp".toLowerCase()); }
    if (Features.hasFeature("servicebook")) { setProperty("servicebook".toLowerCase(), "servicebook".toLowerCase()); }
    if (Features.hasFeature("sametime") || Features.hasFeature("lcs") || Features.hasFeature("cwa") || Features.hasFeature("jabber") || Features.hasFeature("google") || Features.hasFeature("groupwise") || Features.hasFeature("msp")) { setProperty("bbim", "bbim"); }
  }


  /**
   * Gets the mapped BES.
   * 
   * @return  String name of the BES.
   */
  public String getBESName() {
    return besName;
  }

  /**
   * Gets the mapped MDS.
   * 
   * @return  String name of the MDS.
   */
  public String getMDSName() {
    return mdsName;
  }

  /**
   * Gets the device pin.
   * 
   * @return  String device pin.
   */
  public String getPIN() {
    return pin;
  }

  /**
   * Gets the email address.
   * 
   * @return  String email address.
   */
  public String getEmail() {
    return email;
  }

  /**
   * Gets the user id.
   */
  public String getUserId() {
    return userId;
  }

  /**
   * Gets the group.
   * 
   * @return  String group.
   */
  public String getGroup() {
    return group;
  }

  /**
   * Gets the UID.
   * 
   * @return  String UID.
   */
  public String getUid() {
    return uid;
  } 

  /**
   * Group and uid are omitted; UserID appears only when set.
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer(100);
    sb.append("PIN: " + pin);
    if (userId != null) {
      sb.append("; UserID: " + userId);
    }
    sb.append("; Email: " + email);
    sb.append("; MDSName: " + mdsName);
    sb.append("; BESName: " + besName);
    return sb.toString();
  }
}
