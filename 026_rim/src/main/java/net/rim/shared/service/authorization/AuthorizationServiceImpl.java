package net.rim.shared.service.authorization;

import com.dstc.security.kerberos.ActiveDirectorySitesConfig;
import com.dstc.security.kerberos.Config;
import com.dstc.security.kerberos.DefaultConfig;
import com.dstc.security.kerberos.Kerberos;
import com.dstc.security.kerberos.KerberosConfigException;
import com.dstc.security.kerberos.KerberosContext;
import com.dstc.security.kerberos.PrincipalName;
import com.dstc.security.kerberos.dns.Resolver;
import com.dstc.security.kerberos.gssapi.GSSCredentialFactory;
import com.dstc.security.kerberos.gssext.SessionKey;
import com.dstc.security.util.Utf8;
import com.wedgetail.idm.spnego.client.SpnegoClientManager;
import com.wedgetail.idm.sso.directory.ad.LdapPingSiteMapper;
import com.wedgetail.idm.sso.util.CommonsSsoLogger;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;
import javax.security.auth.Subject;

import jcifs.smb.DelegatorKerb5Authenticator;
import jcifs.smb.Handler;
import jcifs.smb.SmbExtendedAuthenticator;
import jcifs.smb.SpnegoContext;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSType;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.shared.SharedLogger;
import net.rim.shared.broker.BrokerException;
import net.rim.shared.command.Command;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandProcessor;
import net.rim.shared.command.CommandResult;
import net.rim.shared.service.AbstractService;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.DelegationCredentials;
import net.rim.shared.service.admin.DelegationRegistry;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.admin.MappingRecord;
import net.rim.shared.service.jdbc.DbSession;
import net.rim.shared.service.jdbc.JdbcService;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;

public class AuthorizationServiceImpl extends AbstractService implements CommandProcessor, AuthorizationService
{
    private AuthorizationDatastoreBase datastore;
    private boolean aclEnabled = false;
    private boolean pushEnabled = false;
    private boolean serviceCheckEnabled = false;
    private boolean delegationEnabled = false;

    private RSAAuthenticationParams rsaParams;

    private static JdbcService datastorePool;
    private Map delegationServices = new ConcurrentHashMap(); // key is the domain name, value is its VsjDomainService
    /**
     * Guarded by synchronizing on itself.
     */
    private final Map hostDomainCache = new HashMap();
    // delegation user of the server's own domain
    private String delegationUser = null;
    private String delegationPassword = null;
    private String delegationDomain = null;
    private boolean kerberosReady = false;
    
    /**
     * Each octet is limited to 0 to 255. Used with matches(), the whole host must be an IPv4
     * address.
     */
    private static final String ipv4Regex = "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";
    private Pattern ipv4Pattern = Pattern.compile(ipv4Regex);
    private static Pattern blackBerryUrlPattern = Pattern.compile("www\\.blackberry\\.net(:\\d+)?/go/mobile(/)?.*");

    private static final String ldapScheme = "ldap://";
    private static final String cifsScheme = "cifs";
    private static final String exchangeType = "Exchange";
    private static final String atSign = "@";
    private static final String colon = ":";

    // LDAP attributes
    private static final String samAccountNameAttr = "sAMAccountName";
    private static final String distinguishedNameAttr = "distinguishedName";
    private static final String masterSidAttr = "msExchMasterAccountSid";

    /**
     * Creates a new AuthorizationServiceImpl
     */
    AuthorizationServiceImpl()
    {
        super("AUTHORIZATION");
    }

    /** @see net.rim.shared.service.AbstractService#onInitialize */
    @Override
    protected void onInitialize() throws BrokerException
    {
        // Read properties and initialize authorization
        // datastore.

        Properties props = getProperties();
        // The mask is parsed as decimal. Text that is not a number throws NumberFormatException
        // before the datastore is created.
        applyAclMask(Long.parseLong(props.getProperty("ACL.Mask", "0")));

        this.rsaParams = new RSAAuthenticationParams();

        // Create authorization datastore
        try
        {
            // The datastore class comes from a property and needs a public no-argument
            // constructor. Any failure is reported as a BrokerException carrying only the message.
            datastore = (AuthorizationDatastoreBase) Class.forName(
                            props.getProperty("ACL.Authorization.Datastore", "net.rim.shared.service.authorization.JDBCAuthorizationDatastore")).newInstance();
            datastore.init(props);
        }
        catch (Throwable t)
        {
            throw new BrokerException(t.getMessage());
        }
    }

    /** @see net.rim.shared.service.AbstractService#onPropertiesUpdated */
    @Override
    protected void onPropertiesUpdated()
    {
        // Re-applying the mask overwrites any values set through the setters.
        applyAclMask(Long.parseLong(getProperties().getProperty("ACL.Mask", "0")));
        
        // Delegation users are refreshed on property updates only on the MDS-CS type.
        if (MDSType.isMDSCS()) {
            this.refreshDelegationUsers();
        }
    }

    /**
     * @see net.rim.shared.service.authorization.AuthorizationService#applyAclMask
     */
    @Override
    public void applyAclMask(long mask)
    {
        // BlackBerry mask values.
        aclEnabled = ((mask & 0x02) != 0);
        pushEnabled = ((mask & 0x20) != 0);
        serviceCheckEnabled = ((mask & 0x01) != 0);
        delegationEnabled = ((mask & 0x10) != 0);
    }

    /**
     * Determines whether filtering is enabled.
     * @return <code>true</code> if filtering is enabled; <code>false</code> otherwise.
     */
    @Override
    public boolean isFilteringEnabled()
    {
        return (aclEnabled || pushEnabled);
    }

    @Override
    public boolean isAclEnabled()
    {
        return aclEnabled;
    }

    @Override
    public boolean isPushEnabled()
    {
        return pushEnabled;
    }

    @Override
    public void setAclEnabled(boolean enabled)
    {
        aclEnabled = enabled;
    }

    @Override
    public void setPushEnabled(boolean enabled)
    {
        pushEnabled = enabled;
    }
    
    public boolean isServiceCheckEnabled()
    {
        return serviceCheckEnabled;
    }

    public boolean isDelegationEnabled()
    {
        return delegationEnabled;
    }

    public void setServiceCheckEnabled(boolean enabled)
    {
        serviceCheckEnabled = enabled;
    }

    public void setDelegationEnabled(boolean enabled)
    {
        delegationEnabled = enabled;
    }

    /** Finalizes the authorization datastore. */
    @Override
    public void initialize() throws BrokerException
    {
        try
        {
            datastore.fini();
        }
        catch (Exception e)
        {
            throw new BrokerException(e.getMessage());
        }
    }

    /** @see net.rim.shared.command.CommandProcessor#executeCommand */
    @Override
    public CommandResult executeCommand(Command command, boolean queueable) throws CommandException
    {
        if (command instanceof AuthorizationCommandBase)
        {
            ((AuthorizationCommandBase)command).setAuthorizationService(this);
            return command.execute();
        }

        throw new CommandException(SharedLogger.getResource("NOT_SUPPORTED"));
    }

    /**
     * @see net.rim.shared.service.authorization.AuthorizationService#allowPush(String,String):boolean
     */
    @Override
    public boolean allowPush(String deviceId, String serverData)
    {
        // Push is checked against the pull rules of the "push" service, with serverData as the
        // uri.
        if (pushEnabled)
            return evaluatePullRules(deviceId, "push", serverData);

        return true;
    }

    /**
     * Checks to see whether the device has enabled the specified service. The mappings either
     * have the service enabled, or they have it disabled. In the enabled case, we're good.
     * In the other case, or where there's no mapping, we don't allow the connection.
     * @param deviceId the id of the device to check
     * @param serviceId the service to check
     * @return <code>true</code> if this service is enabled
     */
    @Override
    public boolean isServiceAllowed(String deviceId, String serviceId)
    {
        if (!serviceCheckEnabled)
            return true;

        // Without a mapping, or with the service disabled, the connection is refused.
        MappingRecord mr = DeviceMappings.getInstance().getMappingRecord(deviceId);
        return (mr != null && mr.isServiceEnabled());
    }

    /**
     * @see net.rim.shared.service.authorization.AuthorizationService#isAllowed(String,String,String):boolean
     */
    @Override
    public boolean isAllowed(String deviceId, String serviceId, String uri)
    {
        if (!aclEnabled)
        {
            return true;
        }

        // Never apply the access filter to the standard BlackBerry application download URLs.
        if (blackBerryUrlPattern.matcher(uri).matches())
        {
            return true;
        }
        // Never apply the access filter to the bsm service
        if ("bsm".equals(serviceId)) {
            return true;
        }
        // Never apply the access filter to the pkcs10 service
        if ("pkcs10".equalsIgnoreCase(serviceId)) {
            return true;
        }

        return evaluatePullRules(deviceId, serviceId, uri);
    }

    /**
     * @see net.rim.shared.service.authorization.AuthorizationService#isIntegratedAuthAllowed(String,String,String):boolean
     */
    @Override
    public boolean isIntegratedAuthAllowed(String deviceId, String serviceId, String uri)
    {
        // With ACLs off integrated authentication is refused, the opposite of isAllowed.
        if (!aclEnabled)
        {
            return false;
        }

        return evaluateIntAuthRules(deviceId, serviceId, uri);
    }

    /**
     * Evaluates the Pull ACL rules against the device mappings.
     * @param deviceId the device ID for which the rules are evaluated.
     * @param serviceId the service ID used to retrieve the device mappings.
     * @param uri the URI which to be used for ACL check.
     * @return <code>true</code> if connecting is allowed.
     */
    private boolean evaluatePullRules(String deviceId, String serviceId, String uri)
    {
        boolean allow = false;

        Object[] mappings1 = findMappingsForService(deviceId, serviceId).toArray(new JoinSelectResult[] {});

        for (int i = 0; i < mappings1.length; ++i)
        {
            JoinSelectResult u = (JoinSelectResult)mappings1[i];
            MDSUrlPattern urlPattern1 = new MDSUrlPattern(serviceId, u.getPattern(), null);

            StringBuffer b = new StringBuffer();
            b.append("uri ");
            b.append(uri);

            // The first matching rule decides. A match carrying any flags allows access whatever
            // its action. A match with an action other than 0 or 1 moves on to the next rule. No
            // decision means deny.
            if (urlPattern1.match(uri))
            {
                // Rules carrying RSA flags are not used for regular pull authorization
                if (u.getFlags() != 0)
                {
                    b.append(" matches pattern for RSA Auth. Regular Pull authorization is not applicable for URL. Access is allowed.");
                    allow = true;
                    break;
                }
                b.append(" matches pattern ");
                b.append(urlPattern1.getPattern());

                if (u.getAction() == 1)
                {
                    b.append(". The rule is DENY ");
                    IPLayerLogger.log(b.toString());
                    allow = false;
                    break;
                }
                else if (u.getAction() == 0)
                {
                    b.append(". The rule is ALLOW ");
                    IPLayerLogger.log(b.toString());
                    allow = true;
                    break;
                }
            }
            else
            {
                b.append(" not matches pattern ");
                b.append(urlPattern1.getPattern());
                IPLayerLogger.log(b.toString());
            }
        }

        return allow;
    }
    
    /**
     * Evaluates the integrated auth ACL rules against the device mappings.
     * @param deviceId the device ID for which the rules are evaluated.
     * @param serviceId the service ID used to retrieve the device mappings.
     * @param uri the URI which to be used for ACL check.
     * @return <code>true</code> if connecting is allowed.
     */
    private boolean evaluateIntAuthRules(String deviceId, String serviceId, String uri)
    {
        boolean allow = false;

        Object[] mappings1 = findMappingsForService(deviceId, serviceId).toArray(new JoinSelectResult[] {});

        for (int i = 0; i < mappings1.length; ++i)
        {
            JoinSelectResult u = (JoinSelectResult)mappings1[i];
            MDSUrlPattern urlPattern1 = new MDSUrlPattern(serviceId, u.getPattern(), null);

            StringBuffer b = new StringBuffer();
            b.append("uri ");
            b.append(uri);

            // A DENY match stops with false. An ALLOW match stops with true only when flag bit 0
            // is set; otherwise later rules are still tried. No decision means deny.
            if (urlPattern1.match(uri))
            {
                b.append(" matches pattern ");
                b.append(urlPattern1.getPattern());

                if (u.getAction() == 1)
                {
                    b.append(". The rule is DENY so is not authorized");
                    IPLayerLogger.log(b.toString());
                    allow = false;
                    break;
                }
                else if (u.getAction() == 0)
                {
                    b.append(". The rule is ALLOW ");
                    if ((u.getFlags() & 1) != 0)
                    {
                        b.append(". The rule is ALLOW and is allowed for Int Auth");
                        IPLayerLogger.log(b.toString());
                        allow = true;
                        break;
                    }
                    else
                    {
                        b.append(". The rule is ALLOW but is not allowed for Int Auth");
                        IPLayerLogger.log(b.toString());
                        allow = false;
                    }
                }
            }
            else
            {
                b.append(" not matches pattern ");
                b.append(urlPattern1.getPattern());
                IPLayerLogger.log(b.toString());
            }
        }

        return allow;
    }
    
    /**
     * Matches a URL against the RSA rules of a device.
     * @param deviceId the device ID for which the rules are evaluated.
     * @param serviceId the service ID of the rules.
     * @param url the URL which to be used for the check.
     * @param mappings1 the RSA rules of the device.
     * @return <code>true</code> if pattern matching succeeds.
     */
    private boolean matchRsaRules(String deviceId, String serviceId, String url, 
                                JoinSelectResult[] mappings1)
    {
        boolean isMatched = false;
        
        // The first matching pattern makes the result true. No match gives false.
        for (int i = 0; i < mappings1.length; ++i)
        {
            JoinSelectResult u = (JoinSelectResult)mappings1[i];
            MDSUrlPattern urlPattern1 = new MDSUrlPattern(serviceId, u.getPattern(), null);

            StringBuffer b = new StringBuffer();
            b.append("RSA Authentication, uri ");
            b.append(url);

            if (urlPattern1.match(url))
            {
                b.append(" matches pattern ");
                b.append(urlPattern1.getPattern());
                isMatched = true;
                break;
            }
            else
            {
                b.append(" not matches pattern ");
                b.append(urlPattern1.getPattern());
                IPLayerLogger.log(b.toString());
            }
        }
        return isMatched;        
    }
    
    /**
     * Finds an MDS service given a service name.
     * @param name the service name used to retrieve the service.
     * @return the MDS service.
     */
    private MDSService findService(String name) throws ServiceException2
    {
        DbSession session = null;

        try
        {
            // The JDBC pool is static and fetched lazily on first use, so every instance shares
            // it. Every datastore method below follows this pattern.
            if (datastorePool == null)
            {
                datastorePool = (JdbcService) IPProxyServiceApplication.getServiceBroker().
                                acquireService("JDBC");
            }

            session = datastorePool.getSession();
            
            return (MDSService)datastore.findService(session, name);
        }
        catch (Exception ex)
        {
            throw new ServiceException2(ex.getMessage());
        }
        finally
        {
            // The session is released even when getSession failed, in which case it is still null.
            // An exception from the release replaces any exception from the try.
            if (datastorePool != null)
            {
                try {
                    datastorePool.releaseSession(session);
                } catch(BrokerException be) {
                    throw new ServiceException2(be.getMessage());                    
                }
            }
        }
    }

    /**
     * Finds an MDS principal given a principal name.
     * @param name the principal name used to retrieve the principal.
     * @return the MDS principal.
     */
    @Override
    public MDSPrincipal findPrincipal(String name) throws ServiceException2
    {
        DbSession session = null;

        try
        {
            if (datastorePool == null)
            {
                datastorePool = (JdbcService) IPProxyServiceApplication.getServiceBroker().
                                acquireService("JDBC");
            }

            session = datastorePool.getSession();

            return (MDSPrincipal)datastore.findPrincipal(session, name);
        }
        catch (Exception ex)
        {
            throw new ServiceException2(ex.getMessage());
        }
        finally
        {
            if (datastorePool != null)
            {
                try {
                    datastorePool.releaseSession(session);
                } catch(BrokerException be) {
                    throw new ServiceException2(be.getMessage());                    
                }
            }
        }
    }

    /**
     * Finds an MDS role given a role name.
     * @param name the role name used to retrieve the role.
     * @return the MDS role.
     */
    @Override
    public MDSRole findRole(String name) throws ServiceException2
    {
        DbSession session = null;

        try
        {
            if (datastorePool == null)
            {
                datastorePool = (JdbcService) IPProxyServiceApplication.getServiceBroker().
                                acquireService("JDBC");
            }

            session = datastorePool.getSession();

            return (MDSRole)datastore.findRole(session, name);
        }
        catch (Exception ex)
        {
            throw new ServiceException2(ex.getMessage());
        }
        finally
        {
            if (datastorePool != null)
            {
                try {
                    datastorePool.releaseSession(session);
                } catch(BrokerException be) {
                    throw new ServiceException2(be.getMessage());                    
                }
            }
        }
    }

    /**
     * Finds an MDS URL pattern by its URL pattern ID.
     * @param id the URL pattern ID used to retrieve the URL pattern.
     * @return the MDS URL pattern.
     */
    @Override
    public MDSUrlPattern findUrlPattern(int id) throws ServiceException2
    {
        DbSession session = null;

        try
        {
            if (datastorePool == null)
            {
                datastorePool = (JdbcService) IPProxyServiceApplication.getServiceBroker().
                                acquireService("JDBC");
            }

            session = datastorePool.getSession();
            
            return (MDSUrlPattern)datastore.findUrlPattern(session, id);
        }
        catch (Exception ex)
        {
            throw new ServiceException2(ex.getMessage());
        }
        finally
        {
            if (datastorePool != null)
            {
                try {
                    datastorePool.releaseSession(session);
                } catch(BrokerException be) {
                    throw new ServiceException2(be.getMessage());                    
                }
            }
        }
    }

    /**
     * Returns a list of URL patterns.
     * @param forPull whether pull patterns are listed.
     * @return a list of URL patterns.
     */
    @Override
    public List listUrlPatterns(boolean forPull) throws ServiceException2
    {
        DbSession session = null;

        try
        {
            if (datastorePool == null)
            {
                datastorePool = (JdbcService) IPProxyServiceApplication.getServiceBroker().
                                acquireService("JDBC");
            }

            session = datastorePool.getSession();

            return datastore.listUrlPatterns(session, forPull);
        }
        catch (Exception ex)
        {
            throw new ServiceException2(ex.getMessage());
        }
        finally
        {
            if (datastorePool != null)
            {
                try {
                    datastorePool.releaseSession(session);                    
                } catch(BrokerException be) {
                    throw new ServiceException2(be.getMessage());                    
                }
            }
        }
    }

    /**
     * Deletes MDS roles.
     * @param names a list of MDS role names.
     */
    @Override
    public void deleteRoles(List names) throws ServiceException2
    {
        // An empty list does nothing and never touches the pool.
        if (names.size() > 0)
        {
            DbSession session = null;
    
            try
            {
                if (datastorePool == null)
                {
                    datastorePool = (JdbcService) IPProxyServiceApplication.getServiceBroker().
                                    acquireService("JDBC");
                }
    
                // validate starts the unit of work. All deletes commit together, or a failure
                // rolls all of them back before being wrapped.
                session = datastorePool.getSession();
                session.validate();
    
                try
                {
                    for (int i = 0; i < names.size(); i++)
                    {
                        String name = (String) names.get(i);
                        datastore.deleteRole(session, name);
                    }
                }
                catch (Exception ex)
                {
                    session.rollback();
                    throw ex;
                }

                session.commit();
            }
            catch (Exception ex)
            {
                throw new ServiceException2(ex.getMessage());
            }
            finally
            {
                if (datastorePool != null)
                {
                    try {
                        datastorePool.releaseSession(session);
                    } catch(BrokerException be) {
                        throw new ServiceException2(be.getMessage());                    
                    }
                }
            }
        }
    }

    /**
     * Adds an MDS role to the list of all roles.
     * @param r the MDS role.
     */
    @Override
    public void addRole(MDSRole r) throws ServiceException2
    {
        DbSession session = null;

        try
        {
            if (datastorePool == null)
            {
                datastorePool = (JdbcService) IPProxyServiceApplication.getServiceBroker().
                                acquireService("JDBC");
            }

            session = datastorePool.getSession();

            datastore.addRole(session, r);
        }
        catch (Exception ex)
        {
            // Unlike most methods here, the cause is kept in the wrapped exception.
            throw new ServiceException2(ex.getMessage(), ex);
        }
        finally
        {
            if (datastorePool != null)
            {
                try {
                    datastorePool.releaseSession(session);
                } catch(BrokerException be) {
                    throw new ServiceException2(be.getMessage());                    
                }
            }
        }
    }

    /**
     * Removes an MDS role from the list of all roles.
     * @param r the MDS role.
     */
    @Override
    public void removeRole(MDSRole r) throws ServiceException2
    {
        DbSession session = null;

        try
        {
            if (datastorePool == null)
            {
                datastorePool = (JdbcService) IPProxyServiceApplication.getServiceBroker().
                                acquireService("JDBC");
            }

            session = datastorePool.getSession();

            datastore.removeRole(session, r);
        }
        catch (Exception ex)
        {
            throw new ServiceException2(ex.getMessage());
        }
        finally
        {
            if (datastorePool != null)
            {
                try {
                    datastorePool.releaseSession(session);
                } catch(BrokerException be) {
                    throw new ServiceException2(be.getMessage());                    
                }
            }
        }
    }

    /**
     * Gets a list of MDS services.
     * @return a list of MDS services.
     */
    @Override
    public List getServices() throws ServiceException2
    {
        DbSession session = null;

        try
        {
            if (datastorePool == null)
            {
                datastorePool = (JdbcService) IPProxyServiceApplication.getServiceBroker().
                                acquireService("JDBC");
            }

            session = datastorePool.getSession();

            return datastore.getServices(session);
        }
        catch (Exception ex)
        {
            throw new ServiceException2(ex.getMessage());
        }
        finally
        {
            if (datastorePool != null)
            {
                try {
                    datastorePool.releaseSession(session);
                } catch(BrokerException be) {
                    throw new ServiceException2(be.getMessage());                    
                }
            }
        }
    }

    /**
     * Replaces the URL patterns and MDS URL pattern roles for a role.
     * @param role the role for which the URL patterns will be replaced.
     * @param patterns a list of URL patterns used to replace existing patterns.
     * @param patternRoles a list of URL pattern roles used to replace existing patterns.
     * @param ids a list of URL pattern IDs used to delete existing patterns for role.
     */
    @Override
    public void replaceRolePatterns(MDSRole role, List patterns, List patternRoles, List ids) throws ServiceException2
    {
        DbSession session = null;

        try
        {
            if (datastorePool == null)
            {
                datastorePool = (JdbcService) IPProxyServiceApplication.getServiceBroker().
                                acquireService("JDBC");
            }

            session = datastorePool.getSession();
            session.validate();

            try
            {
                // Delete patterns for role.
                for (int i = 0; i < ids.size(); i++)
                {
                    Integer patternId = (Integer) ids.get(i);
                    datastore.deleteUrlPattern(session, patternId.intValue());
                }
    
                // Add patterns for role.
                for (int i = 0; i < patterns.size(); i++)
                {
                    MDSUrlPattern up = (MDSUrlPattern) patterns.get(i);
                    MDSUrlPatternRole upr = (MDSUrlPatternRole) patternRoles.get(i);
                    datastore.assignUrlPattern(session, up, upr);
                }
            }
            catch (Exception ex)
            {
                session.rollback();
                throw ex;
            }

            session.commit();
        }
        catch (Exception ex)
        {
            throw new ServiceException2(ex.getMessage());
        }
        finally
        {
            if (datastorePool != null)
            {
                try {
                    datastorePool.releaseSession(session);                    
                } catch(BrokerException be) {
                    throw new ServiceException2(be.getMessage());                    
                }
            }
        }
    }

    /**
     * Replaces the URL patterns and MDS URL pattern roles for an MDS role.
     * @param role the role for which the URL patterns will be replaced.
     * @param patterns a list of URL patterns used to replace existing patterns.
     * @param patternRoles a list of URL pattern roles used to replace existing patterns.
     */
    @Override
    public void updateRolePatterns(MDSRole role, List patterns, List patternRoles) throws ServiceException2
    {
        DbSession session = null;

        try
        {
            if (datastorePool == null)
            {
                datastorePool = (JdbcService) IPProxyServiceApplication.getServiceBroker().
                                acquireService("JDBC");
            }

            session = datastorePool.getSession();
            session.validate();

            try
            {
                // All existing patterns of the role are removed before the new ones are added, in
                // one transaction.
                datastore.deleteRolePatterns(session, role.getName());

                // Add patterns for role.
                for (int i = 0; i < patterns.size(); i++)
                {
                    MDSUrlPattern up = (MDSUrlPattern) patterns.get(i);
                    MDSUrlPatternRole upr = (MDSUrlPatternRole) patternRoles.get(i);
                    datastore.assignUrlPattern(session, up, upr);
                }
            }
            catch (Exception ex)
            {
                session.rollback();
                throw ex;
            }

            session.commit();
        }
        catch (Exception ex)
        {
            throw new ServiceException2(ex.getMessage());
        }
        finally
        {
            if (datastorePool != null)
            {
                try {
                    datastorePool.releaseSession(session);                    
                } catch(BrokerException be) {
                    throw new ServiceException2(be.getMessage());                    
                }
            }
        }
    }

    /**
     * Adds a principal and, for a push initiator, assigns the push initiator pattern.
     * @param p the principal to be added.
     */
    @Override
    public void addPrincipal(MDSPrincipal p) throws ServiceException2
    {
        DbSession session = null;

        try
        {
            if (datastorePool == null)
            {
                datastorePool = (JdbcService) IPProxyServiceApplication.getServiceBroker().
                                acquireService("JDBC");
            }

            session = datastorePool.getSession();

            datastore.addPrincipal(session, p);

            // Push initiators also get the "push_initiator" pattern with mode false.
            if (p.isPushInitiator())
            {
                datastore.assignPattern(session,
                            p.getName(),
                            "push_initiator",
                            false);
            }
        }
        catch (Exception ex)
        {
            throw new ServiceException2(ex.getMessage(), ex);
        }
        finally
        {
            if (datastorePool != null)
            {
                try {
                    datastorePool.releaseSession(session);                    
                } catch(BrokerException be) {
                    throw new ServiceException2(be.getMessage());                    
                }
            }
        }
    }

    /**
     * Lists all principals.
     * @return a list of MDS principals.
     */
    @Override
    public List listPrincipals(boolean pushUser, boolean distinct) throws ServiceException2
    {
        DbSession session = null;

        try
        {
            if (datastorePool == null)
            {
                datastorePool = (JdbcService) IPProxyServiceApplication.getServiceBroker().
                                acquireService("JDBC");
            }

            session = datastorePool.getSession();

            return datastore.listPrincipals(session, pushUser, distinct);
        }
        catch (Exception ex)
        {
            throw new ServiceException2(ex.getMessage());
        }
        finally
        {
            if (datastorePool != null)
            {
                try {
                    datastorePool.releaseSession(session);                    
                } catch(BrokerException be) {
                    throw new ServiceException2(be.getMessage());                    
                }
            }
        }
    }

    /**
     * Removes an MDS principal from the list of all principals.
     * @param p the MDS principal.
     */
    @Override
    public void removePrincipal(MDSPrincipal p) throws ServiceException2
    {
        DbSession session = null;

        try
        {
            if (datastorePool == null)
            {
                datastorePool = (JdbcService) IPProxyServiceApplication.getServiceBroker().
                                acquireService("JDBC");
            }

            session = datastorePool.getSession();
            datastore.removePrincipal(session, p);
        }
        catch (Exception ex)
        {
            throw new ServiceException2(ex.getMessage());
        }
        finally
        {
            if (datastorePool != null)
            {
                try {
                    datastorePool.releaseSession(session);                    
                } catch(BrokerException be) {
                    throw new ServiceException2(be.getMessage());                    
                }
            }
        }
    }

    /**
     * Deletes MDS principals.
     * @param names a list of MDS principal names.
     */
    @Override
    public void deleteUsers(List names) throws ServiceException2
    {
        if (names.size() > 0)
        {
            DbSession session = null;

            try
            {
                if (datastorePool == null)
                {
                    datastorePool = (JdbcService) IPProxyServiceApplication.getServiceBroker().
                                    acquireService("JDBC");
                }

                session = datastorePool.getSession();
                session.validate();

                try
                {
                    for (int i = 0; i < names.size(); i++)
                    {
                        String name = (String) names.get(i);
                        datastore.deleteUser(session, name);
                    }
                }
                catch (Exception ex)
                {
                    session.rollback();
                    throw ex;
                }

                session.commit();
            }
            catch (Exception ex)
            {
                throw new ServiceException2(ex.getMessage());
            }
            finally
            {
                if (datastorePool != null)
                {
                    try {
                        datastorePool.releaseSession(session);                        
                    } catch(BrokerException be) {
                        throw new ServiceException2(be.getMessage());                    
                    }
                }
            }
        }
    }

    /**
     * Assigns URL patterns and roles to MDS principals.
     * @param principals a list of MDS principals.
     * @param patterns a list of URL patterns.
     * @param roles a list of MDS role names.
     */
    @Override
    public void assignPatterns(List principals, List patterns, List roles, boolean mode) throws ServiceException2
    {
        if (principals.size() > 0)
        {
            DbSession session = null;

            try
            {
                if (datastorePool == null)
                {
                    datastorePool = (JdbcService) IPProxyServiceApplication.getServiceBroker().
                                    acquireService("JDBC");
                }

                session = datastorePool.getSession();
                session.validate();

                try
                {
                    // Every pattern and role is given to every principal, all in one commit or
                    // rollback.
                    for (int i = 0; i < principals.size(); i++)
                    {
                        MDSPrincipal p = (MDSPrincipal) principals.get(i);

                        String principalName = p.getName();

                        for (int j = 0; j < patterns.size(); j++)
                        {
                            String pattern = (String) patterns.get(j);

                            datastore.assignPattern(session,
                                        principalName,
                                        pattern,
                                        mode);
                        }

                        for (int j = 0; j < roles.size(); j++)
                        {
                            String roleName = (String) roles.get(j);

                            datastore.assignRole(session,
                                        principalName,
                                        roleName);
                        }
                    }
                }
                catch (Exception ex)
                {
                    session.rollback();
                    throw ex;
                }

                session.commit();
            }
            catch (Exception ex)
            {
                throw new ServiceException2(ex.getMessage());
            }
            finally
            {
                if (datastorePool != null)
                {
                    try {
                        datastorePool.releaseSession(session);                    
                    } catch(BrokerException be) {
                        throw new ServiceException2(be.getMessage());                    
                    }
                }
            }
        }
    }

    public List listPatternRoles(String patternName, String principalName) throws ServiceException2
    {
        DbSession session = null;

        try
        {
            if (datastorePool == null)
            {
                datastorePool = (JdbcService) IPProxyServiceApplication.getServiceBroker().
                                acquireService("JDBC");
            }

            session = datastorePool.getSession();

            return datastore.listPatternRoles(session, patternName, principalName);
        }
        catch (Exception ex)
        {
            throw new ServiceException2(ex.getMessage());
        }
        finally
        {
            if (datastorePool != null)
            {
                try {
                    datastorePool.releaseSession(session);                    
                } catch(BrokerException be) {
                    throw new ServiceException2(be.getMessage());                    
                }
            }
        }
    }

    public List findMappingsForService(String deviceId, String serviceId)
    {
        // A trailing "nio" is cut at its first occurrence. For example, "httpnio" gives "http",
        // and "xnioynio" gives "x". serviceId must not be null.
        if (serviceId.endsWith("nio"))
        {
            serviceId = serviceId.substring(0, serviceId.indexOf("nio"));
        }

        List mappings = DeviceMappings.getInstance().getJoinResults(deviceId);

        List serviceMap = new ArrayList();

        ListIterator i = mappings.listIterator();

        while (i.hasNext())
        {
            JoinSelectResult jsr = (JoinSelectResult)i.next();

            // Service names are compared ignoring case. The rules keep the order of the device's
            // join results, which sets rule priority.
            if (serviceId.equalsIgnoreCase(jsr.getService()))
            {
                serviceMap.add(jsr);
            }
        }

        return serviceMap;
    }

    @Override
    public boolean isDelegationConfigured()
    {
        // Reads the public property, not the delegation bit of the ACL mask.
        return RimPublicProperties.getInstance().getBooleanProperty("application.handler.delegation.enabled", false);
    }

    @Override
    public int getSecurIdSupport()
    {
        // 0 means no SecurID authentication support
        return RimPublicProperties.getInstance().getIntProperty("SecurID.AuthenticationSupport", 0);
    }

    // refresh the Map of services and user names and passwords for each of them
    public void refreshDelegationUsers()
    {
        // Clears both maps but leaves kerberosReady and the own-domain user fields as they were.
        if (!isDelegationConfigured())
        {
            delegationServices.clear();
            hostDomainCache.clear();
            return;
        }
        
        boolean foundDomain = false;
        String myDomain = System.getenv("USERDOMAIN");

        if (myDomain == null) {
            myDomain = "";
        }
        myDomain = myDomain.toUpperCase();
        
        // allow a property to override the domain we use to look for our BES
        String domainOverride = RimPublicProperties.getInstance().getProperty("application.handler.exchange.domain");
        
        if (domainOverride != null && !domainOverride.isEmpty()) {
            myDomain = domainOverride.toUpperCase();
        }
        SharedLogger.log(5, "domain of BES to search for user in is=" + myDomain);
                
        // Registry keys are encrypted domain names. The decrypted domain becomes the key of
        // delegationServices, and later lookups by URL domain must match it exactly, case
        // included.
        Map map = DelegationRegistry.getInstance().getCredentialsMap();
        
        Iterator it = map.keySet().iterator();

        while(it.hasNext())
        {
            String encryptedKey = (String) it.next();
            String key = decryptCredential(encryptedKey);
            // Unable to decrypt. Perhaps wrong seed value?
            if (null == key) {
                continue;
            }

            DelegationCredentials cred = (DelegationCredentials) map.get(encryptedKey);
            
            String credUser = cred.getUser();
            String credPassword = cred.getPassword();
        
            if (credUser == null || credUser.length() == 0 || credPassword == null || credPassword.length() == 0) {
                continue;
            }

            String user = decryptCredential(credUser);
            String password = decryptCredential(credPassword);

            // An entry whose stored encrypted user and password equal the registry's is kept as it
            // is, with no new Kerberos login. The stored user and password are the encrypted
            // forms, so the compare is between encrypted strings.
            boolean mapUpdated = true;
            // See if the new credentials are for a domain that already exists in our map
            VsjDomainService existingDomainService = (VsjDomainService)delegationServices.get(key);

            if (existingDomainService != null) {
                if (existingDomainService.getUser() != null 
                        && existingDomainService.getUser().equals(credUser) 
                        && existingDomainService.getPassword().equals(credPassword)) {
                    // we already have this user and password in our map
                    mapUpdated = false;
                }
            }
            
            if (mapUpdated) {
                // try to initialize a Kerberos connection to the domain and store it so we don't have to do it again
                try {
                    // Any failure still stores the domain with its user and password but without a
                    // GSS manager or ticket.
                    Kerberos kerberos = createKerberos(user, key);
                    GSSCredential immortalTGT = createTgt(kerberos, password.toCharArray());
                    GSSManager manager = kerberos.getGSSManager();
                    delegationServices.put(key, new VsjDomainService(key, credUser, credPassword, manager, immortalTGT));
                } catch (GSSException ex) {
                    // couldn't connect to AD; keep the user info so that a later refresh can try again
                    delegationServices.put(key, new VsjDomainService(key, credUser, credPassword));
                    SharedLogger.log(2, "Initializing delegation user; GSSException=" + ex.toString());
                } catch (KerberosConfigException ex) {
                    delegationServices.put(key, new VsjDomainService(key, credUser, credPassword));
                    SharedLogger.log(2, "Initializing delegation user; KerberosConfigException=" + ex.toString());
                } catch (Throwable ex) {
                    delegationServices.put(key, new VsjDomainService(key, credUser, credPassword));
                    SharedLogger.log(2, "Initializing delegation user; Other Exception=" + ex.toString());
                }
            }

            // the delegation user of the server's own domain is used for the LDAP lookups
            if (key.toUpperCase().startsWith(myDomain)) {
                foundDomain = true;
                delegationDomain = key;
                delegationUser = credUser;
                delegationPassword = credPassword;
            }
        }

        // With no own-domain user, all delegation services are dropped and kerberosReady goes
        // false. Both impersonation paths then return null.
        if (foundDomain == false) {
            SharedLogger.log(2, "No delegation user has been defined for the BES domain=" + myDomain);
            delegationServices.clear();
            kerberosReady = false;
            return;
        }
        
        // Kerb5UserLoginContext is configured only on the first successful refresh. Later changes
        // to the own-domain credentials take effect only after a refresh finds no own-domain user
        // and resets kerberosReady.
        if (kerberosReady == false) {
            ADProperties.setDomain(delegationDomain);
        
            String dcServer = RimPublicProperties.getInstance().getProperty("application.handler.ldap.dcserver");
        
            Kerb5UserLoginContext.getInstance().configure(dcServer, delegationDomain, delegationUser, delegationPassword);
            Kerb5UserLoginContext.getInstance().init();
            kerberosReady = true;
        }
        
        // dispose of the delegation services whose domain is no longer configured
        it = delegationServices.keySet().iterator();
        
        // Only available services whose domain no longer decrypts from a registry key are
        // disposed. They stay in the map afterwards. Domain matching here ignores case.
        while(it.hasNext())
        {
            String key = (String) it.next();
            
            VsjDomainService delSvc = (VsjDomainService)delegationServices.get(key);

            if (delSvc == null || delSvc.isAvailable() == false) {
                continue;
            }
            
            boolean inJcsDelta = false;
            Iterator it2 = map.keySet().iterator();

            while(it2.hasNext())
            {
                String key2 = decryptCredential((String) it2.next());

                if (key2 != null && key.compareToIgnoreCase(key2) == 0) {
                    // we want this one in our service map
                    inJcsDelta = true;
                    break;
                }
            }
            
            if (inJcsDelta == false) {
                delSvc.dispose();
            }
        }
    }
   
    /**
     * Returns null when the seed property is unset or decryption fails. Callers skip such entries.
     */
    public static String decryptCredential(String userCreds) {
        String seed = RimPublicProperties.getInstance().getProperty("application.handler.delegation.seed");
        return decode(userCreds, seed);
    }
    
    /**
     * Returns null when either argument is null or empty, or when the hex parse or the decryption
     * throws. Decryption failures are logged, not thrown. The decrypted bytes become a String in
     * the platform default charset.
     */
    public static String decode(String encoded, String seed)
    {
        String decoded = null;

        // Both parameters are required for decoding the data
        if (encoded == null || encoded.isEmpty())
            return decoded;

        if (seed == null || seed.isEmpty())
            return decoded;

        // Translate the seed value into bytes
        seed = unscrambleSeed(seed);
        // The key bytes come from the platform default charset. AES accepts only 16, 24 or 32 key
        // bytes. Any other length fails in init inside the try, so the method logs and returns
        // null.
        byte[] sArray = seed.getBytes();
        SecretKeySpec keyObject = new SecretKeySpec(sArray, "AES");

        // A leading "z" or "m" gives the value of the first byte of the decoded integer
        Byte sign = null;
        String coded = encoded;

        // The hex text loses its leading zero bytes when it becomes a BigInteger. toByteArray also
        // adds a 0x00 sign byte when the top bit is set. A leading "z" or "m" then overwrites byte
        // 0 with 0x00 or 0xFF. For example, "ff01" gives 00 ff 01, and "mff01" gives ff ff 01.
        if (encoded.startsWith("z"))
        {
            coded = encoded.substring("z".length());
            sign = Byte.valueOf((byte)0);
        }
        else if (encoded.startsWith("m"))
        {
            coded = encoded.substring("m".length());
            sign = Byte.valueOf((byte)-1);
        }

        try
        {
            // Create BigInteger from hexadecimal coded data
            BigInteger bInteger = new BigInteger(coded, 16);

            // Translate the hexadecimal data to bytes
            byte[] bArray = bInteger.toByteArray();

            // Change encoded sign bit as required
            if (sign != null)
                bArray[0] = sign.byteValue();

            // Decrypt the data
            Cipher c = Cipher.getInstance("AES");
            c.init(Cipher.DECRYPT_MODE, keyObject);
            byte[] decodedBytes = c.doFinal(bArray);

            // Translate the decoded data to string characters
            decoded = new String(decodedBytes);
        }
        catch (Exception e)
        {
            SharedLogger.log(2, "Could not decrypt del user; Exception=" + e.toString()); 
        }

        return decoded;
    
    }
    
    /**
     * Subtracts 128 plus its index from each char, then reverses the string. For example, chars
     * with codes 225 and 227 become 'a' (225-128) and 'b' (227-129), and the result is "ba".
     */
    private static String unscrambleSeed(String s)
    {
        String unscrambled = "";

        for(int i = 0; i < s.length(); i++)
        {
            int c = s.charAt(i);

            unscrambled = unscrambled + (char) (c - (128 + i));
        }

        String result = "";

        for(int l = unscrambled.length(); l > 0; l--)
        {
            result = result + unscrambled.charAt(l - 1);
        }

        return result;
    }
    
    /**
     * Create a Kerberos object needed to do SSO-related authentication
     * @param user
     * @param domain
     * @return a Kerberos object
     */
    private Kerberos createKerberos(String user, String domain) throws KerberosConfigException
    {
        final Resolver resolver = Resolver.getDefaultResolver();
        final Config config = DefaultConfig.getInstanceWithResolver(resolver);
        CommonsSsoLogger logger = new CommonsSsoLogger();
        final LdapPingSiteMapper sm = new LdapPingSiteMapper(resolver, logger);
        // Builds the resolver, site mapping and AD site config the Kerberos context needs. The
        // domain serves as the realm.
        final ActiveDirectorySitesConfig activeDirectorySitesConfig = new ActiveDirectorySitesConfig(config, null, resolver, sm);

        PrincipalName princ = new PrincipalName(user);
        KerberosContext ctx = new KerberosContext(domain, princ, activeDirectorySitesConfig);
        return Kerberos.getInstance(ctx);
    }
    
    /**
     * Creates an immortal ticket for the given Kerberos object and password.
     * 
     * @param kerberos
     * @param password of the ticket.
     * @return the credential of the ticket
     */
    private GSSCredential createTgt(Kerberos kerberos, char[] password) throws GSSException {
        // The password is passed as UTF-8 bytes, and the context's acceptable clock skew is
        // applied.
        byte[] bytes = Utf8.charsToBytes(password);
        
        return GSSCredentialFactory.createImmortalTGT(
                                    kerberos,
                                    kerberos.getContext().getAcceptableClockSkew(), // accept reasonable clock skew
                                    bytes);
    }

    /**                                                                          
     * @see net.rim.shared.service.authorization.AuthorizationService#getImpersonatedToken(String,URL):byte[]
     */   
    @Override
    public byte[] getImpersonatedToken(String deviceID, URL url)
    {
        byte[] token = null;

        //Validate input
        if (url == null || deviceID == null) {
            SharedLogger.log(3, "Missing url or deviceId parameter");
            return token;
        }
        
        if (kerberosReady == false) {
            SharedLogger.log(4, "Not attempting integrated authentication for HTTP because no Kerberos user");
            return token;
        }
        
        SharedLogger.log(4, "Attempting integrated authentication for HTTP on device ID=" + deviceID + ", URL=" + url);

        GSSCredential clientoGSSredential = null;

        // find what domain to use for the credential lookup.
        String urlDomain = extractDomain(url);
        
        // fall back to the server's own domain when the url gives none
        if (urlDomain == null || urlDomain.equals("")) {
            urlDomain = delegationDomain;
        }

        // Obtain the user name for impersonation.
        String adUserName = resolveAdLoginName(deviceID, urlDomain);
        if (adUserName == null) {
            SharedLogger.log(4, "Unable to to determine user AD login name for impersonation");
            return token;
        }

        String username = "";
        String domain = "";
        String[] stmp = adUserName.split("@");
        if (stmp != null && stmp.length > 1)
        {
            username = stmp[0];
            domain = stmp[1];
        }

        // Look for the delegation service for that domain
        VsjDomainService delSvc = (VsjDomainService)delegationServices.get(urlDomain);
        
        // Stores an entry holding only the domain, so later calls find it. Whether it can serve is
        // left to isAvailable.
        if (delSvc == null) {
            delegationServices.put(urlDomain, new VsjDomainService(urlDomain));
            SharedLogger.log(5, "There is no delegation user for domain=" + urlDomain);
            delSvc = (VsjDomainService)delegationServices.get(urlDomain);
        }
        
        if (delSvc.isAvailable() == false) {
            SharedLogger.log(4, "Delegation user is not available for domain=" + urlDomain);
            return token;
        }
        
        GSSManager impersonatingGSSManager = delSvc.getGssManager();
        GSSCredential impersonatorImmortalTgt = delSvc.getCredential();
        

        try
        {
            // Impersonate the user (obtain the TGT for user).
            clientoGSSredential = GSSCredentialFactory.createS4U2Self(impersonatorImmortalTgt, username, domain);
        }
        catch (GSSException ex)
        {
            SharedLogger.log(4, "Unable to impersonate user=" + username + " GSSException=" + ex.toString());
            return token;
        }

        // Create a spnego context for the service and return the SPNEGO token to client.
        try
        {
            SpnegoClientManager spnegoManager = new SpnegoClientManager(impersonatingGSSManager);

            String resolvedHostName = "";
            String resolvedUrl = resolveHostName(url.getHost());
            
            String hostName = "HTTP/" + resolvedUrl.toLowerCase();
            
            // A case-insensitive substring test. For example, host "web.corp.local" passes for
            // domain "corp.local". When it fails, no token is made and null is returned.
            if (!(resolvedUrl.toLowerCase().indexOf(urlDomain.toLowerCase()) >= 0)) {
                SharedLogger.log(3, "Cannot do impersonation in a different domain, host=" + resolvedUrl + " domain=" + urlDomain);
            } else {
                GSSContext ctx = spnegoManager.createContext(
                                                                spnegoManager.createName(hostName, com.dstc.security.kerberos.gssapi.GSSManager.KRB5_NT_PRINCIPAL_NAME),
                                                                null,
                                                                clientoGSSredential,
                                                                GSSContext.DEFAULT_LIFETIME);

                try {
                    // An empty input token produces the first SPNEGO token. A failure leaves the
                    // result null.
                    token = ctx.initSecContext(new byte[0], 0, 0);
                } catch (Exception ex) {
                    token = null;
                    SharedLogger.log(4, "impersonation cannot be done on the host of this url, e=" + ex.toString());
                }
            }
            
        }
        catch (GSSException ex)
        {
            SharedLogger.log(100, "GSSException=" + ex.toString());
        }

        return token;
    }

    /**                                                                          
     * @see net.rim.shared.service.authorization.AuthorizationService#createSmbAuthenticator(String,String):SmbExtendedAuthenticator
     */
    @Override
    public SmbExtendedAuthenticator createSmbAuthenticator(String deviceId, String serverData)
    {
        if (serverData == null || deviceId == null)
        {
            SharedLogger.log(3, "Missing url or deviceId parameter");
            return null;
        }
        
        if (kerberosReady == false) {
            // no delegation user, so there is no user to impersonate with
            SharedLogger.log(4, "Not attempting integrated authentication for FILE because no Kerberos user");
            return null;
        }
        
        SharedLogger.log(4, "Attempting integrated authentication for file on device ID=" + deviceId + ", URL=" + serverData);

        // find what domain to use for the credential lookup.
        String urlDomain = extractDomainFromUrl(serverData);
        
        // Only null falls back here, while the HTTP path also falls back on an empty domain.
        if (urlDomain == null) {
            // url has no domain; resort to the domain of the server's own delegation user
            urlDomain = delegationDomain;
            SharedLogger.log(4, "URL has no domain, device ID=" + deviceId + ", URL=" + serverData + " try using host domain=" + urlDomain);
        }
        

        // Obtain the credential for impersonation.
        VsjDomainService delSvc = (VsjDomainService)delegationServices.get(urlDomain);
        
        if (delSvc == null) {
            delegationServices.put(urlDomain, new VsjDomainService(urlDomain));
            SharedLogger.log(5, "There is no delegation user for domain=" + urlDomain);
            delSvc = (VsjDomainService)delegationServices.get(urlDomain);
        }
        
        if (delSvc.isAvailable() == false) {
            SharedLogger.log(4, "Delegation user is not available for domain=" + urlDomain);
            return null;
        }

        
        GSSManager impersonatingGSSManager = delSvc.getGssManager();
        GSSCredential impersonatorImmortalTgt = delSvc.getCredential();

        // Obtain the user name for impersonation.
        String adUserName = resolveAdLoginName(deviceId, urlDomain);
        if (adUserName == null) {
            SharedLogger.log(4, "Unable to to determine user AD login name for impersonation");
            return null;
        }
        
        String username = "";
        String domain = "";
        String[] stmp = adUserName.split("@");
        if (stmp != null && stmp.length > 1)
        {
            username = stmp[0];
            domain = stmp[1];
        }

        try
        {
            // Impersonate the user (obtain the TGT for user).
            GSSCredential clientoGSSredential = GSSCredentialFactory.createS4U2Self(impersonatorImmortalTgt, username, domain);

            GSSContext gssContext = createCifsContext(serverData, clientoGSSredential, impersonatingGSSManager);
            if (gssContext == null) {
                SharedLogger.log(4, "Failed to get the GSS context; domain=" + urlDomain);
                return null;
            }

            SpnegoContext spnegoContext = new SpnegoContext(gssContext);
            byte[] token = new byte[0];
            Vector sessionKeys = new Vector();
            // Token rounds run until the context is established. A session key is collected after
            // each round, in order.
            while (!spnegoContext.isEstablished()) {
                token = spnegoContext.initSecContext(token, 0, token.length);
                sessionKeys.add(SessionKey.getKeyValue(gssContext));
            }

            return new DelegatorKerb5Authenticator(clientoGSSredential, sessionKeys, token, spnegoContext);
        }
        catch (Exception ex)
        {
            // passed on unchanged to the caller
            throw sneakyThrow(ex);
        }
     }

    // Creates the GSS context for the cifs service of the host of the given url; null if the url is malformed
    private GSSContext createCifsContext(String strUrl, GSSCredential credential, GSSManager manager) throws GSSException
    {
        String host;
        try {
            Handler handler = new Handler();
            host = new URL(null, strUrl, handler).getHost();
        } catch (MalformedURLException e) {
            SharedLogger.log(4, "Malformed URL Exception; Exception=" + e.toString());
            return null;
        }

        // Names the service as "cifs@host", host-based. Mutual authentication, delegation,
        // confidentiality and integrity are all turned off.
        GSSContext context = manager.createContext(manager.createName(cifsScheme + atSign + host, GSSName.NT_HOSTBASED_SERVICE),
                                                    null, credential, GSSContext.DEFAULT_LIFETIME);
        context.requestMutualAuth(false);
        context.requestCredDeleg(false);
        context.requestConf(false);
        context.requestInteg(false);
        return context;
    }

    /**
     * Determines the AD login name (user@domain) of the user of a device.
     * @param deviceId the device ID
     * @param urlDomain the domain of the requested URL
     * @return the login name, or null if it could not be determined
     */
    private String resolveAdLoginName(String deviceId, String urlDomain)
    {
        if (deviceId == null) {
            SharedLogger.log(100, "Missing deviceId parameter");
            return null;
        }
        if (urlDomain == null) {
            SharedLogger.log(100, "Missing URL domain parameter");
            return null;
        }

        DeviceMappings mappings = DeviceMappings.getInstance();
        String emailAddress = mappings.getEmailAddress(deviceId, false);
        String mailboxDN = mappings.getMailboxDN(deviceId, false);
        String guid = mappings.getGuid(deviceId, false);
        String cachedAdUserName = mappings.getAdUserName(deviceId, false);
        String emailDomain = "";
        String mailstoreType = RimPublicProperties.getInstance().getProperty("application.handler.bes.mailstoretype");

        if (emailAddress != null) {
            String[] parts = emailAddress.split("@");
            if (parts.length > 1) {
                emailDomain = parts[1];
            }
        }

        // Order of sources: the cached AD name, then the GUID (only when the mailstore type is not
        // Exchange), then the mailbox DN, then the email address as it is. Only non-empty lookup
        // results are cached.
        String account;
        if (cachedAdUserName != null && !cachedAdUserName.equals("")) {
            SharedLogger.log(5, "AD user name from a previous lookup is=" + cachedAdUserName);
            account = cachedAdUserName;
        } else if (guid != null && !guid.equals("") && mailstoreType.compareToIgnoreCase(exchangeType) != 0) {
            SharedLogger.log(5, "lookup by GUID=" + guid);
            account = lookupAdAccount(null, guid, emailDomain, urlDomain);
            if (account == null || account.equals("")) {
                SharedLogger.log(3, "lookup by GUID failed");
                return null;
            }
            mappings.setAdUserName(deviceId, account, false);
        } else if (mailboxDN != null && !mailboxDN.equals("")) {
            SharedLogger.log(5, "lookup by mailboxDN=" + mailboxDN);
            account = lookupAdAccount(mailboxDN, null, emailDomain, urlDomain);
            if (account == null) {
                SharedLogger.log(3, "client account is null");
                return null;
            }
            // An empty result from the mailbox DN lookup is returned as "" and is not cached.
            if (!account.equals("")) {
                mappings.setAdUserName(deviceId, account, false);
            }
        } else {
            SharedLogger.log(5, "try looking by email address=" + emailAddress);
            account = emailAddress;
        }

        if (account == null) {
            SharedLogger.log(3, "client account is null");
            return null;
        }
        return account;
    }

    // if null is returned here, then an issue occurred
    private String extractDomain(URL url) {
        // Validate input
        if (url == null) {
            SharedLogger.log(100, "Missing url parameter");
            return null;
        }

        String domain = null;
        String fqdnHost = resolveHostName(url.getHost());
            
        // The domain is everything after the first dot of the resolved host. For example,
        // "web.corp.local" gives "corp.local". A host with no dot, or with a leading dot, gives
        // null.
        if (fqdnHost != null && fqdnHost.indexOf('.') > 0) {
            domain = fqdnHost.substring(fqdnHost.indexOf('.') + 1);
        }

        return domain;
    }
    
    // if null is returned here, then an issue occurred
    private String extractDomainFromUrl(String strUrl) {
        // Validate input
        if (strUrl == null) {
            SharedLogger.log(100, "Missing url parameter");
            return null;
        }
        
        URL url = null;
        try {
            // the SMB url needs the jcifs handler to be parsed
            Handler handler = new Handler();
            url = new URL(null, strUrl, handler);
        } catch (MalformedURLException e) {
            SharedLogger.log(4, "Malformed URL Exception; url=" + strUrl + " Exception=" + e.toString());
            return null;
        }

        return extractDomain(url);
    }
    
    /**
     * Look up an AD account and return it as a string using the following
     * criteria.
     * If the mailstoreType is Exchange then look for the exchange AD account,
     * else look it up by GUID.
     * @param mailboxDN
     * @param devicePrincipalName the GUID
     * @param bossDomain the domain of the user's email address
     * @param serverDomain 
     * @return the account as user@domain
     */
    private String lookupAdAccount(String mailboxDN, String devicePrincipalName, String bossDomain, String serverDomain) {
        String account = null;
        String ldapHost = RimPublicProperties.getInstance().getProperty("application.handler.ldap.dcserver");
        String ldapPort = RimPublicProperties.getInstance().getProperty("application.handler.ldap.dcport", "389");
        String mailstoreType = RimPublicProperties.getInstance().getProperty("application.handler.bes.mailstoretype");
        
        String[] attIdentifiers = new String[] { samAccountNameAttr, distinguishedNameAttr, masterSidAttr };
        String attMasterSID = "msExchMasterAccountSid";
        String device = "";
        // The search base comes from the server's delegation domain. For example, "corp.local"
        // becomes "DC=corp,DC=local". This needs refreshDelegationUsers to have set
        // delegationDomain; a null value throws NullPointerException here.
        String[] dirArray = delegationDomain.split("\\.");
        if (dirArray != null) {
            boolean first = true;
            for(int d=0; d<dirArray.length; d++) {
                if (!first) device += ",";
                first = false;
                device += ("DC=" + dirArray[d]);
            }    
        }           
        
        String urlName = ldapScheme + ldapHost + colon + ldapPort;
        String searchFilter  = "";
        // The legacyExchangeDN search is used only when a mailbox DN is given and the mailstore
        // type is Exchange, ignoring case. In every other case a GUID is required.
        if (mailboxDN != null && mailstoreType.compareToIgnoreCase(exchangeType) == 0) {
            // as we are looking for exchange data we use the exchange AD info
            searchFilter = "(&(objectclass=user)(legacyExchangeDN=" + escapeFilterValue(mailboxDN) + "))";
        } else {
            if (devicePrincipalName == null) {
                SharedLogger.log(4, "Must have a mailboxDN for exchange or else a GUID");
                return account;
            }
            // request that the AD account has the assigned GUID
            String parsedGUID = "";
            String inputGUID = devicePrincipalName.trim();
            // Without spaces, a backslash goes before every second char: "0a1b2c" gives
            // "\0a\1b\2c". With spaces, a backslash goes first and in place of each space:
            // "0a 1b 2c" gives "\0a\1b\2c".
            if (inputGUID.indexOf(" ") < 0) {
                // sequential hex: escape every byte
                for(int i=0; i<inputGUID.length(); ++i) {
                    if (i % 2 == 0) parsedGUID += "\\";
                    if (inputGUID.charAt(i) != ' ') parsedGUID += inputGUID.charAt(i);
                }
            } else {
                // space separated bytes: escape in place of the spaces
                parsedGUID = "\\";
                for(int i=0; i<inputGUID.length(); ++i) {
                    if (inputGUID.charAt(i) == ' ') parsedGUID += "\\";
                    if (inputGUID.charAt(i) != ' ') parsedGUID += inputGUID.charAt(i);
                }
            }
            searchFilter = "(&(objectclass=user)(objectGUID=" + parsedGUID + "))";	            
        }

        // a failed search is retried once after a new login
        boolean repeat = false;
        // Runs at most two passes. After a SecurityException or a null first result, the login is
        // re-initialised and repeat is set. Once set it stays set, so the second pass always runs
        // to the end of the loop. A NamingException on the first pass ends the loop with account
        // still null.
        for(int i=1; i<=2; ++i) {
            try {
                LDAPSearchEngine.getInstance().setup(urlName, attIdentifiers, attMasterSID, device, 2);
                ArrayList results = (ArrayList) Subject.doAs(Kerb5UserLoginContext.getInstance().getSubject(),
                        new LDAPSearch(searchFilter));
                if (results != null && results.size() > 0) {
                    SearchResult searchRes = (SearchResult) results.get(0);
                    if (searchRes == null) {
                        SharedLogger.log(4, "User not authorized to perform the LDAP Search, trying again");
                        Kerb5UserLoginContext.getInstance().init();
                        repeat = true;
                        continue;
                    }
                    
                    Attributes attrs = searchRes.getAttributes();
                    Attribute attribute = attrs.get(samAccountNameAttr);
                    Attribute attributePrinc = attrs.get(distinguishedNameAttr);
                    
                    if (attribute != null && attributePrinc != null) {
                        account = (String) attribute.get();
                        String accountPrinc = (String) attributePrinc.get();
                        String acctDomain = "";
                        String[] sdirs = accountPrinc.split(",");
                        for(int sd=0; sd<sdirs.length; sd++) {
                            String[] pair = sdirs[sd].split("=");
                            if (pair.length >= 2) {
                                if (pair[0].compareToIgnoreCase("DC") == 0) { 
                                    if (!acctDomain.equals("")) acctDomain += ".";
                                    acctDomain += pair[1];
                                }
                            }
                        }
                        account = account + "@" + acctDomain;
                    }
                    
                    attribute = attrs.get(attMasterSID);

                    if (attribute != null) {
                        byte[] bytes = (byte[]) attribute.get();
                        
                        SharedLogger.log(100, "master SID bytes="+bytes.toString());

                        String userAndDomain = ADProperties.resolveDcInfo(sidBytesToString(bytes));
                        
                        SharedLogger.log(100, "dc info=" + userAndDomain);

                        // A resolved master account keeps only its part before '@' and takes the
                        // email domain instead. With an empty email domain the result ends in "@".
                        if (userAndDomain != null && !userAndDomain.equals("")) {
                            // our obtained account is replaced by the master account
                            account = userAndDomain;
                            
                            int index = account.indexOf(atSign);
                            if (index > 0) {
                                account = account.substring(0, index);
                            }
                            account = account + "@" + bossDomain;
                        }
                    } else {
                        SharedLogger.log(100, "attMasterSID bytes is null");
                    }
                }
            } catch (SecurityException e) {
                SharedLogger.log(4, "User not authorized to perform the LDAP Search, trying again; e=" + e.toString());
                Kerb5UserLoginContext.getInstance().init();
                repeat = true;
            } catch (NamingException ex) {
                SharedLogger.log(3, "NamingException, e=" + ex.toString());
            }
            if (!repeat) break;
        }
        return account;
    }

    // Escapes the characters with a special meaning in an LDAP search filter value
    private static String escapeFilterValue(String value)
    {
        // The backslash is escaped in the same single pass as the other chars, so escapes added
        // here are never escaped again. For example, "a*(b)" gives "a\2a\28b\29".
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
            case '\\':
                escaped.append("\\5c");
                break;
            case '*':
                escaped.append("\\2a");
                break;
            case '(':
                escaped.append("\\28");
                break;
            case ')':
                escaped.append("\\29");
                break;
            case '\0':
                escaped.append("\\00");
                break;
            default:
                escaped.append(c);
            }
        }
        return escaped.toString();
    }
    
    /**
     * Converts a binary SID to text. Byte 0 is the revision and byte 1 the sub-authority count
     * (byte 2 is added above it). Sub-authority i is read little-endian from bytes 8+4i to 11+4i.
     * For example, 01 01 00 00 00 00 00 05 15 00 00 00 gives "S-1-5-21". A null array gives null;
     * an array shorter than the count implies throws ArrayIndexOutOfBoundsException.
     */
    private static final String sidBytesToString(byte[] bytes) {
        if ( bytes == null ) {
            return null;
        }
        
        String sid = "S-";
        
        // Get revision
        
        long l1 = bytes[0];
        sid += Long.toString( l1 );
        
        // The authority value.
        
        long authority = bytes[ 4 ];
        
        // The result starts from bytes[4] and then takes in bytes 4 to 7 big-endian. For the
        // authority bytes 00 00 00 00 00 05 this gives 5.
        for( int i = 0; i < 4; i++ ) {
            authority <<= 8;
            authority += bytes[ 4 + i ] & 0xFF;
        }
        
        sid += "-" + Long.toString( authority );
        
        // The sub-authorities are 32 bit little-endian integers
        
        long count = ( bytes[ 2 ] << 8 ) + ( bytes[ 1 ] & 0xFF );    
        
        for( int i = 0; i < count; i++ ) {
            long value = bytes[ 11 + i * 4 ] & 0xFF;
            
            for( int j = 1; j < 4; j++ ) {
                value <<= 8;
                value += bytes[ 11 - j + i * 4 ] & 0xFF;
            }
            
            sid += "-" + Long.toString( value );
        }
        
        return sid;
    }
    
    @Override
    public boolean checkSecurIdAuth(String deviceId, String serviceId, String uri)
    {
        // Never apply the access filter to the standard BlackBerry application download URLs.
        if (blackBerryUrlPattern.matcher(uri).matches())
        {
            return true;
        }
        // Never apply the access filter for this service
        if ("bsm".equals(serviceId)) {
            return true;
        }
        // Modes: 0 always denies, 1 always allows, 2 defers to the RSA parameters, and 3 needs
        // ACLs on plus a matching RSA rule of the device. Any other value denies. The download URL
        // and "bsm" bypasses apply before the mode is read.
        int authSupport = RimPublicProperties.getInstance().getIntProperty("SecurID.AuthenticationSupport", 0);
        if (authSupport == 0)
            return false;
        boolean allow = false;
        switch (authSupport) {
        case 1:     // always allowed
            allow = true;
            break;
        case 2:    // checked by the RSA parameters
            allow =  RSAAuthenticationParams.checkToken(deviceId, uri);
            break;
        case 3:  // checked against the RSA rules of the device
            if (!aclEnabled)
                return false;
            JoinSelectResult[] mappings1 = findSecurIdRules(deviceId, serviceId, authSupport);
            if (mappings1 != null)
                allow = matchRsaRules(deviceId, serviceId, uri, mappings1);
            break;
        }
        
        return allow;
    }
    /**
     * Find the RSA rules for a particular device
     * @param deviceId - Device ID
     * @param serviceId - Service ID
     * @param mode - SecurID support mode    
     * @return the rules, or null if there are none.
     */
    
    private JoinSelectResult[] findSecurIdRules(String deviceId, String serviceId, int mode)
    {
        List mappings = DeviceMappings.getInstance().getJoinResults(deviceId);
        List serviceMap = new ArrayList();
        ListIterator i = mappings.listIterator();
        while (i.hasNext()) {
            JoinSelectResult jsr = (JoinSelectResult)i.next();
            // A rule applies when its service name is a prefix of serviceId, which is looser than
            // the exact, case-insensitive test in findMappingsForService. Modes 1 and 2 collect
            // nothing.
            if (serviceId != null && serviceId.startsWith(jsr.getService())) {
                switch (mode) {
                case 1:
                    break;
                case 2:
                    break;
                case 3: // return flags 2 and 3 
                    int flags = jsr.getFlags();
                    if ((flags == 2) || (flags == 3))
                        serviceMap.add(jsr);
                    break;
                }
            }
        }
        
        // Null rather than an empty array, so the caller can skip matching.
        if (serviceMap.isEmpty())
            return null;
        return (JoinSelectResult[]) serviceMap.toArray(new JoinSelectResult[]{});
    }
    
    /**                                                                          
     * @see net.rim.shared.service.authorization.AuthorizationService#getRsaParams():RSAAuthenticationParams
     */      
    @Override
    public RSAAuthenticationParams getRsaParams() 
    {
        return rsaParams;
    }
    
    @Override
    protected void doStop()
    {

        // rsaParams is null until onInitialize has run.
        if (this.rsaParams != null)
        {
            rsaParams.shutdown();
        }

    }
    
    // Resolves a host name to a fully qualified one where possible; returns the input on errors
    private String resolveHostName(String hostName) {
        // A ':' is looked for first and cuts off the port. Only when there is none does a '/' cut
        // off the path. idxOf1 keeps the cut position so the suffix can be re-appended.
        try {
            String newHostName = hostName;
            int idxOf1 = newHostName.indexOf(':'); // filter out port if it is there
            if (idxOf1 != -1) {
                newHostName = newHostName.substring(0, idxOf1);
            } else {
                idxOf1 = newHostName.indexOf('/'); // filter out path if it is there
                if (idxOf1 != -1) {
                    newHostName = newHostName.substring(0, idxOf1);
                }
            }
            
            boolean isIpv4Addr = ipv4Pattern.matcher(newHostName).matches(); // don't try to resolve
            boolean isProbablyNotFqdn = (newHostName.indexOf('.') == -1); // may be able to resolve this
            
            // Dotted names that are not IPv4 addresses are returned unchanged. Only single-label
            // names and IPv4 addresses are resolved further.
            if (!isIpv4Addr && !isProbablyNotFqdn) {
                return hostName;
            }
            
            if (!isIpv4Addr) {
                InetAddress inetHostAddr = InetAddress.getByName(newHostName);
                newHostName = inetHostAddr.getHostAddress();
            }
            
            // we have an IP-type address
            InetAddress inetHostName = InetAddress.getByName(newHostName);
            
            if (idxOf1 != -1) {
                // re-add the part that was chopped off for this resolution
                return (inetHostName.getHostName() + hostName.substring(idxOf1));
            }

            // getHostName falls back to the literal IP text when the reverse lookup fails. That
            // text contains dots, so it is returned here as it is.
            String resolvedHost = inetHostName.getHostName();
            
            if (resolvedHost == null || resolvedHost.indexOf('.') > 0) // it appears to have a dot in the domain - seems fully resolved - accept it
                    return resolvedHost;

            String mappedFqdn = null;
            // try the cached mapping first
            synchronized (hostDomainCache) {
                mappedFqdn = (String)hostDomainCache.get(resolvedHost);
            }
            
            if (mappedFqdn != null) {
                // we have a valid mapping to a FQDN here from cache
                return mappedFqdn;
            }

            // no cache entry yet, so try the domains of the delegation users
            SharedLogger.log(4, "Try to map server to a delegation user's domain, server=" + hostName);
            Iterator it = delegationServices.keySet().iterator();

            while(it.hasNext()) {
                String delDomain = (String) it.next();
                String newFqdn = hostName + "." + delDomain;
                String candidateHost = newFqdn;
                
                int idxOf2 = candidateHost.indexOf(':'); // filter out port
                if (idxOf2 != -1) {
                    candidateHost = candidateHost.substring(0, idxOf2);
                } else {
                    idxOf2 = candidateHost.indexOf('/'); // filter out path
                    if (idxOf2 != -1) {
                        candidateHost = candidateHost.substring(0, idxOf2);
                    }
                }
                
                InetAddress newInetHostAddr = null;
                String newHostAddr = null;
                try {
                    newInetHostAddr = InetAddress.getByName(candidateHost);
                } catch (Exception e) {
                    continue;
                }
                newHostAddr = newInetHostAddr.getHostAddress();
                
                // the candidate resolves to the same address as the original host
                if (newHostAddr.equals(newHostName)) {
                    synchronized (hostDomainCache) {
                        hostDomainCache.put(resolvedHost, newFqdn);
                    }
                    SharedLogger.log(4, "Successfully mapped server=" + hostName + " to FQDN=" + newFqdn);
                    return newFqdn;
                }
            }            
            
            return resolvedHost;
        } catch(Exception e) {
            // fall back to the given host name
        }
        return hostName;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call site, so a checked exception escapes
        // without a throws clause.
        throw (T) thrown;
    }
}
