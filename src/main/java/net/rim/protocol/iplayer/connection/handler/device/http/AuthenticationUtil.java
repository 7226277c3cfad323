/*
 * Turns a device's Base64 credentials into a JAAS login and keeps the resulting Subject.
 * acquireCredential decodes and splits the credentials and logs in through a LoginContext named
 * after the mechanism, or through the HTTP configuration if that fails. It then copies the domain,
 * login and password into device storage for proxy or content authentication, and stores the
 * Subject in that device's SubjectCache under the peer service. getMdsSubject logs in the
 * configured proxy identity and keeps that Subject in static fields until the configured user or
 * password changes. The static maps link mechanism names to OID strings and OID strings back to
 * names.
 */
package net.rim.protocol.iplayer.connection.handler.device.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpHandlerLogger;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.utilities.base64.Base64;
import net.rim.shared.service.log.LogService;

class AuthenticationUtil {

   private DeviceStorageRecord                 initPeerAuthnInfoRecord;
   /**
    * Proxy identity Subject from the last getMdsSubject login, shared process-wide. currentUID and
    * currentPwd hold the settings it was made from, so a change in either forces a new login.
    */
   static Subject                              mdsSubject             = null;
   static String                               currentUID             = null;
   static String                               currentPwd             = null;

   public static final String                  MDS_INIT_SIGNON_RECORD_ID = "InitSignOn-413C5459-523E-4706-83A1-F280AD04144A";
   public static final String                  PEER_AUTHN_INFO_DELIMITER = ";";
   public static final String                  TMP_CRED_RECORD_ID        = "TmpCred-DD15B6C6-E3A5-4238-AFDD-828926CB8C93";
   /**
    * Device storage record id under which SubjectCache keeps each device's cache.
    */
   public static final String                  RGSS_CRED_CACHE           = "425FB211-567F-4c1a-8E93-DFE5FC31748F";

   // map for MDS: OidString translation
   public static HashMap                       oidStr2ExtName            = null;
   /**
    * Maps a mechanism name to a list of OID strings; the NTLM OID appears under both Negotiate and
    * NTLM.
    */
   public static HashMap                       extName2OidStr            = null;
   static {
      extName2OidStr = new HashMap<String, List<String>>();

      List<String> krbList = new ArrayList<String>(2);
      krbList.add("1.2.840.113554.1.2.2");
      krbList.add("1.3.6.1.4.1.311.2.2.10");
      extName2OidStr.put("Negotiate", krbList);

      List<String> ntlmList = new ArrayList<String>(1);
      ntlmList.add("1.3.6.1.4.1.311.2.2.10");
      extName2OidStr.put("NTLM", ntlmList);
      List<String> basicList = new ArrayList<String>(1);      //when the scheme="Basic", mechName=Basic, oidStr=1.3.6.1.4.1.88888.1.2
      basicList.add("1.3.6.1.4.1.88888.1.2");
      extName2OidStr.put("Basic", basicList);

      // Reverse lookup from OID string to a display name. The configuration below does not extend
      // it, so configured OIDs have no entry here.
      oidStr2ExtName = new HashMap<String, String>();
      oidStr2ExtName.put("1.2.840.113554.1.2.2", "Kerberos");
      oidStr2ExtName.put("1.3.6.1.4.1.311.2.2.10", "NTLM");
      oidStr2ExtName.put("1.3.6.1.4.1.88888.1.2", "Basic");

      // additional mechanism name to OID mappings from the configuration
      {    
           
         // The property is a comma-separated list of name=oid;oid entries. Each entry must contain
         // '=' followed by at least one OID, or nextToken throws NoSuchElementException and class
         // initialization fails. For example, Foo=1.2;3.4,NTLM=5.6 maps Foo to [1.2, 3.4] and
         // replaces the built-in NTLM list with [5.6].
         String mechName2Oid = RimPublicProperties.getInstance().getProperty(
                  "application.handler.http.authentication.mechName2oid");
         
         if(mechName2Oid != null) {
            StringTokenizer kvpairtokenizer = new StringTokenizer(mechName2Oid, ",");
            while (kvpairtokenizer.hasMoreTokens()) {
               String keyvalpair = kvpairtokenizer.nextToken();
               StringTokenizer keyvaltokenizer = new StringTokenizer(keyvalpair, "=");
               String mechName = keyvaltokenizer.nextToken();
               String oids = keyvaltokenizer.nextToken();
               
               List<String> oidList = new ArrayList<String>(1);
               StringTokenizer oidStrTokenizer = new StringTokenizer(oids,";");
               while(oidStrTokenizer.hasMoreTokens()) {
                  String oid = oidStrTokenizer.nextToken();
                  oidList.add(oid);
               }
               
               extName2OidStr.put(mechName,oidList);
            }
         }
         //For example: mechName2oid=Negotiate=1.2.840.113554.1.2.2;1.3.6.1.4.1.311.2.2.10,NTLM=1.3.6.1.4.1.311.2.2.10
      }
   }

   public static int         MDS_SEC_CONTEXT_DEFAULT_LIFETIME = 20 * 60 * 1000;

   /**
    * @param mechanismName
    * @param authzData
    * @param peerService
    * @param dsi
    * @return
    * @throws LoginException
    * @throws IOException
    */
   static boolean acquireCredential(String mechanismName, String authzData, String peerService, DeviceStorageInterface dsi) throws LoginException, IOException {
      String username = null;
      String password = null;
      String domain = null;
      
      //authzData is a string of Base64-encoded <domain>\<user>:<password>
      if (mechanismName == null || authzData == null) {
         return false;
      }

      final String DOMAIN_SEPARATOR_AMERICAN   = "\\"; // backslash
      final String DOMAIN_SEPARATOR_EUROPEAN   = "@";   // at
      final char   USER_PASSWORD_SEPARATOR     = ':';   // colon
      try {
         String combined = new String(Base64.decode(authzData.toCharArray()));
         // Splits at the first colon, so the password may itself contain colons; no colon, or a
         // colon at the very end, gives an empty password.
         int separatorIdx = combined.indexOf(USER_PASSWORD_SEPARATOR);
         String user_domain = null;

         if (separatorIdx != -1) {
            user_domain = combined.substring(0, separatorIdx);
            if (combined.length() <= separatorIdx + 1) {
               password = "";
            } else {
               password = combined.substring(separatorIdx + 1);
            }
         } else {
            user_domain = combined;
            password = "";
         }

         if (user_domain.indexOf(DOMAIN_SEPARATOR_EUROPEAN) != -1) {
            StringTokenizer t = new StringTokenizer(user_domain, DOMAIN_SEPARATOR_EUROPEAN);
            username = t.nextToken();
            if (t.hasMoreTokens()) {
               domain = t.nextToken();
            }
         } else if (user_domain.indexOf(DOMAIN_SEPARATOR_AMERICAN) != -1) {
            StringTokenizer t = new StringTokenizer(user_domain, DOMAIN_SEPARATOR_AMERICAN);
            if (user_domain.startsWith(DOMAIN_SEPARATOR_AMERICAN)) {
               domain = "";
               username = t.nextToken();
            } else {
               domain = t.nextToken();
               if (t.hasMoreTokens()) {
                  username = t.nextToken();
               }
            }
         } else {
            username = user_domain;	//login without domain.
            domain = "";
         }

      } catch (Throwable e) {
         // Any decoding or tokenizing failure ends here with false, including the
         // NoSuchElementException from an input that is only '@'.
         return false;
      }

      LoginContext lc = null;

      try {
         // The mechanism name is used as the JAAS configuration entry name. If creating that
         // context throws, the HTTP entry is tried with the same callback handler before giving
         // up.
         lc = new LoginContext(mechanismName, new DomainLoginCallbackHandler(domain, username, password));
      } catch (LoginException e) {
         try {
            //fall back to the HTTP login configuration
            lc = new LoginContext("HTTP", new DomainLoginCallbackHandler(domain, username, password));
         } catch (LoginException le) {
            HttpHandlerLogger.logStackTraceOfThrowable(le);
            HttpHandlerLogger.log(LogService.LEVEL_FATAL, LogHelper.getResource("FAILED_CREATING_LOGIN_CONTEXT") + ":" + mechanismName);
            return false;
         }
      }

      //try to login
      try {
         lc.login();
      } catch (LoginException e) {
         StringBuffer sb = new StringBuffer();
         sb.append(LogHelper.getResource("FAILED_USER_LOGIN_ATTEMPT")).append(':');
         sb.append(username).append('@');
         sb.append(domain);
         String errorMsg = e.getMessage();
         if (errorMsg != null) {
            sb.append(", ");
            sb.append(errorMsg);
         }
         HttpHandlerLogger.log(LogService.LEVEL_FATAL, sb.toString());
         return false;
      }

      //login successfully
      Subject subject = lc.getSubject();

      if (subject != null) {
         // get the proxy authentication type
         String ptStr = RimPublicProperties.getInstance().getProperty("application.handler.rim.imagefetcher");
         // True when the property equals false in any case. It then lets credentials be stored
         // whatever the stored authentication type is, though the type record must still exist.
         boolean restoreProxyAuthnSetting = "false".equalsIgnoreCase(ptStr);
         // Peer services starting with HOST@ are treated as the proxy: the proxy records are
         // written only when the proxy type is basic or the override is set. Every other peer
         // service goes through the same test on the content type into the content records.
         DeviceStorageRecord pt = dsi.get("ProxyAuthenticationType");
         DeviceStorageRecord ct = dsi.get("ContentAuthenticationType");

         DeviceStorageRecord proxyDomain = null;
         DeviceStorageRecord proxyLogin = null;
         DeviceStorageRecord proxyPassword = null;

         // set proxy login if the peerservice is a host id and login is for prxy server.
         if (pt != null && ("basic".equalsIgnoreCase((String) pt.getData()) || restoreProxyAuthnSetting)
                  && peerService.startsWith("HOST@")) {
            proxyDomain = new DeviceStorageRecord("ProxyAuthenticationDomain", domain);
            dsi.add(proxyDomain);
            proxyLogin = new DeviceStorageRecord("ProxyAuthenticationLogin", username);
            dsi.add(proxyLogin);
            proxyPassword = new DeviceStorageRecord("ProxyAuthenticationPassword", password);
            dsi.add(proxyPassword);
         }
         if (ct != null && ("basic".equalsIgnoreCase((String) ct.getData()) || restoreProxyAuthnSetting)
                  && !peerService.startsWith("HOST@")) {
            dsi.add(new DeviceStorageRecord("ContentAuthenticationDomain", domain));
            dsi.add(new DeviceStorageRecord("ContentAuthenticationLogin", username));
            dsi.add(new DeviceStorageRecord("ContentAuthenticationPassword", password));
         }

         // cache the subject for response caching.
         SubjectCache cache = SubjectCache.getSubjectCache(dsi, true);
         // Creates the device's cache if it is absent, so a logged-in Subject is always kept; the
         // exact peer service string is the key and becomes the current context.
         cache.store(peerService, subject);
         return true;
      } else {
         return false;
      }

   }

   /**
    * @return
    */
   static Subject getMdsSubject() {
      // Both settings default to an empty string. An empty user keeps returning whatever Subject
      // is already cached, which is null until a login has been made.
      String uid = RimPublicProperties.getInstance().getProperty("application.handler.http.proxyUser", "");
      String pwd = RimPublicProperties.getInstance().getProperty("application.handler.http.proxyPass", "");
      if (uid == null || uid.length() <= 0) { return mdsSubject; }

      if (uid.equals(currentUID) && pwd.equals(currentPwd)) { return mdsSubject; }

      String username = null;
      String domain = null;
      try {
         // A user with no '@' leaves domain null, which the callback handler treats like an empty
         // domain.
         StringTokenizer t = new StringTokenizer(uid, "@");
         username = t.nextToken();
         if (t.hasMoreTokens()) {
            domain = t.nextToken();
         }
      } catch (Throwable e) {
         return null;
      }
      LoginContext lc = null;
      try {
         lc = new LoginContext("MDS_Proxy_Authentication_Identity", new DomainLoginCallbackHandler(domain, username, pwd));
      } catch (LoginException e) {
         try {
            lc = new LoginContext("HTTP", new DomainLoginCallbackHandler(domain, username, pwd));
         } catch (LoginException le) {
            HttpHandlerLogger.logStackTraceOfThrowable(le);
            HttpHandlerLogger.log(LogService.LEVEL_FATAL, LogHelper.getResource("FAILED_CREATING_LOGIN_CONTEXT") + ":" + "MDS Identity");
            return null;
         }
      }

      try {
         lc.login();
      } catch (LoginException e) {
         HttpHandlerLogger.logStackTraceOfThrowable(e);
         HttpHandlerLogger.log(LogService.LEVEL_FATAL, LogHelper.getResource("FAILED_USER_LOGIN_ATTEMPT") + ":" + "MDS");
      }
      mdsSubject = lc.getSubject();
      currentUID = uid;
      currentPwd = pwd;
      return mdsSubject;
   }

}
