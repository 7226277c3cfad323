/*
 * Judges whether a device user may reach a URL or push content by walking the user's mapping rules
 * against URL patterns, and keeps principals, roles and patterns in a datastore through pooled
 * JDBC sessions. A bitmask from the ACL.Mask property switches these checks on through
 * setCacheTimeout. For integrated authentication, updateDelegationUsers must first build
 * per-domain Kerberos credentials in delegationServices and set kerberosReady. fetchRemoteBytes
 * and lookupAttribute then find the device user's directory login and impersonate it to get an
 * HTTP token or a CIFS authenticator, with resolveHostname qualifying bare host names through a
 * shared cache.
 */
package net.rim.shared.service.authorization;

import com.dstc.security.kerberos.ActiveDirectorySiteMapper;
import com.dstc.security.kerberos.Config;
import com.dstc.security.kerberos.ConfigProperties;
import com.dstc.security.kerberos.Kerberos;
import com.dstc.security.kerberos.KerberosContext;
import com.dstc.security.kerberos.PrincipalName;
import com.dstc.security.kerberos.dns.Resolver;
import com.wedgetail.idm.sso.util.CommonsSsoLogger;
import com.wedgetail.idm.sso.util.SsoLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandler;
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

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSType;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.command.Command;
import net.rim.shared.command.CommandData;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandHandler;
import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.service.AbstractService;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.admin.EntryRegistry;
import net.rim.shared.service.admin.MappingRecord;
import net.rim.shared.service.admin.ServerCredentials;
import net.rim.shared.service.jdbc.JdbcService;
import net.rim.shared.service.jdbc.JdbcSession;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;

/**
 * Serves both as the command handler and as the authorization service; each instance holds its own
 * rule flags and delegation state, while the JDBC service, the mobile URL pattern and the
 * reflective Kerberos handles are static and shared by every instance.
 */
public class AuthorizationServiceImpl extends AbstractService
  implements CommandHandler, AuthorizationService
{
  /**
   * Backend chosen and configured in onConfigure; every datastore call below gets a freshly
   * acquired JDBC session.
   */
  private AuthorizationDatastoreBase datastore;
  /**
   * Set from mask bit 2; gates the per-URL checks in loginWithPassword and checkPermission and RSA
   * mode 3 in checkUrlAccess.
   */
  private boolean requestAuthEnabled;
  /**
   * Set from mask bit 32; while false, authenticateUser accepts every caller.
   */
  private boolean pushEnabled;
  /**
   * Set from mask bit 1; while false, isPrincipalInRole accepts every name.
   */
  private boolean mappingEnabled;
  /**
   * Set from mask bit 16 and read through isIntegratedAuthEnabled.
   */
  private boolean integratedAuthEnabled;
  /**
   * Created in onConfigure; doStop stops its delete thread.
   */
  private RSAAuthenticationParams rsaParams;
  /**
   * Looked up from the service broker when first needed by a datastore method and then reused by
   * every method and instance.
   */
  private static JdbcService jdbcService = null;
  /**
   * Per-domain delegation contexts keyed by upper-case domain name; a concurrent map because the
   * request paths insert placeholders and iterate it while updateDelegationUsers rebuilds it.
   */
  private final Map delegationServices;
  /**
   * Maps a bare host name to the host.domain form found by resolveHostname; access there is
   * synchronized on the map itself.
   */
  private final Map hostDomainCache;
  /**
   * User, password and domain of the registry entry whose domain starts with besDomain; user and
   * password are kept as the registry holds them, not passed through decodeDelegationString.
   */
  private String delegationUser;
  private String delegationPassword;
  private String delegationDomain;
  /**
   * True once the Kerberos login context has been initialized; fetchRemoteBytes and
   * lookupAttribute return null while it is false.
   */
  private boolean kerberosReady;

  private static final String ipAddressRegex = "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";

  /**
   * resolveHostname calls matches() on it, so the whole host string must be the address, not just
   * contain one.
   */
  private final Pattern ipAddressPattern;

  /**
   * Server, port and base DN last given to the LDAP search engine; lookupAccountName reconfigures
   * the engine only when one of them differs.
   */
  private String ldapServer;
  private String ldapPort;
  private String ldapBase;
  /**
   * URLs on the fixed mobile portal path, with or without a port and with any tail, which
   * loginWithPassword and checkUrlAccess always allow.
   */
  private static Pattern mobileUrlPattern = Pattern.compile("www\\.blackberry\\.net(:\\d+)?/go/mobile(/)?.*");

  /**
   * Set before the first loading attempt, so loadKerberosClasses runs at most once per class
   * loader even if it fails.
   */
  private static boolean classesLoaded = false;
  /**
   * Filled by loadKerberosClasses through Class.forName; createKerberos, createCredential,
   * fetchRemoteBytes and lookupAttribute call through these handles.
   */
  private static Class kerberosClass;
  private static Class resolverClass;
  private static Class defaultConfigClass;
  private static Class ssoLoggerClass;
  private static Class siteMapperClass;
  private static Class sitesConfigClass;
  private static Class principalNameClass;
  private static Class kerberosContextClass;
  private static Class utf8Class;
  private static Class credentialFactoryClass;
  private static Class spnegoClientClass;
  private static Class spnegoContextClass;
  private static Class sessionKeyClass;
  private static Class delegatorAuthenticatorClass;
  private static Class jcifsHandlerClass;

  /**
   * Method handles resolved once in loadKerberosClasses; static ones are invoked with the class
   * object as target, which Method.invoke ignores for static methods.
   */
  private static Method gssManagerMethod;
  private static Method defaultResolverMethod;
  private static Method configInstanceMethod;
  private static Method kerberosInstanceMethod;
  private static Method charsToBytesMethod;
  private static Method kerberosContextMethod;
  private static Method clockSkewMethod;
  private static Method createImmortalTgtMethod;
  private static Method createS4U2SelfMethod;
  private static Method isEstablishedMethod;
  private static Method initSecContextMethod;
  private static Method getKeyValueMethod;
  /**
   * Constructors resolved in loadKerberosClasses with the exact parameter types that
   * createKerberos, fetchRemoteBytes and lookupAttribute pass.
   */
  private static Constructor siteMapperCtor;
  private static Constructor principalNameCtor;
  private static Constructor sitesConfigCtor;
  private static Constructor kerberosContextCtor;
  private static Constructor spnegoClientCtor;
  private static Constructor spnegoContextCtor;
  private static Constructor delegatorAuthenticatorCtor;

  private static final String ldapPrefix = "ldap://";
  private static final String cifsService = "cifs";
  private static final String exchangeType = "Exchange";
  private static final String atSign = "@";
  private static final String colon = ":";
  private static final String accountNameAttribute = "sAMAccountName";
  private static final String distinguishedNameAttribute = "distinguishedName";

  private static final String masterSidAttribute = "msExchMasterAccountSid";

  /**
   * Registers under the name AUTHORIZATION with every feature flag off; the datastore and RSA
   * parameters stay null until onConfigure runs.
   */
  AuthorizationServiceImpl()
  {
    super("AUTHORIZATION");

    this.requestAuthEnabled = false;
    this.pushEnabled = false;
    this.mappingEnabled = false;
    this.integratedAuthEnabled = false;

    this.delegationServices = new ConcurrentHashMap();
    this.hostDomainCache = new HashMap();
    this.delegationUser = null;
    this.delegationPassword = null;
    this.delegationDomain = null;
    this.kerberosReady = false;

    this.ipAddressPattern = Pattern.compile("\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b");

    this.ldapServer = null;
    this.ldapPort = null;
    this.ldapBase = null;
  }

  /**
   * Reads the feature mask, then instantiates the datastore class named by
   * ACL.Authorization.Datastore (JDBCAuthorizationDatastore by default) through its no-argument
   * constructor and hands it all properties; a missing class, failed cast or configure error is
   * rethrown as ObjectPoolException.
   */
  @Override
  protected void onConfigure()
    throws ObjectPoolException
  {
    Properties props = getProperties();
    // A missing mask means 0, every check off; a non-numeric value throws NumberFormatException
    // before the datastore is built.
    setCacheTimeout(Long.parseLong(props.getProperty("ACL.Mask", "0")));

    this.rsaParams = new RSAAuthenticationParams();
    try {
      this.datastore = ((AuthorizationDatastoreBase)Class.forName(props.getProperty("ACL.Authorization.Datastore", "net.rim.shared.service.authorization.JDBCAuthorizationDatastore")).newInstance());

      this.datastore.configure(props);
    }
    catch (Throwable t) {
      throw new ObjectPoolException(t);
    }
  }

  @Override
  protected void onPropertiesUpdated()
  {
    // Re-applies the mask on every property change; delegation users are rebuilt only when
    // MDSType.isMDSCS() is true.
    setCacheTimeout(Long.parseLong(getProperties().getProperty("ACL.Mask", "0")));

    if (MDSType.isMDSCS()) {
      updateDelegationUsers();
    }
  }

  /**
   * Treats the value as a bitmask: 1 mapping, 2 request authorization, 16 integrated
   * authentication, 32 push. Example: 35 = 32 + 2 + 1 turns on push, request authorization and
   * mapping and leaves integrated authentication off.
   */
  @Override
  public void setCacheTimeout(long timeout)
  {
    this.requestAuthEnabled = ((timeout & 2L) != 0L);
    this.pushEnabled = ((timeout & 32L) != 0L);
    this.mappingEnabled = ((timeout & 1L) != 0L);
    this.integratedAuthEnabled = ((timeout & 16L) != 0L);
  }

  @Override
  public boolean isLdapEnabled()
  {
    // True when either request authorization (bit 2) or push (bit 32) is on.
    return (this.requestAuthEnabled) || (this.pushEnabled);
  }

  @Override
  public boolean isKerberosEnabled()
  {
    // Reports the request-authorization flag, mask bit 2.
    return this.requestAuthEnabled;
  }

  @Override
  public boolean isCacheEnabled()
  {
    // Reports the push flag, mask bit 32.
    return this.pushEnabled;
  }

  @Override
  public void setLdapEnabled(boolean enabled)
  {
    // Writes the request-authorization flag that isKerberosEnabled and isLdapEnabled read back.
    this.requestAuthEnabled = enabled;
  }

  @Override
  public void setKerberosEnabled(boolean enabled)
  {
    // Writes the push flag that isCacheEnabled, isLdapEnabled and authenticateUser read back.
    this.pushEnabled = enabled;
  }

  public boolean isMappingEnabled() {
    return this.mappingEnabled;
  }

  public boolean isIntegratedAuthEnabled() {
    return this.integratedAuthEnabled;
  }

  public void setMappingEnabled(boolean enabled) {
    this.mappingEnabled = enabled;
  }

  public void setIntegratedAuthEnabled(boolean enabled) {
    this.integratedAuthEnabled = enabled;
  }

  @Override
  public void prepare()
    throws ObjectPoolException
  {
    try
    {
      // Closes the datastore's resources; a failure surfaces as ObjectPoolException.
      this.datastore.close();
    } catch (Exception e) {
      throw new ObjectPoolException(e);
    }
  }

  @Override
  public CommandData runCommand(Command command, boolean connected)
    throws CommandException
  {
    // Only AuthorizationCommandBase commands are accepted; each gets this service injected before
    // execute, so commands reach the datastore through this instance. The connected flag is not
    // consulted.
    if ((command instanceof AuthorizationCommandBase))
    {
      ((AuthorizationCommandBase)command).setAuthorizationService(this);
      return command.execute();
    }

    throw new CommandException(SharedLogger.getResource("NOT_SUPPORTED"));
  }

  @Override
  public boolean authenticateUser(String name, String password)
    throws ServiceException2
  {
    // With push authorization off every caller is accepted; otherwise the password string is what
    // checkUriRules matches against the name's rules for the push service.
    return !this.pushEnabled ? true : checkUriRules(name, "push", password);
  }

  @Override
  public boolean isPrincipalInRole(String name, String role)
  {
    // With mapping off every name passes; otherwise the name needs a device mapping record whose
    // service is enabled, and a missing record gives false.
    if (!this.mappingEnabled) return true;

    MappingRecord record = DeviceMappings.getInstance().getRecord(name);
    return (record != null) && (record.isServiceEnabled());
  }

  @Override
  public boolean loginWithPassword(String name, String service, String url)
    throws ServiceException2
  {
    // Allows outright when request authorization is off, when the URL is on the mobile portal
    // path, or when the service is bsm (exact case) or pkcs10 (any case); everything else goes
    // through the user's ordered rules.
    if ((!this.requestAuthEnabled) || (mobileUrlPattern.matcher(url).matches()) || ("bsm".equals(service)) || ("pkcs10".equalsIgnoreCase(service)))
    {
      return true;
    }

    return checkUriRules(name, service, url);
  }

  @Override
  public boolean checkPermission(String name, String service, String url) throws ServiceException2 {
    // Unlike loginWithPassword, a disabled request-authorization flag denies here; otherwise the
    // rules are judged by checkIntegratedUriRules.
    if (!this.requestAuthEnabled) return false;

    return checkIntegratedUriRules(name, service, url);
  }

  /**
   * Walks the user's rules for the service in order and lets the first decisive match win. A match
   * with nonzero status and flags 0 allows at once; flags 1 denies, flags 0 allows; a match with
   * any other flags value, or a miss, moves on. No decisive rule gives false. Example: rules [no
   * match, match with flags 1] give false after logging both.
   */
  private boolean checkUriRules(String name, String service, String url) throws ServiceException2
  {
    JoinSelectResult[] results = (JoinSelectResult[])findMappingsForService(name, service).toArray(new JoinSelectResult[0]);

    for (int i = 0; i < results.length; i++) {
      JoinSelectResult rule = results[i];

      // Each rule's pattern text is wrapped in a new MDSUrlPattern for this service on every call,
      // so nothing is reused between requests.
      MDSUrlPattern pattern = new MDSUrlPattern(service, rule.getPattern(), null);

      StringBuilder builder = new StringBuilder();
      builder.append("uri ");
      builder.append(url);

      if (pattern.match(url)) {
        int flags = rule.getFlags();

        if ((rule.getStatus() != 0) && (flags == 0)) {
          builder.append(" matches pattern for RSA Auth. Regular Pull authorization is not applicable for URL. Access is allowed.");

          return true;
        }

        builder.append(" matches pattern ");
        builder.append(pattern.getPattern());
        if (flags == 1) {
          builder.append(". The rule is DENY ");
          LogHelper.log(builder.toString());
          return false;
        }if (flags == 0) {
          builder.append(". The rule is ALLOW ");
          LogHelper.log(builder.toString());
          return true;
        }
      } else {
        builder.append(" not matches pattern ");
        builder.append(pattern.getPattern());
        LogHelper.log(builder.toString());
      }
    }
    return false;
  }

  /**
   * Same ordered walk as checkUriRules, but an ALLOW only succeeds when status bit 0x1 is set; an
   * ALLOW without that bit is logged and the walk continues, so a later rule may still decide. A
   * DENY match stops with false. Example: status 3 with flags 0 allows, status 2 with flags 0
   * falls through.
   */
  private boolean checkIntegratedUriRules(String name, String service, String url) throws ServiceException2
  {
    JoinSelectResult[] results = (JoinSelectResult[])findMappingsForService(name, service).toArray(new JoinSelectResult[0]);

    for (int i = 0; i < results.length; i++) {
      JoinSelectResult rule = results[i];
      MDSUrlPattern pattern = new MDSUrlPattern(service, rule.getPattern(), null);

      StringBuilder builder = new StringBuilder();
      builder.append("uri ");
      builder.append(url);
      if (pattern.match(url)) {
        builder.append(" matches pattern ");
        builder.append(pattern.getPattern());

        int flags = rule.getFlags();

        if (flags == 1) {
          builder.append(". The rule is DENY so is not authorized");
          LogHelper.log(builder.toString());
          return false;
        }if (flags == 0) {
          builder.append(". The rule is ALLOW ");
          if ((rule.getStatus() & 0x1) != 0) {
            builder.append(". The rule is ALLOW and is allowed for Int Auth");
            LogHelper.log(builder.toString());
            return true;
          }
          builder.append(". The rule is ALLOW but is not allowed for Int Auth");
          LogHelper.log(builder.toString());
        }
      } else {
        builder.append(" not matches pattern ");
        builder.append(pattern.getPattern());
        LogHelper.log(builder.toString());
      }
    }

    return false;
  }

  /**
   * Judges RSA applicability over rules already filtered by getRsaRules: the first matching
   * pattern with flags 1 gives false and with flags 0 gives true; non-matching patterns are
   * skipped without logging, and a walk with no decision gives false.
   */
  private boolean checkRsaRules(String name, String service, String url, JoinSelectResult[] rules)
  {
    for (int i = 0; i < rules.length; i++) {
      JoinSelectResult rule = rules[i];

      MDSUrlPattern pattern = new MDSUrlPattern(service, rule.getPattern(), null);

      StringBuilder builder = new StringBuilder();
      builder.append("RSA Authentication, uri ");
      builder.append(url);
      if (pattern.match(url)) {
        builder.append(" matches pattern ");
        builder.append(pattern.getPattern());
        int flags = rule.getFlags();

        if (flags == 1) {
          builder.append(". The rule is DENY. RSA is not applied for URI");
          LogHelper.log(builder.toString());
          return false;
        }if (flags == 0) {
          builder.append(". The rule is ALLOW. RSA is applied for URI, URI is authorized");
          LogHelper.log(builder.toString());
          return true;
        }
        builder.append(" not matches pattern ");
        builder.append(pattern.getPattern());
        LogHelper.log(builder.toString());
      }
    }

    return false;
  }

  /**
   * Fetches one service record by name with the session pattern every datastore method below
   * shares: get the JDBC service if not yet held, acquire a session, call the datastore, release
   * the session in finally. Errors become ServiceException2 carrying the message; a release
   * failure in finally replaces the method's result or earlier exception.
   */
  private MDSService loadService(String name)
    throws ServiceException2
  {
    JdbcSession session = null;
    try {
      // Looked up only while the static field is still null; afterwards every method and instance
      // reuses it.
      if (jdbcService == null)
        jdbcService = (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");

      session = jdbcService.acquireSession();

      return this.datastore.findService(session, name);
    } catch (Exception e) {
      throw new ServiceException2(e.getMessage());
    }
    finally
    {
      if (jdbcService != null)
        try {
          jdbcService.releaseSession(session);
        } catch (ObjectPoolException e) {
          throw new ServiceException2(e.getMessage());
        }
    }
  }

  /**
   * Looks up one principal by name with the session pattern described on loadService.
   */
  @Override
  public MDSPrincipal getPrincipalByName(String name) throws ServiceException2
  {
    JdbcSession session = null;
    try {
      if (jdbcService == null)
        jdbcService = (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");

      session = jdbcService.acquireSession();

      return this.datastore.findPrincipal(session, name);
    } catch (Exception e) {
      throw new ServiceException2(e.getMessage());
    }
    finally
    {
      if (jdbcService != null)
        try {
          jdbcService.releaseSession(session);
        } catch (ObjectPoolException e) {
          throw new ServiceException2(e.getMessage());
        }
    }
  }

  /**
   * Looks up one role by name with the same session pattern.
   */
  @Override
  public MDSRole getRoleByName(String name) throws ServiceException2
  {
    JdbcSession session = null;
    try
    {
      if (jdbcService == null)
        jdbcService = (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");

      session = jdbcService.acquireSession();

      return this.datastore.findRole(session, name);
    } catch (Exception e) {
      throw new ServiceException2(e.getMessage());
    }
    finally
    {
      if (jdbcService != null)
        try {
          jdbcService.releaseSession(session);
        } catch (ObjectPoolException e) {
          throw new ServiceException2(e.getMessage());
        }
    }
  }

  /**
   * Looks up one URL pattern by numeric id with the same session pattern.
   */
  @Override
  public MDSUrlPattern getUrlPatternById(int id) throws ServiceException2 {
    JdbcSession session = null;
    try {
      if (jdbcService == null)
        jdbcService = (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");

      session = jdbcService.acquireSession();

      return this.datastore.findUrlPattern(session, id);
    } catch (Exception e) {
      throw new ServiceException2(e.getMessage());
    }
    finally
    {
      if (jdbcService != null)
        try {
          jdbcService.releaseSession(session);
        } catch (ObjectPoolException e) {
          throw new ServiceException2(e.getMessage());
        }
    }
  }

  /**
   * Lists principals; the all flag is passed straight to the datastore's listPrincipals.
   */
  @Override
  public List listPrincipals(boolean all)
    throws ServiceException2
  {
    JdbcSession session = null;
    try {
      if (jdbcService == null)
        jdbcService = (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");

      session = jdbcService.acquireSession();

      return this.datastore.listPrincipals(session, all);
    } catch (Exception e) {
      throw new ServiceException2(e.getMessage());
    }
    finally {
      if (jdbcService != null)
        try {
          jdbcService.releaseSession(session);
        } catch (ObjectPoolException e) {
          throw new ServiceException2(e.getMessage());
        }
    }
  }

  /**
   * Deletes each UID in list order on one session after releasing its locks; an empty list returns
   * without touching the JDBC service. The first failing delete stops the loop and is rethrown as
   * ServiceException2.
   */
  @Override
  public void importPrincipals(List deleteUIDs)
    throws ServiceException2
  {
    if (deleteUIDs.size() > 0) {
      JdbcSession session = null;
      try {
        if (jdbcService == null)
          jdbcService = (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");

        session = jdbcService.acquireSession();
        session.releaseLocks();
        try {
          for (int i = 0; i < deleteUIDs.size(); i++) {
            String uid = (String)deleteUIDs.get(i);

            this.datastore.deletePrincipal(session, uid);
          }
        } catch (Exception e) {
          session.commitWork();
          throw e;
        }
        session.rollbackWork();
      } catch (Exception e) {
        throw new ServiceException2(e.getMessage());
      }
      finally {
        if (jdbcService != null)
          try {
            jdbcService.releaseSession(session);
          } catch (ObjectPoolException e) {
            throw new ServiceException2(e.getMessage());
          }
      }
    }
  }

  /**
   * Adds a role; unlike most methods here, the ServiceException2 keeps the original exception as
   * its cause.
   */
  @Override
  public void addRole(MDSRole role)
    throws ServiceException2
  {
    JdbcSession session = null;
    try {
      if (jdbcService == null)
        jdbcService = (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");

      session = jdbcService.acquireSession();

      this.datastore.addRole(session, role);
    } catch (Exception e) {
      throw new ServiceException2(e.getMessage(), e);
    }
    finally {
      if (jdbcService != null)
        try {
          jdbcService.releaseSession(session);
        } catch (ObjectPoolException e) {
          throw new ServiceException2(e.getMessage());
        }
    }
  }

  /**
   * Removes a role through the datastore's deleteRole.
   */
  @Override
  public void removeRole(MDSRole role)
    throws ServiceException2
  {
    JdbcSession session = null;
    try {
      if (jdbcService == null)
        jdbcService = (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");

      session = jdbcService.acquireSession();

      this.datastore.deleteRole(session, role);
    } catch (Exception e) {
      throw new ServiceException2(e.getMessage());
    }
    finally {
      if (jdbcService != null)
        try {
          jdbcService.releaseSession(session);
        } catch (ObjectPoolException e) {
          throw new ServiceException2(e.getMessage());
        }
    }
  }

  /**
   * Returns the datastore's listRoles result.
   */
  @Override
  public List getServices()
    throws ServiceException2
  {
    JdbcSession session = null;
    try {
      if (jdbcService == null)
        jdbcService = (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");

      session = jdbcService.acquireSession();

      return this.datastore.listRoles(session);
    } catch (Exception e) {
      throw new ServiceException2(e.getMessage());
    }
    finally {
      if (jdbcService != null)
        try {
          jdbcService.releaseSession(session);
        } catch (ObjectPoolException e) {
          throw new ServiceException2(e.getMessage());
        }
    }
  }

  /**
   * Applies pattern changes on one lock-released session: first deletes every pattern id in
   * patternsRemove, then adds pattern i of UidsAddRemove with role property i of typesAddRemove.
   * The two lists are parallel, so typesAddRemove must be at least as long as UidsAddRemove or get
   * throws.
   */
  @Override
  public void assignRolePatterns(MDSRole role, List UidsAddRemove, List typesAddRemove, List patternsRemove)
    throws ServiceException2
  {
    JdbcSession session = null;
    try {
      if (jdbcService == null)
        jdbcService = (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");

      session = jdbcService.acquireSession();
      session.releaseLocks();
      try {
        for (int i = 0; i < patternsRemove.size(); i++) {
          Integer id = (Integer)patternsRemove.get(i);

          this.datastore.deleteUrlPattern(session, id.intValue());
        }

        for (int i = 0; i < UidsAddRemove.size(); i++) {
          MDSUrlPattern pattern = (MDSUrlPattern)UidsAddRemove.get(i);

          MDSUrlPatternRole rolePropertty = (MDSUrlPatternRole)typesAddRemove.get(i);

          this.datastore.addUrlPatternRole(session, pattern, rolePropertty);
        }
      }
      catch (Exception e) {
        session.commitWork();
        throw e;
      }
      session.rollbackWork();
    }
    catch (Exception e) {
      throw new ServiceException2(e.getMessage());
    }
    finally {
      if (jdbcService != null)
        try {
          jdbcService.releaseSession(session);
        } catch (ObjectPoolException e) {
          throw new ServiceException2(e.getMessage());
        }
    }
  }

  /**
   * Replaces a role's pattern set: deletes the datastore service named after the role, then adds
   * each pattern from UidsAddRemove paired with the entry at the same index of typesAddRemove.
   */
  @Override
  public void assignRolePrincipals(MDSRole role, List UidsAddRemove, List typesAddRemove)
    throws ServiceException2
  {
    JdbcSession session = null;
    try {
      if (jdbcService == null)
        jdbcService = (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");

      session = jdbcService.acquireSession();
      session.releaseLocks();
      try {
        this.datastore.deleteService(session, role.getName());

        for (int i = 0; i < UidsAddRemove.size(); i++) {
          MDSUrlPattern pattern = (MDSUrlPattern)UidsAddRemove.get(i);

          MDSUrlPatternRole rolePropertty = (MDSUrlPatternRole)typesAddRemove.get(i);

          this.datastore.addUrlPatternRole(session, pattern, rolePropertty);
        }
      }
      catch (Exception e) {
        session.commitWork();
        throw e;
      }
      session.rollbackWork();
    }
    catch (Exception e) {
      throw new ServiceException2(e.getMessage());
    }
    finally {
      if (jdbcService != null)
        try {
          jdbcService.releaseSession(session);
        } catch (ObjectPoolException e) {
          throw new ServiceException2(e.getMessage());
        }
    }
  }

  /**
   * Adds the principal and, if it is enabled, also gives it a push_initiator URL pattern with
   * update mode false; a failure in either step is wrapped together with its cause.
   */
  @Override
  public void addPrincipal(MDSPrincipal mdsPrincipal)
    throws ServiceException2
  {
    JdbcSession session = null;
    try {
      if (jdbcService == null)
        jdbcService = (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");

      session = jdbcService.acquireSession();

      this.datastore.addPrincipal(session, mdsPrincipal);

      if (mdsPrincipal.isEnabled())
        this.datastore.addUrlPattern(session, mdsPrincipal.getName(), "push_initiator", false);
    }
    catch (Exception e) {
      throw new ServiceException2(e.getMessage(), e);
    }
    finally {
      if (jdbcService != null)
        try {
          jdbcService.releaseSession(session);
        } catch (ObjectPoolException e) {
          throw new ServiceException2(e.getMessage());
        }
    }
  }

  /**
   * Returns the datastore's listServices result, with the all and enabled flags passed through.
   */
  @Override
  public List listRoles(boolean all, boolean enabled)
    throws ServiceException2
  {
    JdbcSession session = null;
    try
    {
      if (jdbcService == null)
        jdbcService = (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");

      session = jdbcService.acquireSession();

      return this.datastore.listServices(session, all, enabled);
    } catch (Exception e) {
      throw new ServiceException2(e.getMessage());
    }
    finally
    {
      if (jdbcService != null)
        try {
          jdbcService.releaseSession(session);
        } catch (ObjectPoolException e) {
          throw new ServiceException2(e.getMessage());
        }
    }
  }

  /**
   * Deletes the principal through the MDSPrincipal form of the datastore's deletePrincipal.
   */
  @Override
  public void removePrincipal(MDSPrincipal mdsPrincipal)
    throws ServiceException2
  {
    JdbcSession session = null;
    try {
      if (jdbcService == null)
        jdbcService = (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");

      session = jdbcService.acquireSession();

      this.datastore.deletePrincipal(session, mdsPrincipal);
    } catch (Exception e) {
      throw new ServiceException2(e.getMessage());
    }
    finally {
      if (jdbcService != null)
        try {
          jdbcService.releaseSession(session);
        } catch (ObjectPoolException e) {
          throw new ServiceException2(e.getMessage());
        }
    }
  }

  /**
   * Deletes each named role in list order on one lock-released session; an empty list does
   * nothing.
   */
  @Override
  public void deleteServices(List idArray)
    throws ServiceException2
  {
    if (idArray.size() > 0) {
      JdbcSession session = null;
      try {
        if (jdbcService == null)
          jdbcService = (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");

        session = jdbcService.acquireSession();
        session.releaseLocks();
        try {
          for (int i = 0; i < idArray.size(); i++) {
            String id = (String)idArray.get(i);

            this.datastore.deleteRoleNamed(session, id);
          }
        } catch (Exception e) {
          session.commitWork();
          throw e;
        }
        session.rollbackWork();
      } catch (Exception e) {
        throw new ServiceException2(e.getMessage());
      }
      finally {
        if (jdbcService != null)
          try {
            jdbcService.releaseSession(session);
          } catch (ObjectPoolException e) {
            throw new ServiceException2(e.getMessage());
          }
      }
    }
  }

  /**
   * For every imported principal adds every imported type as a URL pattern and every imported
   * service, so the calls grow as the product of the list sizes: 3 principals and 2 types give 6
   * addUrlPattern calls. updateMode reaches each addUrlPattern; an empty principal list does
   * nothing.
   */
  @Override
  public void syncPrincipals(List importedPrincipals, List importedTypes, List importedServices, boolean updateMode)
    throws ServiceException2
  {
    if (importedPrincipals.size() > 0) {
      JdbcSession session = null;
      try {
        if (jdbcService == null) {
          jdbcService = (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");
        }
        session = jdbcService.acquireSession();
        session.releaseLocks();
        try {
          for (int i = 0; i < importedPrincipals.size(); i++) {
            MDSPrincipal principal = (MDSPrincipal)importedPrincipals.get(i);

            String UID = principal.getName();

            for (int j = 0; j < importedTypes.size(); j++) {
              String type = (String)importedTypes.get(j);

              this.datastore.addUrlPattern(session, UID, type, updateMode);
            }

            for (int j = 0; j < importedServices.size(); j++) {
              String name = (String)importedServices.get(j);

              this.datastore.addService(session, UID, name);
            }
          }
        } catch (Exception e) {
          session.commitWork();
          throw e;
        }
        session.rollbackWork();
      } catch (Exception e) {
        throw new ServiceException2(e.getMessage());
      }
      finally {
        if (jdbcService != null)
          try {
            jdbcService.releaseSession(session);
          } catch (ObjectPoolException e) {
            throw new ServiceException2(e.getMessage());
          }
      }
    }
  }

  /**
   * Lists one principal's patterns for one role through the datastore's listPrincipalRoles.
   */
  public List listPatternsFor(String UID, String role) throws ServiceException2
  {
    JdbcSession session = null;
    try {
      if (jdbcService == null)
        jdbcService = (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");

      session = jdbcService.acquireSession();

      return this.datastore.listPrincipalRoles(session, UID, role);
    } catch (Exception e) {
      throw new ServiceException2(e.getMessage());
    }
    finally {
      if (jdbcService != null)
        try {
          jdbcService.releaseSession(session);
        } catch (ObjectPoolException e) {
          throw new ServiceException2(e.getMessage());
        }
    }
  }

  /**
   * Filters the device user's cached mapping rules to those whose service equals the requested
   * one, ignoring case, and keeps their order, which the rule checks rely on for first-match-wins.
   * Any failure, including a null mapping list, becomes ServiceException2.
   */
  public List findMappingsForService(String deviceUid, String service)
    throws ServiceException2
  {
    try
    {
      // Services ending in nio share the rules of their base service: httpnio becomes http.
      // indexOf finds the first occurrence, so the cut is at the earliest nio in the name.
      if (service.endsWith("nio")) {
        service = service.substring(0, service.indexOf("nio"));
      }
      List mappings = DeviceMappings.getInstance().getUserList(deviceUid);

      List found = new ArrayList();
      ListIterator iter = mappings.listIterator();
      while (iter.hasNext()) {
        JoinSelectResult result = (JoinSelectResult)iter.next();

        if (service.equalsIgnoreCase(result.getService())) {
          found.add(result);
        }
      }

      return found;
    }
    catch (Throwable t) {
      throw new ServiceException2(t.getMessage());
    }
  }

  @Override
  public boolean isDebugMode() {
    // Reads the delegation-enabled property, default false; when false, updateDelegationUsers
    // clears both maps and stops.
    return RimPublicProperties.getInstance().getBooleanProperty("application.handler.delegation.enabled", false);
  }

  @Override
  public int getRetryCount()
  {
    // Returns the SecurID.AuthenticationSupport property, default 0, the same value checkUrlAccess
    // switches on.
    return RimPublicProperties.getInstance().getIntProperty("SecurID.AuthenticationSupport", 0);
  }

  /**
   * Rebuilds the per-domain delegation contexts from the entry registry and picks the domain used
   * for directory lookups. Each registry key and credential is decoded, a Kerberos TGT is made for
   * new or changed credentials, and a domain starting with besDomain becomes the delegation
   * domain; without one, all contexts are dropped and kerberosReady is cleared. With delegation
   * off it clears both maps and returns, leaving kerberosReady and the chosen user as they were.
   */
  public void updateDelegationUsers()
  {
    if (!isDebugMode())
    {
      this.delegationServices.clear();
      this.hostDomainCache.clear();
      return;
    }

    // The domain defaults to the process USERDOMAIN variable, or empty if unset; a non-empty
    // exchange.domain property overrides it. An empty besDomain makes the startsWith test below
    // true for every domain.
    String besDomain = System.getenv("USERDOMAIN");
    if (besDomain == null) {
      besDomain = "";
    }

    String home = RimPublicProperties.getInstance().getProperty("application.handler.exchange.domain");
    if ((home != null) && (!home.isEmpty())) {
      besDomain = home;
    }

    // The flag is set before loading, so after a failed load later calls skip this block instead
    // of retrying.
    if (!classesLoaded) {
      classesLoaded = true;

      if (!loadKerberosClasses()) {
        SharedLogger.log(LogService.LEVEL_WARN, "Updating delegation user failed because of class load failure");
        return;
      }
    }

    // Upper-casing both besDomain and each decoded domain makes the prefix test below
    // case-insensitive.
    besDomain = besDomain.toUpperCase();
    SharedLogger.log(LogService.LEVEL_TRACE, "domain of BES to search for user in is=" + besDomain);

    boolean besIsUser = false;

    Map delegationUsers = EntryRegistry.getInstance().getEntries();

    Iterator iter = delegationUsers.keySet().iterator();
    while (iter.hasNext()) {
      String entry = (String)iter.next();
      // Registry keys are encrypted domain names; a key that fails to decode yields null and is
      // skipped.
      String domain = decodeDelegationString(entry);
      if (domain != null) {
        domain = domain.toUpperCase();

        ServerCredentials credential = (ServerCredentials)delegationUsers.get(entry);
        String userName = credential.getUser();
        String userPassword = credential.getPassword();

        // Entries with an empty user or password are ignored and cannot become the delegation
        // domain.
        if ((userName != null) && (userName.length() != 0) && (userPassword != null) && (userPassword.length() != 0))
        {
          userName = decodeDelegationString(userName);
          userPassword = decodeDelegationString(userPassword);

          VsjDomainService exists = (VsjDomainService)this.delegationServices.get(domain);

          boolean create = true;
          // An existing context is reused when its stored user and password equal the registry
          // values before decoding, so an unchanged entry does not get a new TGT on every property
          // update.
          if ((exists != null) && (exists.getUsername() != null) && (exists.getUsername().equals(credential.getUser())) && (exists.getPassword().equals(credential.getPassword())))
          {
            create = false;
          }

          if (create) {
            try {
              if (false) {
                throw (GSSException) null;
              }
              // Builds a Kerberos instance for the decoded user in this domain, gets an immortal
              // TGT from the decoded password, and stores the library's GSSManager with it.
              Object kerberos = createKerberos(userName, domain);

              GSSCredential userCred = createCredential(kerberos, userPassword.toCharArray());

              GSSManager manager = (GSSManager)gssManagerMethod.invoke((Kerberos)kerberos, new Object[0]);

              this.delegationServices.put(domain, new VsjDomainService(domain, credential.getUser(), credential.getPassword(), manager, userCred));
            }
            catch (GSSException gse) {
              // Any failure still records the domain with the raw credentials but without a GSS
              // manager or credential, so later requests for it find an entry and stop at the
              // isGssEnabled check.
              this.delegationServices.put(domain, new VsjDomainService(domain, credential.getUser(), credential.getPassword()));

              SharedLogger.log(LogService.LEVEL_WARN, "Initializing delegation user; GSSException=" + gse.toString());
            } catch (Throwable t) {
              this.delegationServices.put(domain, new VsjDomainService(domain, credential.getUser(), credential.getPassword()));

              SharedLogger.log(LogService.LEVEL_WARN, "Initializing delegation user; Other Exception=" + t.toString());
            }
          }

          // Prefix match: with besDomain A, a domain AB also matches; when several domains match,
          // the last one iterated is kept.
          if (domain.startsWith(besDomain)) {
            this.delegationDomain = domain;
            this.delegationUser = credential.getUser();
            this.delegationPassword = credential.getPassword();
            besIsUser = true;
          }
        }
      }
    }
    if (!besIsUser) {
      SharedLogger.log(LogService.LEVEL_WARN, "No delegation user has been defined for the BES domain=" + besDomain);

      this.delegationServices.clear();
      this.kerberosReady = false;
      return;
    }

    // Initialization runs only on the first call that finds a delegation domain; later calls that
    // pick a different user do not re-run it until a call with no match has cleared kerberosReady.
    if (!this.kerberosReady) {
      // Points directory lookups at a domain controller for the delegation domain, then logs the
      // Kerberos user in against the configured LDAP server; lookupAccountName later runs its
      // searches as that login's subject.
      ADProperties.updateDomainController(this.delegationDomain);

      String server = RimPublicProperties.getInstance().getProperty("application.handler.ldap.dcserver");

      Kerb5UserLoginContext.getInstance().setCredentials(server, this.delegationDomain, this.delegationUser, this.delegationPassword);

      Kerb5UserLoginContext.getInstance().init();

      this.kerberosReady = true;
    }

    // Drop delegation users whose domain is no longer configured.
    Iterator iter0 = this.delegationServices.keySet().iterator();
    // Only GSS-enabled contexts are checked; a context whose domain has left the registry keeps
    // its map entry but has its credentials cleared.
    while (iter0.hasNext()) {
      String domainInTable = (String)iter0.next();

      VsjDomainService context = (VsjDomainService)this.delegationServices.get(domainInTable);

      if ((context == null) || (!context.isGssEnabled()))
      {
        continue;
      }

      boolean exists = false;

      Iterator iter1 = delegationUsers.keySet().iterator();
      while (iter1.hasNext()) {
        String entry = (String)iter1.next();
        String domain = decodeDelegationString(entry);
        // Registry keys are decoded again for each table entry, so this pass costs one decryption
        // per pair of table entry and registry key.
        if ((domain != null) && (domain.compareToIgnoreCase(domainInTable) == 0)) {
          exists = true;
          break;
        }
      }

      if (!exists)
        context.clearCredentials();
    }
  }

  public static String decodeDelegationString(String encrypted)
  {
    // Decrypts a registry value with the seed held in the delegation.seed property; the result is
    // null when either is missing or decryption fails.
    return decode(encrypted, RimPublicProperties.getInstance().getProperty("application.handler.delegation.seed"));
  }

  /**
   * Turns hex text into bytes and AES-decrypts them with a key made from the unshuffled pass key.
   * Returns null for null or empty input or key and, after logging, for any parse or cipher
   * failure, such as text that is not hexadecimal or a key that is not 16, 24 or 32 bytes long.
   */
  public static String decode(String encrypted, String passKey) { String decode = null;

    if ((encrypted == null) || (encrypted.isEmpty()) || (passKey == null) || (passKey.isEmpty()))
    {
      return null;
    }

    // getBytes uses the platform default charset to turn the unshuffled seed into key bytes.
    byte[] pkey = unshuffleSeed(passKey).getBytes();
    SecretKeySpec skSpec = new SecretKeySpec(pkey, "AES");

    // A leading "z" or "m" stands for a first byte of 0 or -1 lost in the hex form.
    Byte lead = null;

    String hexEncoded = encrypted;
    if (encrypted.startsWith("z")) {
      hexEncoded = encrypted.substring("z".length());
      lead = Byte.valueOf((byte) 0);
    } else if (encrypted.startsWith("m")) {
      hexEncoded = encrypted.substring("m".length());
      lead = Byte.valueOf((byte) -1);
    }
    try {
      // BigInteger reads the hex as a positive number, and toByteArray gives its minimal
      // two's-complement form, so leading zero bytes are dropped and a sign byte may be added.
      byte[] result = new BigInteger(hexEncoded, 16).toByteArray();

      if (lead != null) {
        result[0] = lead.byteValue();
      }

      Cipher cipher = Cipher.getInstance("AES");
      // Mode 2 is Cipher.DECRYPT_MODE; the bare AES transformation uses the provider's default
      // mode and padding.
      cipher.init(2, skSpec);

      byte[] original = cipher.doFinal(result);
      // The plaintext bytes become a String in the platform default charset.
      decode = new String(original);
    }
    catch (Exception e) {
      SharedLogger.log(LogService.LEVEL_WARN, "Could not decrypt del user; Exception=" + e.toString());
    }

    return decode; }

  // Shifts each character down by 128 plus its index, then reverses the string.
  private static String unshuffleSeed(String passkey)
  {
    String unshuffled = "";
    for (int i = 0; i < passkey.length(); i++) {
      // Example: a seed of characters with codes 193 and 195 gives 193 - 128 - 0 = 65 and 195 -
      // 128 - 1 = 66, that is AB, which the reversal turns into BA.
      int c = Integer.valueOf(passkey.charAt(i)).intValue() - 128 - i;
      unshuffled = unshuffled + (char)c;
    }

    String flipped = "";
    for (int i = unshuffled.length(); i > 0; i--) {
      flipped = flipped + unshuffled.charAt(i - 1);
    }

    return flipped;
  }

  /**
   * Resolves every reflective class, method and constructor handle in one pass and returns true
   * only if all were found; a missing class or method is logged and leaves the handles assigned so
   * far set and the rest null. Other errors, such as a class that fails to initialize, are not
   * caught here.
   */
  private boolean loadKerberosClasses()
  {
    boolean success = false;

    try
    {
      kerberosClass = Class.forName("com.dstc.security.kerberos.Kerberos");
      resolverClass = Class.forName("com.dstc.security.kerberos.dns.Resolver");
      defaultConfigClass = Class.forName("com.dstc.security.kerberos.DefaultConfig");
      ssoLoggerClass = Class.forName("com.wedgetail.idm.sso.util.CommonsSsoLogger");
      siteMapperClass = Class.forName("com.wedgetail.idm.sso.directory.ad.LdapPingSiteMapper");
      sitesConfigClass = Class.forName("com.dstc.security.kerberos.ActiveDirectorySitesConfig");
      principalNameClass = Class.forName("com.dstc.security.kerberos.PrincipalName");
      kerberosContextClass = Class.forName("com.dstc.security.kerberos.KerberosContext");
      utf8Class = Class.forName("com.dstc.security.util.Utf8");
      credentialFactoryClass = Class.forName("com.dstc.security.kerberos.gssapi.GSSCredentialFactory");
      spnegoClientClass = Class.forName("com.wedgetail.idm.spnego.client.SpnegoClientManager");
      spnegoContextClass = Class.forName("jcifs.smb.SpnegoContext");
      sessionKeyClass = Class.forName("com.dstc.security.kerberos.gssext.SessionKey");
      delegatorAuthenticatorClass = Class.forName("jcifs.smb.DelegatorKerb5Authenticator");
      jcifsHandlerClass = Class.forName("jcifs.smb.Handler");

      gssManagerMethod = kerberosClass.getMethod("getGSSManager", new Class[0]);
      defaultResolverMethod = resolverClass.getMethod("getDefaultResolver", new Class[0]);
      configInstanceMethod = defaultConfigClass.getMethod("getInstanceWithResolver", new Class[] { Resolver.class });

      kerberosInstanceMethod = kerberosClass.getMethod("getInstance", new Class[] { KerberosContext.class });

      charsToBytesMethod = utf8Class.getMethod("charsToBytes", new Class[] { char[].class });

      kerberosContextMethod = kerberosClass.getMethod("getContext", new Class[0]);

      clockSkewMethod = kerberosContextClass.getMethod("getAcceptableClockSkew", new Class[0]);

      createImmortalTgtMethod = credentialFactoryClass.getMethod("createImmortalTGT", new Class[] { Kerberos.class, Long.TYPE, byte[].class });

      createS4U2SelfMethod = credentialFactoryClass.getMethod("createS4U2Self", new Class[] { GSSCredential.class, String.class, String.class });

      isEstablishedMethod = spnegoContextClass.getMethod("isEstablished", new Class[0]);

      initSecContextMethod = spnegoContextClass.getMethod("initSecContext", new Class[] { byte[].class, Integer.TYPE, Integer.TYPE });

      getKeyValueMethod = sessionKeyClass.getMethod("getKeyValue", new Class[] { GSSContext.class });

      siteMapperCtor = siteMapperClass.getConstructor(new Class[] { Resolver.class, SsoLogger.class });

      principalNameCtor = principalNameClass.getConstructor(new Class[] { String.class });

      sitesConfigCtor = sitesConfigClass.getConstructor(new Class[] { Config.class, ConfigProperties.class, Resolver.class, ActiveDirectorySiteMapper.class });

      kerberosContextCtor = kerberosContextClass.getConstructor(new Class[] { String.class, PrincipalName.class, Config.class });

      spnegoClientCtor = spnegoClientClass.getConstructor(new Class[] { GSSManager.class });

      spnegoContextCtor = spnegoContextClass.getConstructor(new Class[] { GSSContext.class });

      delegatorAuthenticatorCtor = delegatorAuthenticatorClass.getConstructor(new Class[] { GSSCredential.class, Vector.class, byte[].class, spnegoContextClass });

      success = true;
    }
    catch (ClassNotFoundException cnfe) {
      SharedLogger.log(LogService.LEVEL_WARN, "Could not find class, e=" + cnfe.toString());
    }
    catch (NoSuchMethodException nsme) {
      SharedLogger.log(LogService.LEVEL_WARN, "Could not find method, e=" + nsme.toString());
    }

    return success;
  }

  /**
   * Builds a Kerberos instance for one client in one realm through the reflective handles: default
   * DNS resolver, a default config using it, a site mapper with a logger, a sites-aware config
   * wrapping the default one with null properties, the client principal name, and a context for
   * realm domain. Reflection failures propagate to updateDelegationUsers, which records the domain
   * without GSS state.
   */
  private Object createKerberos(String userName, String domain)
    throws IllegalAccessException, InstantiationException, InvocationTargetException
  {
    Resolver resolver = (Resolver)defaultResolverMethod.invoke(resolverClass, new Object[0]);

    Config config = (Config)configInstanceMethod.invoke(defaultConfigClass, new Object[] { resolver });

    CommonsSsoLogger ssoLogger = (CommonsSsoLogger)ssoLoggerClass.newInstance();

    ActiveDirectorySiteMapper siteMapper = (ActiveDirectorySiteMapper)siteMapperCtor.newInstance(new Object[] { resolver, ssoLogger });

    Config sitesConfig = (Config)sitesConfigCtor.newInstance(new Object[] { config, null, resolver, siteMapper });

    PrincipalName clientName = (PrincipalName)principalNameCtor.newInstance(new Object[] { userName });

    KerberosContext kerbContext = (KerberosContext)kerberosContextCtor.newInstance(new Object[] { domain, clientName, sitesConfig });

    return kerberosInstanceMethod.invoke(kerberosClass, new Object[] { kerbContext });
  }

  /**
   * Encodes the password as UTF-8 bytes, reads the acceptable clock skew from the instance's
   * context, and asks the credential factory for an immortal TGT with that skew.
   */
  private GSSCredential createCredential(Object kerberos, char[] password)
    throws IllegalAccessException, InvocationTargetException
  {
    byte[] passwordBytes = (byte[])charsToBytesMethod.invoke(utf8Class, new Object[] { password });

    KerberosContext kerbContext = (KerberosContext)kerberosContextMethod.invoke((Kerberos)kerberos, new Object[0]);

    // The skew comes back as an Integer and is widened to long to fit createImmortalTGT's long
    // parameter.
    long clockSkew = ((Integer)clockSkewMethod.invoke(kerbContext, new Object[0])).intValue();

    return (GSSCredential)createImmortalTgtMethod.invoke(credentialFactoryClass, new Object[] { (Kerberos)kerberos, Long.valueOf(clockSkew), passwordBytes });
  }

  /**
   * Produces the first Kerberos token for the HTTP service at the URL's host on behalf of the
   * device's user, or null. It needs kerberosReady, a directory login for the device, a
   * GSS-enabled delegation context for the URL's domain and a host name containing that domain;
   * S4U2Self impersonation turns the delegation credential into one for the user.
   */
  @Override
  public byte[] fetchRemoteBytes(String deviceUid, URL url)
  {
    if ((url == null) || (deviceUid == null))
    {
      SharedLogger.log(LogService.LEVEL_INFO, "Missing url or deviceId parameter");

      return null;
    }
    if (!this.kerberosReady) {
      SharedLogger.log(LogService.LEVEL_DEBUG, "Not attempting integrated authentication for HTTP because no Kerberos user");

      return null;
    }

    SharedLogger.log(LogService.LEVEL_DEBUG, "Attempting integrated authentication for HTTP on device ID=" + deviceUid + ", URL=" + url);

    byte[] serviceTicket = null;

    // The domain is the resolved host name minus its first label: host srv.a.b gives a.b, and a
    // host that yields no domain falls back to the delegation domain.
    String domainForUrl = getDomainFromUrl(url);
    if ((domainForUrl == null) || (domainForUrl.equals(""))) {
      domainForUrl = this.delegationDomain;
    }

    domainForUrl = domainForUrl.toUpperCase();

    String userName = lookupUserLogin(deviceUid, domainForUrl);
    if (userName == null) {
      SharedLogger.log(LogService.LEVEL_DEBUG, "Unable to determine user AD login name for impersonation");

      return null;
    }

    String user = "";
    String userDomain = "";

    String[] parts = userName.split("@");
    if ((parts != null) && (parts.length > 1)) {
      user = parts[0];
      userDomain = parts[1].toUpperCase();
    }

    VsjDomainService delegationUser = (VsjDomainService)this.delegationServices.get(domainForUrl);

    // An unknown domain gets a placeholder context built from the name alone, so it stays in
    // delegationServices from then on, including in resolveHostname's domain scan.
    if (delegationUser == null) {
      this.delegationServices.put(domainForUrl, new VsjDomainService(domainForUrl));

      SharedLogger.log(LogService.LEVEL_TRACE, "There is no delegation user for domain=" + domainForUrl);

      delegationUser = (VsjDomainService)this.delegationServices.get(domainForUrl);
    }

    if (!delegationUser.isGssEnabled()) {
      SharedLogger.log(LogService.LEVEL_DEBUG, "Delegation user is not available for domain=" + domainForUrl);

      return null;
    }

    GSSManager manager = delegationUser.getGssManager();
    GSSCredential cred = delegationUser.getGssCredential();

    GSSCredential credential;
    try
    {
      credential = (GSSCredential)createS4U2SelfMethod.invoke(credentialFactoryClass, new Object[] { cred, user, userDomain });
    } catch (Exception e) {
      SharedLogger.log(LogService.LEVEL_DEBUG, "Unable to impersonate user=" + user + " Exception=" + e.toString());

      return null;
    }
    try
    {
      manager = (GSSManager)spnegoClientCtor.newInstance(new Object[] { manager });

      String mech = "";

      String host = resolveHostname(url.getHost());
      String serviceName = "HTTP/" + host.toLowerCase();
      // The case-insensitive substring test lets host web.a.b pass for domain A.B, while a host
      // outside the domain is only logged and null is returned.
      if (host.toLowerCase().indexOf(domainForUrl.toLowerCase()) < 0) {
        SharedLogger.log(LogService.LEVEL_INFO, "Cannot do impersonation in a different domain, host=" + host + " domain=" + domainForUrl);
      }
      else {
        // The target is HTTP/ plus the lower-cased host, named as a Kerberos principal; a null
        // mechanism asks the SPNEGO manager for its default, and lifetime 0 is passed through.
        GSSContext context = manager.createContext(manager.createName(serviceName, com.dstc.security.kerberos.gssapi.GSSManager.KRB5_NT_PRINCIPAL_NAME), null, credential, 0);

        byte[] buf = new byte[0];
        try {
          // Only the initial token is produced, from empty input; the context is not driven
          // further, and a failure here leaves serviceTicket null.
          buf = context.initSecContext(buf, 0, 0);
          serviceTicket = buf;
        } catch (Exception e) {
          SharedLogger.log(LogService.LEVEL_DEBUG, "impersonation cannot be done on the host of this url, e=" + e.toString());
        }
      }
    } catch (Exception gsse) {
      SharedLogger.log(LogService.LEVEL_ALL, "GSSException=" + gsse.toString());
    }

    return serviceTicket;
  }

  /**
   * Builds a jCIFS authenticator for an SMB URL on behalf of the device's user: picks the
   * delegation context for the URL's domain, impersonates the user with S4U2Self, creates a cifs
   * host-based context and drives a SPNEGO exchange to completion. Returns the authenticator
   * object, or null after any failed step.
   */
  @Override
  public Object lookupAttribute(String deviceUid, String attr)
  {
    if ((attr == null) || (deviceUid == null))
    {
      SharedLogger.log(LogService.LEVEL_INFO, "Missing url or deviceId parameter");

      return null;
    }
    if (!this.kerberosReady) {
      SharedLogger.log(LogService.LEVEL_DEBUG, "Not attempting integrated authentication for FILE because no Kerberos user");

      return null;
    }

    SharedLogger.log(LogService.LEVEL_DEBUG, "Attempting integrated authentication for file on device ID=" + deviceUid + ", URL=" + attr);

    // An unparsable URL or a host without a dot falls back to the delegation domain; unlike
    // fetchRemoteBytes, an empty domain string is kept.
    String domainForUrl = getDomainFromString(attr);
    if (domainForUrl == null) {
      domainForUrl = this.delegationDomain;
      SharedLogger.log(LogService.LEVEL_DEBUG, "URL has no domain, device ID=" + deviceUid + ", URL=" + attr + " try using host domain=" + domainForUrl);
    }

    domainForUrl = domainForUrl.toUpperCase();

    VsjDomainService delegationUser = (VsjDomainService)this.delegationServices.get(domainForUrl);

    if (delegationUser == null) {
      this.delegationServices.put(domainForUrl, new VsjDomainService(domainForUrl));

      SharedLogger.log(LogService.LEVEL_TRACE, "There is no delegation user for domain=" + domainForUrl);

      delegationUser = (VsjDomainService)this.delegationServices.get(domainForUrl);
    }

    if (!delegationUser.isGssEnabled()) {
      SharedLogger.log(LogService.LEVEL_DEBUG, "Delegation user is not available for domain=" + domainForUrl);

      return null;
    }

    // Unlike fetchRemoteBytes, the delegation context is checked before the login lookup, so a
    // domain without delegation never triggers an LDAP search.
    GSSManager manager = delegationUser.getGssManager();
    GSSCredential cred = delegationUser.getGssCredential();

    String userName = lookupUserLogin(deviceUid, domainForUrl);
    if (userName == null) {
      SharedLogger.log(LogService.LEVEL_DEBUG, "Unable to determine user AD login name for impersonation");

      return null;
    }

    String user = "";
    String userDomain = "";

    String[] parts = userName.split("@");
    if ((parts != null) && (parts.length > 1)) {
      user = parts[0];
      userDomain = parts[1].toUpperCase();
    }

    GSSCredential credential = null;
    GSSContext context = null;
    try
    {
      credential = (GSSCredential)createS4U2SelfMethod.invoke(credentialFactoryClass, new Object[] { cred, user, userDomain });
      context = createCifsContext(attr, credential, manager);
      if (context == null) {
        SharedLogger.log(LogService.LEVEL_DEBUG, "Failed to get the GSS context; domain=" + domainForUrl);

        return null;
      }
    }
    catch (Exception e) {
      SharedLogger.log(LogService.LEVEL_DEBUG, "Failed to get the GSS context; Exception=" + e.toString());

      return null;
    }

    try
    {
      Object spnegoContext = spnegoContextCtor.newInstance(new Object[] { context });

      byte[] buf = new byte[0];
      byte[] interim = (byte[])null;
      Vector sessionKeys = new Vector();
      // Each output token is fed back as the next input until the context reports established, and
      // after every round the session key value read from the underlying GSS context is collected;
      // two rounds leave two keys in the vector and buf holding the last token.
      while (!((Boolean)isEstablishedMethod.invoke(spnegoContext, new Object[0])).booleanValue()) {
        interim = (byte[])initSecContextMethod.invoke(spnegoContext, new Object[] { buf, new Integer(0), new Integer(buf.length) });

        buf = interim;
        sessionKeys.add((byte[])getKeyValueMethod.invoke(sessionKeyClass, new Object[] { context }));
      }

      // The authenticator receives the impersonated credential, the collected keys, the final
      // token and the SPNEGO context, in the constructor's parameter order.
      return delegatorAuthenticatorCtor.newInstance(new Object[] { credential, sessionKeys, buf, spnegoContext });
    }
    catch (Exception e) {
      SharedLogger.log(LogService.LEVEL_DEBUG, "Failed to get the GSS context; Exception=" + e.toString());
    }
    return null;
  }

  /**
   * Parses the SMB URL with a jCIFS handler only to get its host, then creates a context for the
   * host-based service cifs@host with mutual authentication, delegation, confidentiality and
   * integrity all turned off. A parse or handler failure returns null; GSS errors propagate to
   * lookupAttribute.
   */
  private GSSContext createCifsContext(String attr, GSSCredential credential, GSSManager manager)
    throws GSSException
  {
    GSSContext context = null;
    String host = "";
    try
    {
      URLStreamHandler handler = (URLStreamHandler)jcifsHandlerClass.newInstance();

      URL url = new URL(null, attr, handler);
      host = url.getHost();
    } catch (MalformedURLException e) {
      SharedLogger.log(LogService.LEVEL_DEBUG, "Malformed URL Exception; Exception=" + e.toString());

      return null;
    } catch (Exception e) {
      SharedLogger.log(LogService.LEVEL_DEBUG, "Failed to get jcifs handler; Exception=" + e.toString());

      return null;
    }

    String serviceName = "cifs@" + host;

    GSSName targetName = manager.createName(serviceName, GSSName.NT_HOSTBASED_SERVICE);

    context = manager.createContext(targetName, null, credential, 0);
    context.requestMutualAuth(false);
    context.requestCredDeleg(false);
    context.requestConf(false);
    context.requestInteg(false);

    return context;
  }

  /**
   * Finds the directory login to impersonate for a device, in this order: a name cached on the
   * device mapping, a GUID search when the mail store type is not the exchangeType value, a
   * mailbox DN search, and finally the device's email address. Names found by search are stored
   * back on the mapping so later calls take the first branch.
   */
  private String lookupUserLogin(String deviceUid, String domainForUrl)
  {
    String userName = null;
    if (deviceUid == null) {
      SharedLogger.log(LogService.LEVEL_ALL, "Missing deviceId parameter");
      return null;
    }

    if (domainForUrl == null) {
      SharedLogger.log(LogService.LEVEL_ALL, "Missing URL domain parameter");
      return null;
    }

    String email = null;
    String guid = null;
    String mailboxDN = null;
    String adUserName = null;
    String accountName = "";

    DeviceMappings deviceMapper = DeviceMappings.getInstance();

    boolean updateAD = false;
    email = deviceMapper.lookupEmail(deviceUid, updateAD);

    mailboxDN = deviceMapper.lookupMailboxDN(deviceUid, updateAD);

    guid = deviceMapper.lookupGuid(deviceUid, updateAD);

    adUserName = deviceMapper.lookupADUserName(deviceUid, updateAD);

    String mailStoreType = RimPublicProperties.getInstance().getProperty("application.handler.bes.mailstoretype");

    String emailDomain = "";
    if (email != null) {
      String[] emailSplit = email.split("@");
      if (emailSplit.length > 1) {
        emailDomain = emailSplit[1];
      }
    }

    if ((adUserName != null) && (!adUserName.equals(""))) {
      userName = adUserName;

      SharedLogger.log(LogService.LEVEL_TRACE, "AD user name from a previous lookup is=" + userName);
    }
    else if ((guid != null) && (!guid.equals("")) && (mailStoreType.compareToIgnoreCase("Exchange") != 0))
    {
      // GUID searches apply only when the mail store type differs from the exchangeType value,
      // ignoring case; a null or empty result ends the lookup with null.
      SharedLogger.log(LogService.LEVEL_TRACE, "lookup by GUID=" + guid);

      userName = lookupAccountName(null, guid, emailDomain, domainForUrl);
      if ((userName == null) || (userName.equals(""))) {
        SharedLogger.log(LogService.LEVEL_INFO, "lookup by GUID failed");

        return null;
      }

      deviceMapper.setADUserName(deviceUid, userName, updateAD);
    } else if ((mailboxDN != null) && (!mailboxDN.equals("")))
    {
      SharedLogger.log(LogService.LEVEL_TRACE, "lookup by mailboxDN=" + mailboxDN);

      userName = lookupAccountName(mailboxDN, null, emailDomain, domainForUrl);
      if (userName == null) {
        SharedLogger.log(LogService.LEVEL_INFO, "client account is null");

        return null;
      }

      // An empty name from a mailbox DN search is not cached and is returned as is, since only
      // null is rejected below.
      if (!userName.equals(""))
      {
        deviceMapper.setADUserName(deviceUid, userName, updateAD);
      }
    }
    else {
      SharedLogger.log(LogService.LEVEL_TRACE, "try looking by email address=" + email);

      // With no cached name, GUID or mailbox DN, the email address itself becomes the login, which
      // the callers split into user and upper-case realm at the @.
      userName = email;
    }

    if (userName == null) {
      SharedLogger.log(LogService.LEVEL_INFO, "client account is null");

      return null;
    }

    return userName;
  }

  /**
   * Resolves the URL's host to a name and returns everything after its first dot; null when the
   * name has no dot or starts with one. Example: host srv resolving to srv.a.b gives a.b.
   */
  private String getDomainFromUrl(URL url) {
    String domain = null;

    if (url == null) {
      SharedLogger.log(LogService.LEVEL_ALL, "Missing url parameter");
      return null;
    }

    String hostAddr = resolveHostname(url.getHost());

    if ((hostAddr != null) && (hostAddr.indexOf('.') > 0)) {
      domain = hostAddr.substring(hostAddr.indexOf('.') + 1);
    }

    return domain;
  }

  /**
   * Parses the text with the jCIFS URL handler, so SMB URLs are accepted, then reuses
   * getDomainFromUrl; a parse or handler failure gives null.
   */
  private String getDomainFromString(String stringUrl)
  {
    URL url = null;

    if (stringUrl == null) {
      SharedLogger.log(LogService.LEVEL_ALL, "Missing url parameter");
      return null;
    }
    try
    {
      URLStreamHandler handler = (URLStreamHandler)jcifsHandlerClass.newInstance();

      url = new URL(null, stringUrl, handler);
    } catch (MalformedURLException e) {
      SharedLogger.log(LogService.LEVEL_DEBUG, "Malformed URL Exception; url=" + stringUrl + " Exception=" + e.toString());

      return null;
    } catch (Exception e) {
      SharedLogger.log(LogService.LEVEL_DEBUG, "Failed to get jcifs handler; Exception=" + e.toString());

      return null;
    }

    return getDomainFromUrl(url);
  }

  /**
   * Searches the directory for one user by mailbox DN or GUID and returns a login of the form
   * account@domain, or null. The search runs as the Kerberos login subject and is tried at most
   * twice: an authorization failure re-initializes the login and retries, while a NamingException,
   * a found user or an empty result returns at once.
   */
  private String lookupAccountName(String mailboxDN, String guid, String emailDomain, String domainForUrl)
  {
    String clientAccountName = null;
    String dcServer = RimPublicProperties.getInstance().getProperty("application.handler.ldap.dcserver");

    String dcPort = RimPublicProperties.getInstance().getProperty("application.handler.ldap.dcport", "389");

    String mailStoreType = RimPublicProperties.getInstance().getProperty("application.handler.bes.mailstoretype");

    String base = "";

    // The search base comes from the delegation domain: A.B.C gives DC=A,DC=B,DC=C.
    String[] dotSplit = this.delegationDomain.split("\\.");
    if (dotSplit != null) {
      boolean first = true;

      for (int i = 0; i < dotSplit.length; i++) {
        if (!first) {
          base = base + ",";
        }
        first = false;

        base = base + "DC=" + dotSplit[i];
      }
    }
    // The search engine is reconfigured only when server, port or base changed, and the three
    // fields then record the new settings for the next comparison.
    if ((this.ldapServer == null) || (!this.ldapServer.equals(dcServer)) || (this.ldapPort == null) || (!this.ldapPort.equals(dcPort)) || (this.ldapBase == null) || (!this.ldapBase.equals(base)))
    {
      String[] returnAttrs = { "sAMAccountName", "distinguishedName", "msExchMasterAccountSid" };

      String url = "ldap://" + dcServer + ":" + dcPort;

      LDAPSearchEngine.getInstance().configure(url, returnAttrs, "msExchMasterAccountSid", base, 2);

      this.ldapServer = dcServer;
      this.ldapPort = dcPort;
      this.ldapBase = base;
    }

    String filter = "";
    // A mailbox DN search is used only when the store type matches the exchangeType value; the DN
    // is escaped so characters like parentheses cannot change the filter's structure.
    if ((mailboxDN != null) && (mailStoreType.compareToIgnoreCase("Exchange") == 0))
    {
      filter = "(&(objectclass=user)(legacyExchangeDN=" + escapeLdapFilterValue(mailboxDN) + "))";
    } else {
      if (guid == null) {
        SharedLogger.log(LogService.LEVEL_DEBUG, "Must have a mailboxDN for exchange or else a GUID");

        return clientAccountName;
      }

      // Escape the GUID byte by byte for the LDAP filter.
      String newGuid = "";
      String temp = guid.trim();
      int spaceAt = temp.indexOf(" ");
      // Two input forms give the same output: 0a1b gets a backslash before every second character,
      // and 0a 1b gets one at the start and one per space; both become \0a\1b.
      if (spaceAt < 0) {
        for (int i = 0; i < temp.length(); i++) {
          if (i % 2 == 0) newGuid = newGuid + "\\";
          if (temp.charAt(i) != ' ') newGuid = newGuid + temp.charAt(i);
        }

      }
      else {
        newGuid = "\\";
        for (int i = 0; i < temp.length(); i++) {
          if (temp.charAt(i) == ' ') newGuid = newGuid + "\\";
          if (temp.charAt(i) != ' ') newGuid = newGuid + temp.charAt(i);
        }

      }

      filter = "(&(objectclass=user)(objectGUID=" + newGuid + "))";
    }

    boolean ADRetry = false;
    for (int i = 1; i <= 2; i++) {
      try {
        // LDAPSearch runs inside Subject.doAs so the directory bind uses the Kerberos login's
        // credentials; only the first result is read.
        ArrayList results = (ArrayList)Subject.doAs(Kerb5UserLoginContext.getInstance().getSubject(), new LDAPSearch(filter));

        if ((results != null) && (results.size() > 0)) {
          SearchResult result = (SearchResult)results.get(0);

          // A null first result is treated like an authorization failure: the login is
          // re-initialized and the loop goes on to its second attempt.
          if (result == null) {
            SharedLogger.log(LogService.LEVEL_DEBUG, "User not authorized to perform the LDAP Search, trying again");

            ADRetry = true;
            Kerb5UserLoginContext.getInstance().init();
            continue;
          }

          Attributes attributes = result.getAttributes();

          Attribute attSamAccountName = attributes.get("sAMAccountName");

          Attribute attDistinguishedName = attributes.get("distinguishedName");
          if ((attSamAccountName != null) && (attDistinguishedName != null))
          {
            clientAccountName = (String)attSamAccountName.get();

            String distinguishedName = (String)attDistinguishedName.get();

            String dnDomain = "";
            String[] dnSplit = distinguishedName.split(",");
            for (int j = 0; j < dnSplit.length; j++) {
              String[] tempSplit = dnSplit[j].split("=");
              if ((tempSplit.length >= 2) && (tempSplit[0].compareToIgnoreCase("DC") == 0))
              {
                if (!dnDomain.equals("")) dnDomain = dnDomain + ".";
                dnDomain = dnDomain + tempSplit[1];
              }
            }
            clientAccountName = clientAccountName + "@" + dnDomain;
          }

          Attribute attMasterSID = attributes.get("msExchMasterAccountSid");
          if (attMasterSID != null) {
            byte[] sidBinary = (byte[])attMasterSID.get();

            SharedLogger.log(LogService.LEVEL_ALL, "master SID bytes=" + sidBinary.toString());

            String returnValue = ADProperties.resolveUserName(sidToString(sidBinary));

            SharedLogger.log(LogService.LEVEL_ALL, "dc info=" + returnValue);

            if ((returnValue != null) && (!returnValue.equals("")))
            {
              clientAccountName = returnValue;
              int atLoc = clientAccountName.indexOf("@");
              if (atLoc > 0) clientAccountName = clientAccountName.substring(0, atLoc);
              clientAccountName = clientAccountName + "@" + emailDomain;
            }

          }
          else {
            SharedLogger.log(LogService.LEVEL_ALL, "attMasterSID bytes is null"); }
        }
      } catch (SecurityException se) {
        SharedLogger.log(LogService.LEVEL_DEBUG, "User not authorized to perform the LDAP Search, trying again; e=" + se.toString());

        ADRetry = true;
        Kerb5UserLoginContext.getInstance().init();
      } catch (NamingException ne) {
        SharedLogger.log(LogService.LEVEL_INFO, "NamingException, e=" + ne.toString());
      }

      // Without a retry flag the first attempt's result, possibly null, is returned at once; after
      // two attempts the last value is returned.
      if (!ADRetry) {
        return clientAccountName;
      }
      ADRetry = false;
    }

    return clientAccountName;
  }

  // Escapes the characters that have a special meaning in an LDAP filter value.
  private static String escapeLdapFilterValue(String value)
  {
    // Example: a(b)* becomes a\28b\29\2a; each input character is handled once, so the backslashes
    // added here are never escaped again.
    StringBuilder escaped = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
      case '\\': escaped.append("\\5c"); break;
      case '*': escaped.append("\\2a"); break;
      case '(': escaped.append("\\28"); break;
      case ')': escaped.append("\\29"); break;
      case '\0': escaped.append("\\00"); break;
      default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  // Formats a binary SID as text of the form S-n-n-...
  private static final String sidToString(byte[] sidBinary)
  {
    if (sidBinary == null) return null;

    String sid = "S";

    // The revision comes from byte 0 and is printed first after the S.
    long idAuth = sidBinary[0];
    sid = sid + "-" + Long.toString(idAuth);

    // The authority value starts from byte 4 and then shifts in bytes 4 through 7.
    long temp = sidBinary[4];
    for (int i = 0; i < 4; i++) temp = (temp << 8) + (sidBinary[(4 + i)] & 0xFF);

    sid = sid + "-" + Long.toString(temp);

    // The sub-authority count is read from bytes 1 and 2, with byte 2 as the high byte; a shorter
    // array than the count implies throws ArrayIndexOutOfBoundsException.
    long count = ((long) sidBinary[2] << 8) + (sidBinary[1] & 0xFF);

    // Each sub-authority is four bytes read little-endian from offset 8 + 4i: bytes 0x15, 0x00,
    // 0x00, 0x00 at offsets 8 to 11 give 21.
    for (int i = 0; i < count; i++) {
      temp = sidBinary[(11 + 4 * i)] & 0xFF;
      for (int j = 1; j < 4; j++) {
        temp = (temp << 8) + (sidBinary[(11 - j + 4 * i)] & 0xFF);
      }
      sid = sid + "-" + Long.toString(temp);
    }

    return sid;
  }

  /**
   * Decides whether RSA authentication applies to a URL. The mobile portal path and the bsm
   * service always pass; otherwise the SecurID.AuthenticationSupport property picks the mode: 0
   * denies, 1 allows every URL, 2 asks RSAAuthenticationParams about this user and URL, and 3
   * checks the user's RSA rules when request authorization is on. Any other mode value gives
   * false.
   */
  @Override
  public boolean checkUrlAccess(String name, String service, String url)
    throws ServiceException2
  {
    if ((mobileUrlPattern.matcher(url).matches()) || ("bsm".equals(service)))
    {
      return true;
    }

    int authMode = RimPublicProperties.getInstance().getIntProperty("SecurID.AuthenticationSupport", 0);

    if (authMode == 0) return false;

    boolean allowed = false;

    JoinSelectResult[] rules = null;
    switch (authMode)
    {
    case 1:
      allowed = true;
      break;
    case 2:
      allowed = RSAAuthenticationParams.appliesToUser(name, url);

      break;
    case 3:
      if (!this.requestAuthEnabled) return false;
      try {
        rules = getRsaRules(name, service, authMode);
      }
      catch (Throwable t) {
        throw new ServiceException2(t.getMessage());
      }
      // No qualifying RSA rules, signalled by null from getRsaRules, leaves allowed false.
      if (rules != null) allowed = checkRsaRules(name, service, url, rules);

      break;
    }

    return allowed; } 
  /**
   * Collects the user's rules whose service is a prefix of the requested service (case-sensitive,
   * so httpnio matches a rule for http) and whose status is 2 or 3, keeping their order. Returns
   * null rather than an empty array when none qualify, and also when service is null.
   */
  private JoinSelectResult[] getRsaRules(String name, String service, int authMode) throws ServiceException2 { List found = null;
    try
    {
      List mappings = DeviceMappings.getInstance().getUserList(name);

      found = new ArrayList();
      ListIterator iter = mappings.listIterator();
      while (iter.hasNext()) {
        JoinSelectResult result = (JoinSelectResult)iter.next();

        if ((service != null) && (service.startsWith(result.getService())) && (authMode == 3))
        {
          int status = result.getStatus();

          if ((status != 2) && (status != 3))
            continue;
          found.add(result);
        }
      }
    }
    catch (Throwable t) {
      throw new ServiceException2(t.getMessage());
    }

    if (found.isEmpty())
      return null;
    return (JoinSelectResult[])found.toArray(new JoinSelectResult[0]);
  }

  @Override
  public RSAAuthenticationParams getRsaParams()
  {
    return this.rsaParams;
  }

  @Override
  protected void doStop()
  {
    // Stops the RSA parameters' delete thread; does nothing if onConfigure never ran.
    if (this.rsaParams != null) this.rsaParams.stopDeleteThread();
  }

  /**
   * Turns a host string into the name used for service principals. Dotted names are returned
   * unchanged; IP addresses and bare names are resolved by reverse lookup, keeping any :port or
   * /path suffix that was cut off. A reverse name without a domain is then qualified with the
   * first delegation domain, in iteration order, whose host.domain resolves to the same address,
   * and that pairing is cached. Any exception returns the input unchanged.
   */
  private String resolveHostname(String host) {
    try {
      String hostName = null;
      String hostAddr = host;
      // The port or path is cut only to test and resolve the address; portAt remembers where, so
      // the suffix can be put back. srv:8080 is tested as srv.
      int portAt = hostAddr.indexOf(':');
      if (portAt != -1) {
        hostAddr = hostAddr.substring(0, portAt);
      } else {
        portAt = hostAddr.indexOf('/');
        if (portAt != -1) {
          hostAddr = hostAddr.substring(0, portAt);
        }

      }

      boolean isIP = this.ipAddressPattern.matcher(hostAddr).matches();

      boolean noDomain = false;
      if (!isIP)
      {
        noDomain = hostAddr.indexOf('.') == -1;
      }

      if ((isIP) || (noDomain))
      {
        if (!isIP)
        {
          // A bare name is resolved forward to its address first, so both cases end in a reverse
          // lookup from an address.
          hostAddr = InetAddress.getByName(hostAddr).getHostAddress();
        }

        InetAddress addr = InetAddress.getByName(hostAddr);

        // With a suffix the reverse name is returned at once with the suffix added, skipping the
        // domain qualification below.
        if (portAt != -1) {
          return addr.getHostName() + host.substring(portAt);
        }

        hostName = addr.getHostName();
      }
      else {
        return host;
      }

      // A bare host name is qualified with the domain of a delegation user that resolves to the same address.
      if ((hostName != null) && (hostName.indexOf('.') <= 0)) {
        String cachedName = null;
        synchronized (this.hostDomainCache) {
          cachedName = (String)this.hostDomainCache.get(hostName);
        }
        if (cachedName == null) {
          SharedLogger.log(LogService.LEVEL_DEBUG, "Try to map server to a delegation user's domain, server=" + host);

          Iterator iter0 = this.delegationServices.keySet().iterator();
          while (iter0.hasNext()) {
            String domainInTable = (String)iter0.next();

            String serverWithUserDomain = host + "." + domainInTable;

            String serverWithoutPort = serverWithUserDomain;
            portAt = serverWithoutPort.indexOf(':');
            if (portAt != -1)
              serverWithoutPort = serverWithoutPort.substring(0, portAt);
            else {
              portAt = serverWithoutPort.indexOf('/');
              if (portAt != -1) {
                serverWithoutPort = serverWithoutPort.substring(0, portAt);
              }

            }

            InetAddress toCompare = null;
            try {
              toCompare = InetAddress.getByName(serverWithoutPort);
            } catch (Exception x) {
              continue;
            }
            String compareIP = toCompare.getHostAddress();
            if (compareIP.equals(hostAddr)) {
              synchronized (this.hostDomainCache) {
                // Cached under the reverse-looked-up name, so later calls for the same bare name
                // skip the DNS probes; entries stay until updateDelegationUsers clears the map
                // with delegation turned off.
                this.hostDomainCache.put(hostName, serverWithUserDomain);
              }
              hostName = serverWithUserDomain;
              SharedLogger.log(LogService.LEVEL_DEBUG, "Successfully mapped server=" + host + " to FQDN=" + hostName);

              break;
            }

          }

        }
        else
        {
          hostName = cachedName;
        }
      }
      return hostName; } catch (Exception e) {
    }
    return host;
  }
}
