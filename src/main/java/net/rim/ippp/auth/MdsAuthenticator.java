/*
 * Logs users in through JAAS with credentials decoded from a Base64 "account:password" string. It
 * stores the resulting Subject in the SessionCache kept in the given device storage, keyed by
 * target, and copies the credentials into storage for proxy or content authentication when the
 * configured type allows. getProxySubject logs in with the proxy credentials from the public
 * properties and keeps that Subject and those credentials in static fields. A static block builds
 * the mechanism tables, which a property can extend or override.
 */
package net.rim.ippp.auth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.log.HttpLog;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.utilities.base64.Base64;

public class MdsAuthenticator {
    /**
     * Holds the Subject from the last getProxySubject login and is shared by all callers; mdsUser
     * and mdsPassword hold the credentials it was obtained with.
     */
    public static Subject mdsSubject = null;
    public static String mdsUser = null;
    public static String mdsPassword = null;
    public static final String initSignOnKey = "InitSignOn-413C5459-523E-4706-83A1-F280AD04144A";
    public static final String listSeparator = ";";
    public static final String tmpCredKey = "TmpCred-DD15B6C6-E3A5-4238-AFDD-828926CB8C93";
    /**
     * This is the same key SessionCache.getInstance uses to store the cache in device storage.
     */
    public static final String credentialRecordKey = "425FB211-567F-4c1a-8E93-DFE5FC31748F";

    /**
     * Keyed by OID string, with the mechanism name as the value, which is the reverse of
     * oidsByMechName.
     */
    public static HashMap mechNameToOid;
    /**
     * Maps a mechanism name to its list of OID strings: Negotiate lists two, and NTLM and Basic
     * one each, unless the property below overrides them.
     */
    public static HashMap oidsByMechName = new HashMap();

    public static int defaultLifeTime = 1200000;
    private DeviceStorageRecord storageRecord;

    static {
        ArrayList negotiateOids = new ArrayList(2);
        negotiateOids.add("1.2.840.113554.1.2.2");
        negotiateOids.add("1.3.6.1.4.1.311.2.2.10");

        oidsByMechName.put("Negotiate", negotiateOids);
        ArrayList ntlmOids = new ArrayList(1);
        ntlmOids.add("1.3.6.1.4.1.311.2.2.10");

        oidsByMechName.put("NTLM", ntlmOids);
        ArrayList basicOids = new ArrayList(1);
        basicOids.add("1.3.6.1.4.1.88888.1.2");

        oidsByMechName.put("Basic", basicOids);

        mechNameToOid = new HashMap();
        mechNameToOid.put("1.2.840.113554.1.2.2", "Kerberos");
        mechNameToOid.put("1.3.6.1.4.1.311.2.2.10", "NTLM");
        mechNameToOid.put("1.3.6.1.4.1.88888.1.2", "Basic");

        // format: name=oid;oid,name=oid
        String mappings = RimPublicProperties.getInstance().getProperty("application.handler.http.authentication.mechName2oid");
        if (mappings != null) {
            StringTokenizer mappingTokenizer = new StringTokenizer(mappings, ",");
            while (mappingTokenizer.hasMoreTokens()) {
                String mapping = mappingTokenizer.nextToken();

                // Each mapping needs an '=' with text on both sides; otherwise nextToken throws,
                // and because this runs in a static initializer the class fails to initialise.
                StringTokenizer pairTokenizer = new StringTokenizer(mapping, "=");
                String mechName = pairTokenizer.nextToken();
                String oidList = pairTokenizer.nextToken();

                ArrayList oids = new ArrayList(1);

                StringTokenizer oidTokenizer = new StringTokenizer(oidList, ";");
                while (oidTokenizer.hasMoreTokens()) {
                    oids.add(oidTokenizer.nextToken());
                }

                // Replaces any default list for the same name, so "NTLM=1.2.3;1.2.4" gives NTLM
                // two OIDs instead of its built-in one.
                oidsByMechName.put(mechName, oids);
            }
        }
    }

    /**
     * Returns true only when decoding, the JAAS login and a non-null Subject all succeed; a bad
     * credential string, an unusable login context or a failed login each give false.
     */
    public static boolean loginAndStore(String loginConfigName, String encodedCredentials, String target, DeviceStorageInterface storage)
            throws LoginException, IOException {
        if ((loginConfigName == null) || (encodedCredentials == null)) {
            return false;
        }

        String user = null;
        String domain = null;
        String password = null;
        try {
            // decoded "account:password"; afterwards holds only the password part
            String text = new String(Base64.decode(encodedCredentials.toCharArray()));
            // Splits on the first ':', so the password may contain ':' but the account cannot.
            // "CORP\bob:pw" gives account "CORP\bob" and password "pw"; with no colon the password
            // is empty.
            int i = text.indexOf(58);
            String account;
            if (i != -1) {
                account = text.substring(0, i);

                if (text.length() > i + 1) {
                    text = text.substring(i + 1);
                } else {
                    text = "";
                }
            } else {
                account = text;
                text = "";
            }
            // "bob@CORP" gives user "bob" and domain "CORP". "bob@" leaves the domain null, and
            // "@" alone has no token, so nextToken throws and the catch below returns false.
            if (account.indexOf(64) != -1) {
                StringTokenizer tokenizer = new StringTokenizer(account, "@");

                user = tokenizer.nextToken();
                if (tokenizer.hasMoreTokens()) {
                    domain = tokenizer.nextToken();
                }
            } else if (account.indexOf(92) != -1) {
                StringTokenizer tokenizer = new StringTokenizer(account, "\\");

                if (account.startsWith("\\")) {
                    user = tokenizer.nextToken();
                    domain = "";
                } else {
                    domain = tokenizer.nextToken();
                    if (tokenizer.hasMoreTokens())
                        user = tokenizer.nextToken();
                }
            } else {
                user = account;
                domain = "";
            }
            password = text;
        } catch (Throwable e) {
            return false;
        }

        LoginContext context = null;
        try {
            context = new LoginContext(loginConfigName, new CredentialCallbackHandler(domain, user, password));
        } catch (LoginException e) {
            // If the named login configuration cannot be used, the generic HTTP configuration is
            // tried with the same credentials before giving up.
            try {
                context = new LoginContext("HTTP", new CredentialCallbackHandler(domain, user, password));
            } catch (LoginException e1) {
                HttpLog.logStackTraceOfThrowable(e1);
                HttpLog.log(0, LogHelper.getResource("FAILED_CREATING_LOGIN_CONTEXT") + ":" + loginConfigName);

                return false;
            }
        }
        try {
            context.login();
        } catch (LoginException e) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(LogHelper.getResource("FAILED_USER_LOGIN_ATTEMPT"));
            buffer.append(':');
            buffer.append(user);
            buffer.append('@').append(domain);

            String message = e.getMessage();
            if (message != null) {
                buffer.append(", ");
                buffer.append(message);
            }

            HttpLog.log(0, buffer.toString());
            return false;
        }

        Subject subject = context.getSubject();

        if (subject != null) {
            // When this property is exactly "false", ignoring case, credentials are stored for any
            // configured authentication type, not just basic.
            boolean imageFetcherDisabled = "false".equalsIgnoreCase(RimPublicProperties.getInstance().getProperty("application.handler.rim.imagefetcher"));

            DeviceStorageRecord proxyTypeRecord = storage.get("ProxyAuthenticationType");

            DeviceStorageRecord contentTypeRecord = storage.get("ContentAuthenticationType");

            // Targets starting with "HOST@" count as proxy logins and all others as content
            // logins. So one call stores at most one credential set, and only if the matching type
            // record exists.
            if ((proxyTypeRecord != null) &&
                    (("basic".equalsIgnoreCase((String) proxyTypeRecord.getData())) || (imageFetcherDisabled)) &&
                    (target.startsWith("HOST@"))) {
                storage.add(new DeviceStorageRecord("ProxyAuthenticationDomain", domain));

                storage.add(new DeviceStorageRecord("ProxyAuthenticationLogin", user));

                storage.add(new DeviceStorageRecord("ProxyAuthenticationPassword", password));
            }

            if ((contentTypeRecord != null) &&
                    (("basic".equalsIgnoreCase((String) contentTypeRecord.getData())) || (imageFetcherDisabled)) &&
                    (!target.startsWith("HOST@"))) {
                storage.add(new DeviceStorageRecord("ContentAuthenticationDomain", domain));

                storage.add(new DeviceStorageRecord("ContentAuthenticationLogin", user));

                storage.add(new DeviceStorageRecord("ContentAuthenticationPassword", password));
            }
            // Creates the cache in storage if it is absent, then caches the Subject under the
            // target, replacing any earlier one.
            SessionCache cache = SessionCache.getInstance(storage, true);
            cache.putSubject(target, subject);
            return true;
        }

        return false;
    }

    /**
     * Logs in again only when the configured proxy user and password differ from the cached ones;
     * with no proxy user configured it returns whatever is cached, possibly null.
     */
    public static Subject getProxySubject()
    {
        String domain=null;
        LoginContext context;
        String proxyUser = RimPublicProperties.getInstance().getProperty("application.handler.http.proxyUser", "");
        String proxyPassword = RimPublicProperties.getInstance().getProperty("application.handler.http.proxyPass", "");
        if ((proxyUser != null)&&(proxyUser.length()>0))
        {
            // The static fields start null, so the first call with a configured user always logs
            // in.
            if(!(proxyUser.equals(mdsUser)&&proxyPassword.equals(mdsPassword)))
            {

                String user = null;

                try {
                    // "bob@CORP" gives user "bob" and domain "CORP"; without '@' the domain stays
                    // null.
                    StringTokenizer tokenizer = new StringTokenizer(proxyUser, "@");
                    user = tokenizer.nextToken();
                    if (tokenizer.hasMoreTokens()) {
                        domain = tokenizer.nextToken();
                    }
                } catch (Throwable e) {
                    return null;
                }

                context = null;
                try {
                    context = new LoginContext("MDS_Proxy_Authentication_Identity", new CredentialCallbackHandler(domain, user, proxyPassword));
                }
                catch (LoginException e)
                {
                    try {
                        context = new LoginContext("HTTP", new CredentialCallbackHandler(domain, user, proxyPassword));
                    } catch (LoginException e1) {
                        HttpLog.logStackTraceOfThrowable(e1);
                        HttpLog.log(0, LogHelper.getResource("FAILED_CREATING_LOGIN_CONTEXT") + ":" + "MDS Identity");
                        return null;
                    }
                }
                try {
                    context.login();
                } catch (LoginException e) {
                    // A failed login is only logged. The code then stores the context's Subject
                    // and these credentials, so later calls with unchanged settings reuse them
                    // without retrying.
                    HttpLog.logStackTraceOfThrowable(e);
                    HttpLog.log(0, LogHelper.getResource("FAILED_USER_LOGIN_ATTEMPT") + ":" + "MDS");
                }
                mdsSubject = context.getSubject();
                mdsUser = proxyUser;
                mdsPassword = proxyPassword;
            }
        }
        return mdsSubject;
    }
}
