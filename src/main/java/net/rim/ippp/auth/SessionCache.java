/*
 * Caches JAAS Subjects by string key, together with an expiry for each key and the most recently
 * used key. One instance is kept in device storage and fetched through getInstance. Each
 * successful lookup renews the expiry, so an entry lapses only after going unused for the
 * authentication timeout.
 */
package net.rim.ippp.auth;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;

public class SessionCache {
    public Hashtable subjects = new Hashtable();
    public Hashtable expiryTimes = new Hashtable();
    public String lastKey;
    /**
     * The NtlmLoginModule's credentialLifeTime option in the MDS_Default login configuration may
     * override this when the class loads. A non-numeric value makes parseInt throw, and the class
     * then fails to initialise.
     */
    private static int credentialLifeTime = 1200000;
    private static int sessionTimeout = 60000;

    static {
        AppConfigurationEntry[] entries = Configuration.getConfiguration().getAppConfigurationEntry("MDS_Default");
        for (int i = 0; entries != null && i < entries.length; i++) {
            if (entries[i].getLoginModuleName().equals("net.rim.security.auth.module.ntlm.NtlmLoginModule")) {
                String lifeTime = (String) entries[i].getOptions().get("credentialLifeTime");
                if (lifeTime != null && lifeTime.length() > 0) {
                    credentialLifeTime = Integer.parseInt(lifeTime);
                }
            }
        }
    }

    /**
     * With create false and nothing stored, this returns null; the record key is the one
     * MdsAuthenticator names credentialRecordKey.
     */
    public static SessionCache getInstance(DeviceStorageInterface storage, boolean create) {
        SessionCache cache = null;
        DeviceStorageRecord record = storage.get("425FB211-567F-4c1a-8E93-DFE5FC31748F");
        if (record == null) {
            if (create) {
                cache = new SessionCache();
                storage.add(new DeviceStorageRecord("425FB211-567F-4c1a-8E93-DFE5FC31748F", cache));
            }
        } else {
            cache = (SessionCache) record.getData();
        }

        return cache;
    }

    public void remove(String key) {
        this.subjects.remove(key);
        this.expiryTimes.remove(key);
        // lastKey is cleared on a case-insensitive match, though entries are removed from the
        // tables by exact key.
        if ((this.lastKey != null) && (this.lastKey.equalsIgnoreCase(key))) {
            this.lastKey = null;
        }

    }

    public void clear() {
        this.subjects.clear();
        this.expiryTimes.clear();
        this.lastKey = null;
    }

    private Subject getLastSubject() {
        return getSubject(this.lastKey);
    }

    public Subject getSubject(String key) {
        Subject subject = (Subject) this.subjects.get(key);
        Date expiry = (Date) this.expiryTimes.get(key);
        if (subject == null) {
            try {
                // keys of the form "name@host" may fall back to the last subject for site-local hosts
                StringTokenizer tokenizer = new StringTokenizer(key, "@");
                if (tokenizer.countTokens() == 2) {
                    tokenizer.nextToken();
                    InetAddress address = InetAddress.getByName(tokenizer.nextToken());
                    if (address.isSiteLocalAddress() && key.equals(this.lastKey)) {
                        subject = getLastSubject();
                    }
                }
            } catch (Exception e) {
            }
        }

        Date now = new Date();
        // An expired entry is dropped and reported as missing; an entry with no expiry never
        // lapses.
        if ((subject != null) && (expiry != null) && (expiry.compareTo(now) < 0)) {
            remove(key);
            subject = null;
        }

        // Sliding expiry: with the default timeout of 3600000 ms, a hit at 10:00 pushes the expiry
        // to 11:00, and each later hit pushes it again.
        if (subject != null) {
            setLastKey(key);
            Date newExpiry = new Date(System.currentTimeMillis() + RimPublicProperties.getInstance().getLongProperty("application.handler.http.AuthenticationTimeout", 3600000L));

            this.expiryTimes.put(key, newExpiry);
        }

        return subject;
    }

    public int size() {
        return this.subjects.size();
    }

    /**
     * Replaces any Subject already stored under the key, sets its expiry to now plus the timeout
     * and makes it the last key.
     */
    public void putSubject(String key, Subject subject)
            throws IOException {
        this.subjects.put(key, subject);
        Date expiry = new Date(System.currentTimeMillis() + RimPublicProperties.getInstance().getLongProperty("application.handler.http.AuthenticationTimeout", 3600000L));

        this.expiryTimes.put(key, expiry);
        setLastKey(key);
    }

    private synchronized void setLastKey(String key) {
        this.lastKey = key;
    }
}
