/*
 * Checks HTTP credentials against JAAS login configurations, then records the result for the
 * device session. authenticate Base64-decodes "user:password", splits the user into name and
 * domain, and logs in under the mechanism's configuration, or under "HTTP" if that cannot be
 * built. On success it may keep the credentials in device storage with an expiry time, and it
 * caches the Subject in the session's SubjectCache. loginIdentity runs a simpler name@domain login
 * under a fixed configuration. Static tables map mechanism names to OID lists and back; a property
 * can extend or override the name-to-OID table.
 */
package net.rim.protocol.iplayer.connection.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.utilities.base64.Base64;
import net.rim.shared.service.log.LogService;

public class HttpAuthenticator {
    private DeviceStorageRecord storageRecord;
    public static final String INIT_SIGN_ON_KEY = "InitSignOn-413C5459-523E-4706-83A1-F280AD04144A";
    // Delimiter
    public static final String SEPARATOR = ";";
    public static final String TEMP_CREDENTIAL_KEY = "TmpCred-DD15B6C6-E3A5-4238-AFDD-828926CB8C93";
    // The key under which the subject cache is stored.
    public static final String SUBJECT_CACHE_KEY = "425FB211-567F-4c1a-8E93-DFE5FC31748F";
    /**
     * Maps each OID back to one name; only the built-in entries are placed here, since the
     * property only adds to mechNameToOids.
     */
    public static HashMap oidToMechName;
    /**
     * Maps a scheme name to its OIDs. A property entry with the same name as a built-in one
     * replaces it, because put overwrites.
     */
    public static HashMap mechNameToOids;
    /**
     * 1200000 ms is 20 minutes; this field is not read in this class.
     */
    public static int timeoutMillis = 1200000;
    static {
        // Initialize the Mech-Name to OID map
        mechNameToOids = new HashMap();
        ArrayList al = new ArrayList(2);
        al.add("1.2.840.113554.1.2.2"); // Kerberos V5
        al.add("1.3.6.1.4.1.311.2.2.10"); // NTLM
        mechNameToOids.put("Negotiate", al);
        al = new ArrayList(1);
        al.add("1.3.6.1.4.1.311.2.2.10"); // NTLM
        mechNameToOids.put("NTLM", al);
        al = new ArrayList(1);
        al.add("1.3.6.1.4.1.88888.1.2"); // Basic
        mechNameToOids.put("Basic", al);

        // Pick up right oids to supported Authentication Schemes 
        oidToMechName = new HashMap();
        oidToMechName.put("1.2.840.113554.1.2.2", "Kerberos"); // Kerberos V5
        oidToMechName.put("1.3.6.1.4.1.311.2.2.10", "NTLM"); // NTLM
        oidToMechName.put("1.3.6.1.4.1.88888.1.2", "Basic"); // Basic

        // Additional mechanism to OID mappings can be supplied by property.
        String optionalOidsList = RimPublicProperties.getInstance().getProperty("application.handler.http.authentication.mechName2oid");
        if (optionalOidsList != null) {
            // The oids must be specified in the following format
            // a=1.2.840.113554.1.2.2;1.3.6.1.4.1.311.2.2.10,b=2.25.456;3.4.5.9

            StringTokenizer mechOids = new StringTokenizer(optionalOidsList, ",");
            while (mechOids.hasMoreTokens()) {
                String oneMech = mechOids.nextToken();
                StringTokenizer oidst = new StringTokenizer(oneMech, "=");
                String mech = oidst.nextToken();
                String oids = oidst.nextToken();
                ArrayList oidList = new ArrayList(1);
                StringTokenizer oidsTokenizer = new StringTokenizer(oids, ";");
                while (oidsTokenizer.hasMoreTokens())
                    oidList.add(oidsTokenizer.nextToken());

                mechNameToOids.put(mech, oidList);
            }
        }
    }

    /**
     * Returns true only when the JAAS login succeeds and yields a non-null Subject. A null
     * mechanism or null credentials return false before anything is decoded.
     */
    static boolean authenticate(String authMechanism, String credentials, String domain_identity, DeviceStorageInterface dsi) {
        if (authMechanism == null || credentials == null) {
            return false;
        }
        Subject subject = null;
        String user = null, password = "";
        String domain = null;
        try {
            // The String is built with the platform default charset. Any Throwable from decoding
            // or splitting below returns false.
            String userPassword = new String(Base64.decode(credentials.toCharArray()));
            // break the string into two pieces
            String userPart;
            // The split is at the first ':', so "bob:a:b" gives user part "bob" and password
            // "a:b". "bob:" gives an empty password.
            int pos = userPassword.indexOf(':');
            if (pos != -1) {
                userPart = userPassword.substring(0, pos);
                if (userPassword.length() <= pos + 1) {
                    password = "";
                } else {
                    password = userPassword.substring(pos + 1);
                }
            } else { //if ":" is not found
                userPart = userPassword;
                password = "";
            }

            // Split the user part into user name and domain (user@domain or domain\\user).
            if (userPart.indexOf('@') != -1) {
                StringTokenizer st = new StringTokenizer(userPart, "@");
                user = st.nextToken();
                if (st.hasMoreTokens())
                    domain = st.nextToken();
            } else {
                // "CORP\\bob" gives domain CORP and user bob. "\\bob" gives an empty domain.
                // "CORP\\" leaves the user null.
                if (userPart.indexOf('\\') != -1) {
                    StringTokenizer st = new StringTokenizer(userPart, "\\");
                    if (userPart.startsWith("\\")) {
                        domain = "";
                        user = st.nextToken();
                    } else {
                        domain = st.nextToken();
                        if (st.hasMoreTokens())
                            user = st.nextToken();
                    }
                } else {
                    user = userPart;
                    domain = "";
                }
            }
        } catch (Throwable t) {
            return false;
        }

        // Upper-casing makes "corp" and "CORP" the same domain for the login and the stored
        // records. A null domain stays null.
        if (domain != null) {
            domain = domain.toUpperCase();
        }

        LoginContext loginContext = null;

        try {
            // The JAAS configuration entry is named after the mechanism. If that LoginContext
            // cannot be created, the "HTTP" entry is tried before giving up.
            loginContext = new LoginContext(authMechanism, new CredentialCallbackHandler(domain, user, password));
        } catch (LoginException jle) {
            // Fall back to the HTTP login configuration.
            try {
                loginContext = new LoginContext("HTTP", new CredentialCallbackHandler(domain, user, password));
            } catch (LoginException innerEx) {
                HttpLog.logStackTraceOfThrowable(innerEx);
                HttpLog.log(LogService.LEVEL_FATAL, LogHelper.getResource("FAILED_CREATING_LOGIN_CONTEXT") + ":" + authMechanism);
                return false;
            }
        }

        // Log in
        try {
            // On failure the log line carries the user, domain and exception message, but not the
            // password.
            loginContext.login();
        } catch (LoginException jle) {
            //log the userid for futher debugging
            StringBuilder sb = new StringBuilder();
            sb.append(LogHelper.getResource("FAILED_USER_LOGIN_ATTEMPT")).append(':');
            sb.append(user).append('@').append(domain);
            String msg = jle.getMessage();
            if (msg != null) {
                sb.append(", ").append(msg);
            }

            HttpLog.log(LogService.LEVEL_FATAL, sb.toString());
            return false;
        }

        subject = loginContext.getSubject();
        if (subject != null) {
            String imageFetcherProperty = RimPublicProperties.getInstance().getProperty("application.handler.rim.imagefetcher");
            // This is true only when the property equals "false" ignoring case; if the property is
            // absent, it is false.
            boolean imageFetcherDisabled = "false".equalsIgnoreCase(imageFetcherProperty);

            DeviceStorageRecord proxyDeviceStorageRecord = dsi.get("ProxyAuthenticationType");
            DeviceStorageRecord contentDeviceStorageRecord = dsi.get("ContentAuthenticationType");
            String proxyDSRAuthType = null;
            if (proxyDeviceStorageRecord != null) {
                proxyDSRAuthType = (String) proxyDeviceStorageRecord.getData();
                // Proxy credentials are kept only for identities starting with "HOST@", and
                // content credentials below only for the others. So one call stores at most one of
                // the two sets. domain_identity must be non-null whenever either storage record
                // exists.
                if (("basic".equalsIgnoreCase(proxyDSRAuthType) || imageFetcherDisabled) && domain_identity.startsWith("HOST@")) {
                    // The credentials are kept for the configured authentication timeout.
                    long now = System.currentTimeMillis();
                    // The expiry is an absolute time. With the default of 3600000 ms and now =
                    // 1000, records expire at 3601000.
                    long timeout = now + RimPublicProperties.getInstance().getLongProperty("application.handler.http.AuthenticationTimeout", 60 * 60 * 1000);
                    dsi.add(new DeviceStorageRecord(timeout, "ProxyAuthenticationDomain", domain));
                    dsi.add(new DeviceStorageRecord(timeout, "ProxyAuthenticationLogin", user));
                    dsi.add(new DeviceStorageRecord(timeout, "ProxyAuthenticationPassword", password));
                }
            }

            String remoteDSRAuthType = null;
            if (contentDeviceStorageRecord != null) {
                remoteDSRAuthType = (String) contentDeviceStorageRecord.getData();
                if (("basic".equalsIgnoreCase(remoteDSRAuthType) || imageFetcherDisabled) && !domain_identity.startsWith("HOST@")) {
                    // The credentials are kept for the configured authentication timeout.
                    long now = System.currentTimeMillis();
                    long timeout = now + RimPublicProperties.getInstance().getLongProperty("application.handler.http.AuthenticationTimeout", 60 * 60 * 1000);
                    dsi.add(new DeviceStorageRecord(timeout, "ContentAuthenticationDomain", domain));
                    dsi.add(new DeviceStorageRecord(timeout, "ContentAuthenticationLogin", user));
                    dsi.add(new DeviceStorageRecord(timeout, "ContentAuthenticationPassword", password));
                }
            }

            // Cache the subject for this identity and mechanism.
            SubjectCache sessionCache = SubjectCache.getSessionCache(dsi, true);
            sessionCache.storeSubject(domain_identity, authMechanism, subject);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike authenticate, the name is split only on '@', nothing is Base64-decoded, and nothing
     * is stored or cached. A null or empty username returns null. A name made only of '@'
     * characters makes nextToken throw NoSuchElementException, and that is not caught here.
     */
    static Subject loginIdentity(String username, String password) {
        if (username == null || username.length() <= 0) {
            return null;
        }

        String user = null;
        String domain = null;
        LoginContext loginContext = null;
        StringTokenizer st = new StringTokenizer(username, "@");
        user = st.nextToken();
        if (st.hasMoreTokens()) {
            domain = st.nextToken();
        }

        try {
            loginContext = new LoginContext("MDS_Proxy_Authentication_Identity", new CredentialCallbackHandler(domain, user, password));
        } catch (LoginException jle) {
            // Fall back to the HTTP login configuration.
            try {
                loginContext = new LoginContext("HTTP", new CredentialCallbackHandler(domain, user, password));
            } catch (LoginException innerEx) {
                HttpLog.logStackTraceOfThrowable(innerEx);
                HttpLog.log(LogService.LEVEL_FATAL, LogHelper.getResource("FAILED_CREATING_LOGIN_CONTEXT") + ":" + "MDS Identity");
                return null;
            }
        }

        // Log in
        try {
            // A failed login is only logged. No Subject was passed to the LoginContext, so
            // getSubject then returns null, and callers see null both for setup failure and for
            // login failure.
            loginContext.login();
        } catch (LoginException jle) {
            HttpLog.logStackTraceOfThrowable(jle);
            HttpLog.log(LogService.LEVEL_FATAL, LogHelper.getResource("FAILED_USER_LOGIN_ATTEMPT") + ":" + "MDS");
        }

        return loginContext.getSubject();
    }
}
