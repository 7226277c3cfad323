/*
 * Pairs a contact's user id with the Userinfo fetched for it; AddressBookOutputTask reads both
 * when building device updates.
 */
package net.rim.protocol.im.service.sametime.addressbook;

import addressbook.sametime.Userinfo;

/**
 * A contact's user id with its user info
 *
 */
public class ContactEntry {

  private Userinfo userInfo;
  private String userId;

  @SuppressWarnings("unused")
  private ContactEntry() {
  }

  public ContactEntry(String userId, Userinfo userInfo) {
    this.userId = userId;
    this.userInfo = userInfo;
  }

  public Userinfo getUserInfo() {
    return userInfo;
  }

  public String getUserId() {
    return userId;
  }
}
