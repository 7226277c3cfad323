/*
 * Fixed PolicySettings used in place of a parsed policy. The terms, privacy and login addresses
 * are constants. The expiry is set once at construction to one week later, and the session lock is
 * a single object shared by every instance.
 */
package net.rim.protocol.im.service.soap.messages;

import java.util.Calendar;

import net.rim.protocol.im.service.live.transport.soap.Timestamp;
import net.rim.protocol.im.service.live.transport.soap.policy.PolicySettings;

public class SecurityPolicyConfig implements PolicySettings {
   private static final int WEEK_MILLIS = 604800000;
   private static final String PRIVACY_URL = "http://mobile.live-ppe.com/wmlup/privacy.aspx?client=true";
   private static final String TERMS_URL = "http://mobile.live-ppe.com/wmlup/terms.aspx?client=true";
   private static final String LOGIN_URL = "https://login.live-ppe.com/RST.srf";
   /**
    * A single static object, so every SecurityPolicyConfig returns the same lock.
    */
   private static final Object sessionLock = new Object();
   private Timestamp expiry;

   public SecurityPolicyConfig() {
      // Expires one week from now
      Calendar calendar = Calendar.getInstance();
      // Field 14 is Calendar.MILLISECOND, and 604800000 ms is 7 × 24 × 3600 × 1000, one week; the
      // time is taken when the constructor runs.
      calendar.add( 14, 604800000 );
      this.expiry = Timestamp.fromCalendar( calendar );
   }

   @Override
   public Timestamp getExpiry() {
      return this.expiry;
   }

   @Override
   public String getPrivacyUrl() {
      return "http://mobile.live-ppe.com/wmlup/privacy.aspx?client=true";
   }

   @Override
   public Object getSessionLock() {
      return sessionLock;
   }

   @Override
   public String getTermsUrl() {
      return "http://mobile.live-ppe.com/wmlup/terms.aspx?client=true";
   }

   @Override
   public String getLoginUrl() {
      return "https://login.live-ppe.com/RST.srf";
   }
}
