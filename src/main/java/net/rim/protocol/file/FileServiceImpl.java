/*
 * Routes file paths to network providers, hands out sessions backed by a shared connection cache,
 * and answers per-path access checks. onPropertiesUpdated builds the provider table, the default
 * mapping and the cache; refreshAuthorization then decides whether ACLs are on and which
 * authorization service to ask. doStart runs them in that order, so every lookup runs after both.
 * Public methods take the inherited read lock, while refreshing authorization takes the write
 * lock, so lookups never see a half-updated authorization state.
 */
package net.rim.protocol.file;

import java.lang.reflect.Method;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.file.access.AuthContext;
import net.rim.protocol.file.auth.Credentials2;
import net.rim.protocol.file.provider.FileProvider;
import net.rim.protocol.file.provider.device.DevicePrincipal;
import net.rim.protocol.file.provider.sftp.SftpProviderLoader;
import net.rim.protocol.file.provider.windows.WinProvider;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.AbstractService;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.admin.PropertyReader;
import net.rim.shared.service.admin.ProtocolType;
import net.rim.shared.service.authorization.AuthorizationService;

class FileServiceImpl extends AbstractService implements FileService {

    /**
     * authServiceType
     */
    private static final String FILE_TYPE = "file";

    /**
     * ACL Enabled flag
     */
    private static volatile boolean aclEnabled = false;

    /**
     * Default number of connections per user
     */
    private static final int DEFAULT_MAX_CONN_PER_PRINCIPAL = 2;

    /**
     * Default connection expiration time (ms)
     */
    private static final int DEFAULT_CONN_EXPIRE_MS = 300000;

    /**
     * Default provider type
     */
    private static final String DEFAULT_PROVIDER_TYPE = "0";

    /**
     * Network providers keyed by type
     */
    private final Map providers = new HashMap();

    /**
     * Default provider mapping
     */
    private ProviderMapping defaultMapping;

    /**
     * Authorization service
     */
    private AuthorizationService authorizationService;

    /**
     * Network connection cache
     */
    private NetworkConnectionCache connectionCache;

    /**
     * Copy of public properties
     */
    private RimPublicProperties publicProperties;

    /**
     * @see net.rim.protocol.file.FileService#toPath(java.lang.String)
     */
    @Override
    public NetworkPath toPath( String absolutePath ) {
        // The read lock lets lookups run side by side while keeping out a concurrent authorization
        // refresh under the write lock.
        Lock lock = getLock().readLock();
        lock.lock();
        try {
            // Throws IllegalStateException once the service is stopped, before the mapping or
            // cache can be used.
            ensureStarted();
            ProviderMapping mapping = resolveMapping( absolutePath );
            NetworkPath path = mapping.getProvider().resolvePath( absolutePath, false );
            return path;
        } finally {
            lock.unlock();
        }
    }

    /**
     * @see net.rim.protocol.file.FileService#createSession(net.rim.protocol.file.access.AuthContext)
     */
    @Override
    public NetworkSession createSession( AuthContext listener ) {
        Lock lock = getLock().readLock();
        lock.lock();
        try {
            ensureStarted();
            // Each session gets the service-wide connection cache and this service, so sessions of
            // one principal can reuse the same cached connections.
            return new NetworkSession( listener, connectionCache, this );
        } finally {
            lock.unlock();
        }
    }

    /**
     * @see net.rim.protocol.file.FileService#destroyAuthContext(java.security.Principal)
     */
    @Override
    public void destroyAuthContext( Principal principal ) {
        Lock lock = getLock().readLock();
        lock.lock();
        try {
            // Skips the started check, so it still clears connections held by the last cache after
            // a stop.
            connectionCache.destroy( principal );
        } finally {
            lock.unlock();
        }
    }

    /**
     * @see net.rim.protocol.file.FileService#destroyAuthContext()
     */
    @Override
    public void destroyAuthContext() {
        Lock lock = getLock().readLock();
        lock.lock();
        try {
            connectionCache.destroyAll();
        } finally {
            lock.unlock();
        }
    }

    
    /**
     * @see net.rim.protocol.file.FileService#isAuthorized(java.security.Principal,
     *      net.rim.protocol.file.NetworkPath)
     */
    @Override
    public boolean isAuthorized( Principal principal, NetworkPath path ) {
        // do not authorize local paths
        if( path.isLocal() ) {
            // Local paths are always refused, before ACL state is even consulted.
            return false;
        }
        // check whether service has ACLs enabled
        if( !aclEnabled ) {
            // Refreshing writes the flag and the service field, so it needs the exclusive lock; it
            // is released before the read lock is taken below.
            Lock lock = getLock().writeLock();
            lock.lock();
            try {
                refreshAuthorization();
            } finally {
                lock.unlock();
            }
        }
        Lock lock = getLock().readLock();
        lock.lock();
        try {
            boolean flag = true;
            // authorization is not enabled
            if( !aclEnabled ) {
                flag = false;
            }
            // authorization service not available
            else if( authorizationService == null && aclEnabled) {
                flag = true;
            }
            // request access to the resource
            else {
                try {
                    // retrieve device principal name
                    String username;
                    // A device principal is looked up in the device mappings and replaced by its
                    // mapped email when one exists; other principals use their own name.
                    if( principal instanceof DevicePrincipal ) {
                        username = ( ( DevicePrincipal ) principal ).getName();
                        String email = DeviceMappings.getInstance().getEmail2( username );
                        if( email != null ) {
                            username = email;
                        }
                    } else {
                        username = principal.getName();
                    }
                    // initiate authorization request
                    flag = authorizationService.loginWithPassword( username, FILE_TYPE, path.getAbsolutePath() );
                } catch( ServiceException2 e ) {
                    if( SharedLogger.isEnabled( LogService.LEVEL_DEBUG ) ) {
                        SharedLogger.log( LogService.LEVEL_DEBUG, "Encountered authorization error" ); //$NON-NLS-1$
                        SharedLogger.log( LogService.LEVEL_DEBUG, e );
                    }
                    flag = false;
                }
            }
            return flag;
        } finally {
            lock.unlock();
        }

    }


    /**
     * @see net.rim.protocol.file.FileService#isIntAuthorized(java.security.Principal,
     *      net.rim.protocol.file.NetworkPath)
     */
    @Override
    public boolean isIntAuthorized( Principal principal, NetworkPath path ) {
        // do not authorize local paths
        if( path.isLocal() ) {
            return false;
        }
        // check whether service has ACLs enabled
        if( !aclEnabled ) {
            // Same flow as isAuthorized; only the final call differs, using checkPermission
            // instead of loginWithPassword.
            Lock lock = getLock().writeLock();
            lock.lock();
            try {
                refreshAuthorization();
            } finally {
                lock.unlock();
            }
        }
        Lock lock = getLock().readLock();
        lock.lock();
        try {
            boolean flag = true;
            // authorization is not enabled
            if( !aclEnabled ) {
                flag = false;
            }
            // authorization service not available
            else if( authorizationService == null && aclEnabled) {
                flag = true;
            }
            // request access to the resource
            else {
                try {
                    // retrieve device principal name
                    String username;
                    if( principal instanceof DevicePrincipal ) {
                        username = ( ( DevicePrincipal ) principal ).getName();
                        String email = DeviceMappings.getInstance().getEmail2( username );
                        if( email != null ) {
                            username = email;
                        }
                    } else {
                        username = principal.getName();
                    }
                    // initiate authorization request
                    flag = authorizationService.checkPermission( username, FILE_TYPE, path.getAbsolutePath() );
                } catch( ServiceException2 e ) {
                    if( SharedLogger.isEnabled( LogService.LEVEL_DEBUG ) ) {
                        SharedLogger.log( LogService.LEVEL_DEBUG, "Encountered authorization error" ); //$NON-NLS-1$
                        SharedLogger.log( LogService.LEVEL_DEBUG, e );
                    }
                    flag = false;
                }
            }
            return flag;
        } finally {
            lock.unlock();
        }

    }
    
    /**
     * @see net.rim.shared.service.AbstractService#onConfigure()
     */
    @Override
    protected void onConfigure() {}

    /**
     * @see net.rim.shared.service.AbstractService#doStart()
     */
    @Override
    protected void doStart() {
        // initialize providers and cache here
        onPropertiesUpdated();
        // initialize authorization service
        refreshAuthorization();
    }

    /**
     * @see net.rim.shared.service.AbstractService#doStop()
     */
    @Override
    protected void doStop() {
        // destroy all cached connections
        if( connectionCache != null ) {
            connectionCache.destroyAll();
        }
    }

    /**
     * @see net.rim.shared.service.AbstractService#onPropertiesUpdated()
     */
    @Override
    protected void onPropertiesUpdated() {
        // Properties are re-read on every update, and resolveMapping and registerProvider both use
        // this reference.
        publicProperties = RimPublicProperties.getInstance();

        // register providers
        registerProvider( "0", WinProvider.newInstance() );
        registerProvider( "1", SftpProviderLoader.createProvider() );
        // initialize default network provider
        String defaultType = publicProperties.getProperty( "application.handler.file.provider.type.default",
                DEFAULT_PROVIDER_TYPE );
        // find default provider mapping
        FileProvider provider = ( FileProvider ) providers.get( defaultType );
        // Example: a default type of "7" with no provider registered logs a warning and falls back
        // to type "0".
        if( provider == null ) {
            if( SharedLogger.isEnabled( LogService.LEVEL_WARN ) ) {
                SharedLogger.log( LogService.LEVEL_WARN, "Provider for default network type " + defaultType
                        + " not found. " + "Defaulting to " + DEFAULT_PROVIDER_TYPE );
            }
            defaultType = DEFAULT_PROVIDER_TYPE;
            provider = ( FileProvider ) providers.get( defaultType );
        }
        // check provider was found
        if( provider == null ) {
            // Only reached when type "0" itself is not registered, so the service cannot map any
            // path.
            throw new IllegalStateException( "Failed to find default network provider" );
        }
        if( SharedLogger.isEnabled( LogService.LEVEL_INFO ) ) {
            SharedLogger.log( LogService.LEVEL_INFO, "Default network provider : " + provider.getShortName() );
        }
        // This single mapping object is returned for every path that has no usable provider type
        // of its own and carries no credentials.
        defaultMapping = new ProviderMapping( provider );

        // initialize max connections to cache per user
        int maxConnPerPrincipal = publicProperties.getIntProperty( "application.handler.file.session.maxConn",
                DEFAULT_MAX_CONN_PER_PRINCIPAL );
        // initialize how long an idle connection can stay in cache
        int ttl = publicProperties.getIntProperty( "application.handler.file.session.expire", DEFAULT_CONN_EXPIRE_MS );
        if( SharedLogger.isEnabled( LogService.LEVEL_INFO ) ) {
            SharedLogger.log( LogService.LEVEL_INFO, "Initializing network connection cache " + " connPerPrincipal="
                    + maxConnPerPrincipal + " connTimeToLive=" + ttl );
        }
        // Each update builds a new cache with the current limits; with defaults that is 2
        // connections per principal and 300000 ms, five minutes, of idle life.
        connectionCache = new DSConnectionCache( maxConnPerPrincipal, ttl );
    }

    /**
     * @see net.rim.protocol.file.FileService#getProviderMapping(java.lang.String)
     */
    @Override
    public ProviderMapping getProviderMapping( String absolutePath ) {
        // Unlike toPath, this does not check that the service is started.
        Lock lock = getLock().readLock();
        lock.lock();
        try {
            return resolveMapping( absolutePath );
        } finally {
            lock.unlock();
        }
    }

    /**
     * Creates a new <code>FileServiceImpl</code> object.
     */
    FileServiceImpl() {
        super( "File" );
    }


    /**
     * Returns a provider mapping for the path specified.
     * 
     * @param absolutePath the path to map
     * @return the provider mapping for the path
     */
    private ProviderMapping resolveMapping( String absolutePath ) {
        ProviderMapping mapping;
        FileProvider provider = null;
        PropertyReader prd;

        // Configuration is looked up per path, so different paths can name different provider
        // types and credentials.
        prd = publicProperties.getMDSConfiguration().getConfig( ProtocolType.FILE, absolutePath )
                .getMDSPropertyConverter();

        // find the provider
        String type = prd.getProperty( "application.handler.file.provider.type", null );
        // A missing type or one not in the provider table both fall through to the default
        // mapping.
        if( type != null ) {
            provider = ( FileProvider ) providers.get( type );
        }
        // no mapped network provider found?
        if( provider == null ) {
            // use default mapping
            mapping = defaultMapping;
            // log that network provider is not found
            if( type != null && SharedLogger.isEnabled( LogService.LEVEL_DEBUG ) ) {
                SharedLogger.log( LogService.LEVEL_DEBUG, "Network provider type is not supported: " + type
                        + ". Defaulting to " + mapping.getProvider() );
            }
        }
        // a network provider is set up explicitly
        else {
            // A fresh mapping per call, so credentials set here never leak into other paths'
            // mappings.
            mapping = new ProviderMapping( provider );
            // Extract credentials
            String username = prd.getProperty( "application.handler.file.auth.username", null );
            // Credentials are attached only when a username is configured; domain and password
            // then default to empty strings.
            if( username != null ) {       
                String domain = prd.getProperty( "application.handler.file.auth.domain", "" );
                String password = prd.getProperty( "application.handler.file.auth.password", "" );
                mapping.setCredentials( new Credentials2( domain, username, password ) );
            }
        }
        return mapping;
    }

    /**
     * Loads the network provider for the type specified and registers it.
     * 
     * @param type the network provider type
     * @param defaultProvider the provider used when no provider class is configured or it fails to load
     */
    private void registerProvider( String type, FileProvider defaultProvider ) {
        FileProvider provider = defaultProvider;
        // Example: type "1" reads property application.handler.file.provider.class.1 for an
        // override class name.
        String key = "application.handler.file.provider.class." + type;
        String className = publicProperties.getProperty( key );
        if( className != null ) {
            try {
                Class providerClass = Class.forName( className );
                // The class must expose a public no-argument newInstance; any failure in loading,
                // lookup or invocation is caught below and the built-in provider is kept.
                Method method = providerClass.getMethod( "newInstance", new Class[0] );
                provider = ( FileProvider ) method.invoke( providerClass, new Object[0] );
            } catch( Exception e ) {
                if( SharedLogger.isEnabled( LogService.LEVEL_WARN ) ) {
                    SharedLogger.log( LogService.LEVEL_WARN, "Network provider implementation not found: "
                            + className + ". Defaulting to " + defaultProvider );
                    SharedLogger.log( LogService.LEVEL_WARN, e );
                }
            }
        }
        // A type is left unregistered when there is no override and the built-in provider is null.
        if( provider != null ) {
            // The type is stamped on the provider so ProviderMapping.matches can compare mappings
            // by type.
            provider.setType( type );
            providers.put( type, provider );
            if( SharedLogger.isEnabled( LogService.LEVEL_INFO ) ) {
                SharedLogger.log( LogService.LEVEL_INFO, "Loaded network provider: " + provider );
            }
        }
    }

    /**
     * Ensures the service has been started.
     * 
     * @throws IllegalStateException if the service is stopped
     */
    private void ensureStarted() {
        if( !started() ) {
            throw new IllegalStateException( "File is stopped" );
        }
    }

    
    /**
     * Initialize the authorization service.
     */
    private void refreshAuthorization() {
        String mask = null;
        try {
            // Outcomes: absent mask turns ACLs off; a mask parsing to zero turns them on without a
            // service; any other value, or one that does not parse, falls through and acquires the
            // service.
            mask = getProperties().getProperty( "ACL.Mask" );
            if( mask == null ) {
                aclEnabled = false;
                return;
            }
            // The mask is already known to be present here, so the "0" default is never used.
            mask = getProperties().getProperty( "ACL.Mask", "0" );
            if( Long.parseLong( mask ) == 0L ) {
                aclEnabled = true;
                return;
            }
        } catch( NumberFormatException nfe ) {
            if( SharedLogger.isEnabled( LogService.LEVEL_DEBUG ) ) {
                SharedLogger.log( LogService.LEVEL_DEBUG, "FileService: Invalid ACL mask value - " + mask );
            }
        }

        AuthorizationService authService;
        // acquire the authorization service
        {
            // The service is looked up by name from the application's broker each time
            // authorization is refreshed.
            authService = ( AuthorizationService ) IPProxyServiceApplication.getServiceBroker().acquireService(
                    "AUTHORIZATION" );
        }
        // run-time configuration read/write property should be changed last
        // because the field is read unlocked in this class
        aclEnabled = true;
        authorizationService = authService;
    }





}
