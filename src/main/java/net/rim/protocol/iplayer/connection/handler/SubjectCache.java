/*
 * Per-session cache of JAAS Subjects, keyed first by the cmName and then by the mechanism. Each
 * entry is a Pair of an expiry Date and a Subject. One instance per session lives in device
 * storage under SUBJECT_CACHE_KEY and is reached through getSessionCache. The last Subject stored
 * for any mechanism containing "Negotiate" is also kept apart, as a fallback for names that have
 * no entries at all. Expired entries are removed only when findSubject meets them.
 */
package net.rim.protocol.iplayer.connection.handler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.Pair;

/** Maintains a cache of JAAS Subjects.
 * This is indexed by the cmName. We cache one per mechanism */
public class SubjectCache {
    /**
     * Holds cmName → (mechanism → Pair(expiry, Subject)); it is read and changed only inside
     * synchronized methods.
     */
    private Map subjectsByUser;
    /**
     * Expiry and Subject of the most recent Negotiate store, whatever its cmName; they are used
     * only when a name has no map.
     */
    private Date expiry;
    private Subject subject;

    public SubjectCache() {
        this.subjectsByUser = new HashMap();
    }

    /**
     * Returns the session's stored cache. When none exists, it returns a new one that has been
     * added to storage if create is true, and null otherwise.
     */
    public static SubjectCache getSessionCache(DeviceStorageInterface dsi, boolean create) {
        DeviceStorageRecord dsr = dsi.get(HttpAuthenticator.SUBJECT_CACHE_KEY);
        SubjectCache sessionCache = null;
        if (dsr == null) {
            if (create) {
                sessionCache = new SubjectCache();
                dsr = new DeviceStorageRecord(HttpAuthenticator.SUBJECT_CACHE_KEY, sessionCache);
                dsi.add(dsr);
            } //Otherwise return null which indicates that there is no active session.
        } else {
            sessionCache = (SubjectCache) dsr.getData();
        }
        return sessionCache;
    }

    /**
     * Drops every mechanism for this name, but the Negotiate fallback is untouched. A later
     * Negotiate lookup for the same name can therefore still return the fallback Subject.
     */
    public synchronized void remove(String cmName) {
        this.subjectsByUser.remove(cmName);
    }

    // Return the current Subject for a given user if it has not expired
    synchronized Subject findSubject(String cmName, String mechanism) {
        Date now = new Date();

        Map scacheForMech = (Map) this.subjectsByUser.get(cmName);
        if (scacheForMech != null) {
            Pair cacheEntry = (Pair) scacheForMech.get(mechanism);
            if (cacheEntry != null && now.before((Date) cacheEntry.getFirst())) {
                return (Subject) cacheEntry.getSecond();
            } else {
                scacheForMech.remove(mechanism);
                if (scacheForMech.isEmpty()) // Empty element-> remove map   
                    this.subjectsByUser.remove(cmName);
                return null;
            }
        } else if (this.subject != null && this.expiry != null && mechanism.indexOf("Negotiate") != -1) { // Only Negotiate
            // An expired fallback is cleared, so later lookups skip this branch until another
            // Negotiate store sets it again.
            if (now.before(this.expiry))
                return subject;
            else {
                this.subject = null;
                this.expiry = null;
            }
        }
        return null;
    }

    // Store a new Subject in the cache for a given user
    synchronized void storeSubject(String cmName, String mechanism, Subject subject) {
        // The subject is kept for the configured authentication timeout.
        Date expiry = new Date(System.currentTimeMillis() + RimPublicProperties.getInstance().
                getLongProperty("application.handler.http.AuthenticationTimeout", 60 * 60 * 1000));
        if (this.subjectsByUser.containsKey(cmName)) {
            Map theMechMap = (Map) this.subjectsByUser.get(cmName);
            // Overwrite any existing Subjects.
            theMechMap.put(mechanism, new Pair(expiry, subject));
        } else {
            Map theMechMap = new HashMap();
            theMechMap.put(mechanism, new Pair(expiry, subject));
            this.subjectsByUser.put(cmName, theMechMap);
        }
        // This is a substring match, so any mechanism name containing "Negotiate" also updates the
        // fallback.
        if (mechanism.indexOf("Negotiate") != -1) {
            this.expiry = expiry;
            this.subject = subject;
        }
    }
}
