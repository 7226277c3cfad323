/*
 * Holds the process-wide blacklist, chosen once when the class initialises. The choice is either
 * the built-in CertificateBlacklistLoader or a class named by a configuration property, if that
 * class loads and reports a higher version. getBlacklist returns that same choice every time.
 */
package net.rim.security.blacklist;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public final class CertificateBlacklists {
   private static final CertificateBlacklists INSTANCE = new CertificateBlacklists();
   private final CertificateBlacklist blacklist;

   private CertificateBlacklists() {
      CertificateBlacklist defaultBlacklist = new CertificateBlacklistLoader();
      CertificateBlacklist customBlacklist = this.loadCustomBlacklist();
      // a configured blacklist wins only if it is newer than the built-in one
      if (customBlacklist != null && customBlacklist.getVersion() > defaultBlacklist.getVersion()) {
         this.blacklist = customBlacklist;
      } else {
         // The strict comparison keeps the built-in list when versions are equal, when the custom
         // one is older, or when none loaded.
         this.blacklist = new CertificateBlacklistLoader();
      }

      if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
         PaneLogAttribute attribute = new PaneLogAttribute("CertificateBlacklist");
         attribute.appendPair("MESSAGE", "Using blacklist version: " + this.blacklist.getVersion());
         SharedLogger.log(LogService.LEVEL_DEBUG, attribute);
      }

   }

   public static CertificateBlacklist getBlacklist() {
      return INSTANCE.blacklist;
   }

   private CertificateBlacklist loadCustomBlacklist() {
      CertificateBlacklist customBlacklist = null;
      // The property names a class, not a file; if it is unset, no custom list is tried.
      String className = RimPublicProperties.getInstance().getProperty("application.security.blacklist.update");
      if (className != null) {
         try {
            // The class needs a public no-argument constructor. Any failure, including a class
            // that does not implement CertificateBlacklist, is caught and logged and leaves null.
            customBlacklist = (CertificateBlacklist)ClassLoader.getSystemClassLoader().loadClass(className).newInstance();
         } catch (Throwable error) {
            PaneLogAttribute attribute = new PaneLogAttribute("CertificateBlacklist");
            attribute.appendPair("ERROR", "Failed to load custom certificate blacklist:" + className);
            attribute.appendThrowable("EXCEPTION", error);
            SharedLogger.log(LogService.LEVEL_ERROR, attribute);
            SharedLogger.log(LogService.LEVEL_ALL, error);
         }
      }

      return customBlacklist;
   }
}
