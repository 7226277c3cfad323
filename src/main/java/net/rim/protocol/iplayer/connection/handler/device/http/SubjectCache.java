/*
 * Keeps the JAAS Subjects a device has logged in with, keyed by peer service string. Each key has
 * an expiry time, and a current context names the last key stored or found. One instance lives in
 * each device's storage under AuthenticationUtil.RGSS_CRED_CACHE and is fetched or created through
 * getSubjectCache. store and each successful search set the key's expiry to now plus the
 * AuthenticationTimeout setting, so entries expire only after that long without use. A search that
 * finds an expired entry removes it.
 */
package net.rim.protocol.iplayer.connection.handler.device.http;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;

class SubjectCache {

   private static int                       _defaultCredentialLifeTime;
   private static int                       MDS_SEC_CREDENTIAL_REMAINING_LIFETIME_MINIMUM = 1 * 60 * 1000;

   protected Hashtable                      _indexedByPeerService;
   protected Hashtable                      _indexedByPeerServiceExpiryDate;
   protected String                         _currentContext;

   static {

      // 1,200,000 ms is twenty minutes. An NtlmLoginModule entry in MDS_Default with a
      // credentialLifeTime option replaces it, and a value Integer.parseInt cannot read fails
      // class initialization.
      _defaultCredentialLifeTime = 1200000;
      MDS_SEC_CREDENTIAL_REMAINING_LIFETIME_MINIMUM = 60000;

      //load configuation entry to query for the default credential lifetime.
      AppConfigurationEntry[] e = Configuration.getConfiguration().getAppConfigurationEntry("MDS_Default");
      for(int ii = 0; e != null && ii < e.length; ii ++) {
         if(e[ii].getLoginModuleName().equals("net.rim.security.auth.module.ntlm.NtlmLoginModule"))
         {
            Map options = e[ii].getOptions();
            String credentialLifetimeStr = (String)options.get("credentialLifeTime");
            if(credentialLifetimeStr != null && credentialLifetimeStr.length() > 0)
               _defaultCredentialLifeTime = Integer.parseInt(credentialLifetimeStr);
         }
      }
   }
   public SubjectCache() {
      _indexedByPeerService = new Hashtable();
      _indexedByPeerServiceExpiryDate = new Hashtable();
   }

   /**
    * Returns null when the device has no cache and create is false; with create true, a new empty
    * cache is added to storage first.
    */
   static SubjectCache getSubjectCache(DeviceStorageInterface dsi, boolean create) {
      SubjectCache subjectCache = null;
      DeviceStorageRecord _subjectCacheRecord = dsi.get(AuthenticationUtil.RGSS_CRED_CACHE);
      if (_subjectCacheRecord == null) {
         if (create) {
            subjectCache = new SubjectCache();
            dsi.add(new DeviceStorageRecord(AuthenticationUtil.RGSS_CRED_CACHE, subjectCache));
         }
      } else
         subjectCache = (SubjectCache) _subjectCacheRecord.getData();
      return subjectCache;
   }

   void remove(String peerservice) {
      _indexedByPeerService.remove(peerservice);
      _indexedByPeerServiceExpiryDate.remove(peerservice);
      // The current context is cleared when it matches peerservice ignoring case, while the two
      // table removals above match the key exactly.
      if (_currentContext != null && _currentContext.equalsIgnoreCase(peerservice)) {
         _currentContext = null;
      }
   }
   void removeAll() {
      _indexedByPeerService.clear();
      _indexedByPeerServiceExpiryDate.clear();
      _currentContext = null;
   }
   private Subject getDefaultSubject() {
      return searchByPeerService(_currentContext);
   }
   Subject searchByPeerService(String peerService) {
      Subject gss_cred = (Subject) _indexedByPeerService.get(peerService);
      Date gss_expiryDate = (Date) _indexedByPeerServiceExpiryDate.get(peerService);
      
      if (gss_cred == null) {
         // for a "protocol@host" peer service with a site local host that is the
         // current context, fall back to the default subject.
         try {
            StringTokenizer st = new StringTokenizer(peerService, "@");
            if (st.countTokens() == 2) {
               String protocol = st.nextToken();
               String host = st.nextToken();
               InetAddress ia = InetAddress.getByName(host);
               if (ia.isSiteLocalAddress()) {
                  if (peerService.equals(_currentContext)) {
                     gss_cred = getDefaultSubject();
                  }
               }
            }
         } catch (Exception e) {
            // ignore
         }
      }
      // An entry whose expiry is earlier than now is dropped and reported as absent.
      Date current = new Date();
      if (gss_cred != null && gss_expiryDate != null && gss_expiryDate.compareTo(current) < 0) {
         //expired - remove the cred.
         remove(peerService);
         gss_cred = null;
      }
      if (gss_cred != null) {
         setCurrentContext(peerService);
         // Sliding expiry: with the default of 3,600,000 ms (60 minutes), an entry found 30
         // minutes after being stored now expires 90 minutes after storing.
         Date expiryDate = new Date(System.currentTimeMillis()
                  + RimPublicProperties.getInstance().getLongProperty("application.handler.http.AuthenticationTimeout",
                           3600000L)); 
         //After default 60min, this subject becomes invalid
         _indexedByPeerServiceExpiryDate.put(peerService, expiryDate);
      }
      return gss_cred;
   }
   int size() {
      return _indexedByPeerService.size();
   }
   void store(String key, Subject gss_cred) throws IOException {
      // Hashtable rejects null keys and values, so key and gss_cred must be non-null. A later
      // store under the same key replaces the Subject and restarts its expiry.
      _indexedByPeerService.put(key, gss_cred);

      Date expiryDate =
            new Date(System.currentTimeMillis()
                     + RimPublicProperties.getInstance().getLongProperty("application.handler.http.AuthenticationTimeout",
                              3600000L)); 
            //Default 60min
      _indexedByPeerServiceExpiryDate.put(key, expiryDate);
      setCurrentContext(key);
   }
   private synchronized void setCurrentContext(String key) {
      _currentContext = key;
   }
}
