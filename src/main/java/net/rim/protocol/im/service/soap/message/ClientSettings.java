/*
 * Supplies a fixed set of policy values: four string constants and one shared lock object, plus an
 * expiry timestamp set one week after the moment the instance is created.
 */
package net.rim.protocol.im.service.soap.message;

import java.util.Calendar;

import net.rim.protocol.im.service.security.PolicyDocument;
import net.rim.protocol.im.service.soap.Timestamp2;

public class ClientSettings implements PolicyDocument {
   /**
    * 604,800,000 fits in an int, whose maximum is about 2.1 billion; adding it in milliseconds
    * moves the calendar forward exactly seven days.
    */
   private static final int EXPIRY_MILLIS = 1000 * 60 * 60 * 24 * 7; // one week in milliseconds
   private static final String PRIVACY_URL = "http://mobile.live-ppe.com/wmlup/privacy.aspx?client=true";
   private static final String TERMS_URL = "http://mobile.live-ppe.com/wmlup/terms.aspx?client=true";
   private static final String LOGIN_URL = "https://login.live-ppe.com/RST.srf";
   /**
    * One static object, so every instance returns the same security token.
    */
   private static final Object lock = new Object();
   private Timestamp2 expiry;

   public ClientSettings() {
      Calendar next = Calendar.getInstance();
      next.add(Calendar.MILLISECOND, EXPIRY_MILLIS);
      expiry = Timestamp2.fromCalendar(next);
   }

   @Override
   public Timestamp2 getExpiry() {
      return expiry;
   }

   @Override
   public String getIssuer() {
      return PRIVACY_URL;
   }

   @Override
   public Object getSecurityToken() {
      return lock;
   }

   @Override
   public String getServiceId() {
      return TERMS_URL;
   }

   @Override
   public String getEndpoint() {
      return LOGIN_URL;
   }
}
