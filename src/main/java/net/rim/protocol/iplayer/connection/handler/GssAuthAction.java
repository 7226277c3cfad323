package net.rim.protocol.iplayer.connection.handler;

import java.net.URL;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.Subject;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.gss.GssManagerImpl;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLogLabels;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.admin.ProtocolType;
import net.rim.shared.service.admin.PropertyReader;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.utilities.base64.Base64;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;
import net.rim.shared.service.log.LogService;

/**
 * Privileged action run through Subject.doAs by HttpAuthHandler. Its only result is the side
 * effect on owner.clientContext, and run() always returns null. Auth schemes per service host are
 * kept in owner.storage under SIGN_ON_KEY, as a Map from serviceHost to the Vector built by
 * saveChallenge.
 */
public class GssAuthAction implements PrivilegedExceptionAction
{
    /**
     * key for records stored in the DeviceStorage
     */
    private static final String SIGN_ON_KEY = "InitSignOn-413C5459-523E-4706-83A1-F280AD04144A";

    /**
     * 20 * 60 * 1000 = 1,200,000, passed as the requested lifetime of the client context.
     */
    private static final int CONTEXT_LIFETIME_MS = 20 * 60 * 1000;
    private String serviceHost;

    /** The log level for log transmission.  **/
    private int logLevel;

    /** Whether transmission logging is enabled. **/
    private boolean logEnabled;

    /** The context for log entries.  **/
    private String logContext;

    final HttpAuthHandler owner;

    /**
     * Constructs an instance.
     * @param owner the owning HTTP authenticator to use for storage of auth data.
     * @param serviceHost the host to use for service principal name construction.
     * @param logContext the log context to be used, if any.
     * @param logLevel the log level to be used for log entries.
     * @param logEnabled whether logging is enabled.
     *
     */
    public GssAuthAction(HttpAuthHandler owner, String serviceHost,
        String logContext, int logLevel, boolean logEnabled)
    {

        this.owner = owner;
        this.serviceHost = serviceHost;
        this.logContext = logContext;
        this.logLevel = logLevel;
        this.logEnabled = logEnabled;
    }

    /**
     * Privileged action that establishes (client) context with server.
     * Creates client credential using authen-list for server and
     * then creates the client context for server.
     */
    @Override
    public Object run() throws GSSException
    {
        // With no record at all, mechs stays null, which asks GSS for its default set of
        // mechanisms.
        DeviceStorageRecord rec = owner.storage.get(SIGN_ON_KEY);
        Oid[] mechs = null;

        if (rec != null)
        {
            Map mechMap = (Map)rec.getData();
            if (mechMap == null)
            {
                // A record without data or without an entry for this host returns before any
                // context is created, so owner.clientContext keeps whatever it held before.
                return null;
            }

            Vector authenList = (Vector)mechMap.get(this.serviceHost);
            if (authenList == null)
            {
                return null;
            }

            // May be an empty array when none of the stored scheme names maps to an OID.
            mechs = mechanismOids(authenList);
        }

        GSSManager gm = GssManagerImpl.getInstance();
        int ix = this.serviceHost.indexOf(':');

        GSSName serviceName = gm.createName(
            ix == -1 ? this.serviceHost : this.serviceHost.substring(0, ix),
            GSSName.NT_HOSTBASED_SERVICE);

        // A null name takes the default principal of the Subject this action runs under.
        // INITIATE_ONLY limits the credential to the client side.
        GSSCredential client = gm.createCredential(null,
            1000000, mechs, GSSCredential.INITIATE_ONLY);

        // A null mechanism lets the manager choose among the credential's mechanisms. This
        // replaces any earlier owner.clientContext.
        owner.clientContext = gm.createContext(serviceName, null, client,
            CONTEXT_LIFETIME_MS);

        if (HttpLog.isLogging() && client != null)
        {
            Oid[] clientOids = client.getMechs();
            if (clientOids != null && clientOids.length > 0)
            {
                // Only the credential's first mechanism is logged. OIDs not listed below are
                // logged as their dotted string.
                String authType = clientOids[0].toString();

                if ("1.2.840.113554.1.2.2".equals(authType))
                {
                    authType = "Kerberos";
                }
                else if ("1.3.6.1.4.1.311.2.2.10".equals(authType))
                {
                    authType = "NTLM";
                }
                else if ("1.3.6.1.4.1.88888.1.2".equals(authType))
                {
                    authType = "Basic";
                }

                if (authType != null && authType.length() > 0)
                {
                    HttpLog.logTransmission(LogService.LEVEL_DEBUG,
                        HttpLogLabels.authenticatedWithLabel + authType,
                        null, logContext, logLevel, logEnabled);
                }
            }
        }
        return null;
    }

    /**
     * Saves the authen-list from a WWW-Authenticate response
     * header.  'authenList' is the vector built in the
     * iteration through the response headers.
     * Returns the parameters of the Basic challenge, if any.
     */
    public String saveChallenge(HttpHeader authHeader)
    {
        String authen = null;
        // Slot 0 always holds the Basic parameters or "realm". Every other slot holds a scheme
        // name, with duplicates kept.
        Vector authenList = new Vector(6);

        //authenList positions:
        //  0: parameters of the Basic challenge, or "realm" if there is none
        //  1..n: HTTP auth scheme names, in order received

        authenList.add(0, "realm");

        for (HttpHeader hdr = authHeader; hdr != null; hdr =
                hdr.getNextHeader())
        {
            // this loop handles one or more WWW-Authenticate or
            // Proxy-Authenticate header entries in the specified authHeader.
            String headerVal = hdr.getValue();
            // "Negotiate abc" gives var "Negotiate" and val "abc". A value with no space gives val
            // null.
            int spacePos = headerVal.indexOf(' ');
            String var = spacePos != -1 ? headerVal.substring(0, spacePos)
                                        : headerVal;
            String val = spacePos != -1
                ? headerVal.substring(spacePos).trim() : null;

            // Basic is matched in any case and stored as "Basic" so mechNameToOids lookups find
            // it. When several Basic headers arrive, the last one's parameters win slot 0.
            if (var.equalsIgnoreCase("Basic"))
            {
                authen = val;
                authenList.remove(0);
                authenList.add(0, authen);
                var = "Basic";
            }

            authenList.add(var);
        }

        // Only slot 0 is present when authHeader is null, so nothing is stored and null is
        // returned.
        if (authenList.size() < 2)
        {
            return null;
        }

        // any existing entry for serviceHost is replaced.
        DeviceStorageRecord mechRec = owner.storage.get(SIGN_ON_KEY);
        Map record = null;
        if (mechRec == null)
        {
            record = new HashMap();
        }
        else
        {
            record = (Map)mechRec.getData();
        }
        // The map is written back as a new record under the same key, and other hosts' entries are
        // kept.
        record.put(this.serviceHost, authenList);

        DeviceStorageRecord spnRecord = new DeviceStorageRecord(SIGN_ON_KEY,
            record);
        owner.storage.add(spnRecord);
        // Null when no Basic challenge was seen or Basic came without parameters.
        return authen;
    }

    /**
     * Creates a 401 response carrying a Basic challenge.
     */
    public HttpResponse createUnauthorizedResponse(URL url, String name,
        String value)
    {
        String challenge = null;
        HttpResponse authChallenge = null;

        // Parameters saved by saveChallenge are used verbatim. Otherwise a realm is made up from
        // the proxy host name or the URL authority, e.g. Basic realm="host:8080". name must be
        // non-null when value is null.
        if (value != null)
        {
            challenge = "Basic " + value;
        }
        else if (name.equalsIgnoreCase("Proxy-Authenticate"))
        {
            challenge = "Basic realm=\"Proxy: "
                + owner.proxyHostname + "\"";
        }
        else
        {
            String dummyRealm = url.getAuthority();
            challenge = "Basic realm=\"" + dummyRealm
                + "\"";
        }

        // The owner's response object is reused, and resetState clears the previous state before
        // it is turned into a 401. The header is WWW-Authenticate even for a proxy challenge.
        authChallenge = owner.getResponse();
        authChallenge.resetState();
        authChallenge.setVersion("HTTP/1.0");
        authChallenge.setStatus(401);
        authChallenge.putHeader(new HttpHeader("WWW-Authenticate", challenge));
        return authChallenge;
    }

    /**
     * Attempts to get the user credentials to login.
     */
    public Subject login(URL url, String hostKey, String username, String passwd)
    {
        Subject subject = null;
        SubjectCache subjectCache = SubjectCache.getSessionCache(owner.storage, true);

        if (subjectCache != null)
        {
            // May be null when no schemes are stored for serviceHost. The cache is keyed by the
            // host key together with this principal.
            String servicePrincipal = buildServicePrincipal();
            subject = subjectCache.findSubject(hostKey, servicePrincipal);
            if (subject == null)
            {
                String user = null, pw = null;
                // Explicit credentials are used only when both are given. Otherwise both come from
                // the HTTP configuration for this URL, and only that path sets
                // credentialsFromConfig.
                if ((username != null) && (passwd != null))
                {
                    user = username;
                    pw = passwd;
                }
                else
                {
                    // get MDS Config
                    PropertyReader viewer =
                        RimPublicProperties.getInstance().getMDSConfiguration().getConfig(ProtocolType.HTTP,
                                              url.toString()).getMDSPropertyConverter();
                    user = viewer.getProperty("application.handler.http.username",
                                              null);
                    pw = viewer.getProperty("application.handler.http.password",
                                            null);
                    owner.credentialsFromConfig = (user != null && pw != null);
                }
                subject = HttpAuthenticator.loginIdentity(user, pw);
                // Only a successful login is cached, so a failed one is attempted again on the
                // next call.
                if (subject != null)
                {
                    subjectCache.storeSubject(hostKey, servicePrincipal, subject);
                }
            }
        }
        return subject;
    }

    /**
     * Decodes the auth token returned in response.
     */
    public byte[] decodeToken(HttpHeader hdr)
    {
        String hdrVal = hdr.getValue();
        int spacePos = hdrVal.indexOf(' ');
        byte[] decodedVal = null;
        // "Negotiate abc" decodes "abc". A value with no space returns null.
        if (spacePos != -1)
        {
            decodedVal = Base64.decode(hdrVal.substring(spacePos + 1).toCharArray());
        }
        return decodedVal;
    }

    /**
     * Creates and returns the http service principal name,
     * built from "HTTP" and the auth schemes stored in
     * DeviceStorage for serviceHost.
     */
    final String buildServicePrincipal()
    {
        DeviceStorageRecord rec = owner.storage.get(SIGN_ON_KEY);
        if (rec == null)
        {
            return null;
        }

        Map mechMap = (Map)rec.getData();
        if (mechMap == null)
        {
            return null;
        }

        Vector authenList = (Vector)mechMap.get(this.serviceHost);
        if (authenList == null)
        {
            return null;
        }

        // A stored list ["realm", "Negotiate", "NTLM"] gives "HTTP_Negotiate_NTLM". Slot 0 is
        // never part of the name.
        StringBuilder prin = new StringBuilder();
        prin.append("HTTP");
        Iterator it = authenList.iterator();
        // skip over index entry for default realm:
        String dr = (String)it.next();
        while (it.hasNext())
        {
            String realm = (String)it.next();
            prin.append("_" + realm);
        }
        return prin.toString();
    }

    /**
     * Builds a list of Oids from the authen-list built from
     * WWW-Authenticate response headers.   These OID's are
     * used to initiate a GSS credential and respond to a challenge.
     */
    Oid[] mechanismOids(Vector authenList) throws GSSException
    {
        // Unknown scheme names are skipped. Order follows the header order and then the order of
        // each mapping. Oid equality drops duplicates. new Oid throws GSSException on a malformed
        // string.
        ArrayList mechList = new ArrayList(3);

        // skip over realm
        Iterator it = authenList.iterator();
        String dr = (String)it.next();
        while (it.hasNext())
        {

            String key = (String)it.next();
            if (key.equalsIgnoreCase("Basic"))
            {
                key = "Basic";
            }

            ArrayList mechs =
                (ArrayList)HttpAuthenticator.mechNameToOids.get(key);

            if (mechs != null)
            {
                for (Iterator iter = mechs.iterator(); iter.hasNext();)
                {
                    String mech = (String)iter.next();

                    Oid oid = new Oid(mech);
                    if (!mechList.contains(oid))
                    {
                        mechList.add(oid);
                    }
                }
            }
        }
        Oid[] mechOids = new Oid[mechList.size()];
        mechList.toArray(mechOids);
        return mechOids;
    }

    /**
     * Returns the name of the mechanism actually chosen used from authen-list
     */
    public String selectedMechanism() throws GSSException
    {
        // Requires clientContext to be set, since run() must have created it first.
        String mostpreferred = owner.clientContext.getMech().toString();
        String selected = null;
        DeviceStorageRecord rec = owner.storage.get(SIGN_ON_KEY);
        if (rec == null)
        {
            return null;
        }
        Map mechMap = (Map)rec.getData();
        Vector authenList = (Vector)mechMap.get(this.serviceHost);
        Iterator it = authenList.iterator();
        String realm = (String)it.next(); // skip over realm entry
        while (it.hasNext())
        {
            String authen = (String)it.next();
            ArrayList oids =
                (ArrayList)HttpAuthenticator.mechNameToOids.get(authen);
            // The labelled break only leaves the if block. The check after it then ends the outer
            // loop at the first scheme whose OIDs include the context's mechanism.
            outer:
                if (oids != null)
                {
                    Iterator oidIt = oids.iterator();
                    while (oidIt.hasNext())
                    {
                        String oidName = (String)oidIt.next();
                        if (oidName.equals(mostpreferred))
                        {
                            selected = authen;
                            break outer;
                        }
                    }
                }
            if (null != selected)
            {
                break;
            }
        }
        return selected;
    }
}
