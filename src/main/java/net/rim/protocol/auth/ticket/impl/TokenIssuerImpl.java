package net.rim.protocol.auth.ticket.impl;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.auth.ticket.Token;
import net.rim.protocol.auth.ticket.TokenException;
import net.rim.protocol.auth.ticket.TokenIssuer;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.ServiceException2;
import net.rim.utility.buffer.StreamUtils;
import net.rim.utility.executor.TimeSpan;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * The {@link TokenIssuerImpl} class issues authentication tickets. The keys
 * used to sign and encrypt the tickets are loaded from the configured key
 * store and reloaded when the configuration changes.
 */
public class TokenIssuerImpl implements TokenIssuer {

    /** The default time to live for authentication ticket tokens. */
    private static final TimeSpan DEFAULT_TTL = new TimeSpan(2L, TimeUnit.DAYS);

    /** The service name used in log entries. */
    private static final String SERVICE_NAME = "BWPTicketService";

    /** The GUID used to tag tickets. */
    private final String guid;

    /** The ticket encryption and HMAC keys used by the service. */
    TokenKeys keys;

    /** The time to live for issued tokens. */
    private TimeSpan ttl = DEFAULT_TTL;

    /**
     * Constructs a ticket service. The keys are loaded from the configuration
     * and a listener is subscribed to reload them on configuration changes.
     * 
     * @throws TokenException
     *             Thrown for initialization errors.
     */
    public TokenIssuerImpl() throws TokenException {

        MDSConfiguration config = RimPublicProperties.getInstance()
                .getMDSConfiguration();
        
        // Keys are loaded first; a missing property or unreadable key store makes construction
        // fail. The TTL below is read in minutes and defaults to two days.
        this.keys = loadKeys(RimPublicProperties.getInstance()
                .getMDSConfiguration());

        // read service-specific configuration properties.
        this.ttl = config.getDurationProperty("application.handler.bbauth.ticket.ttl", TimeUnit.MINUTES, DEFAULT_TTL);

        // SRP.UID is the fallback; if neither is set the GUID is null and tokens carry a
        // zero-length GUID.
        String guid = config.getProperty("SRP.GUID", null);
        if (guid == null) {
            guid = config.getProperty("SRP.UID", null);
        }
        this.guid  = guid;

        // Failure to subscribe is only logged; the issuer keeps working with the keys loaded
        // above, but they are not refreshed.
        try {
            AdminService adminService = (AdminService) IPProxyServiceApplication
            .getServiceBroker().acquireService("Admin");
            adminService.subscribe("application.handler.bbauth.ticket.refresh",
                    new ConfigRefreshListener(this), false);
        } catch (ServiceException2 ex) {
        	logFailure(ex);
        }
    }

    /**
     * Issues a new authentication ticket for the specified client.
     * 
     * @param clientIdString
     *            The client identifier as a hexadecimal string.
     * @param kind
     *            The token kind.
     * @return The issued token.
     * @exception TokenException
     *                Thrown if the client identifier is invalid, the keys are
     *                not initialized or the token cannot be built.
     */
    @Override
    public Token issueToken(String clientIdString, int kind) throws TokenException {
    		
    		int clientId;
    		try {
    		   // Parsed as hexadecimal, e.g. "1A2B" gives 6699. Null, empty strings and values
    		   // above 7FFFFFFF fail to parse.
    		   clientId = Integer.parseInt(clientIdString, 16);
    		} catch (NumberFormatException e) {
    		    throw new TokenException("Invalid client ID: " + clientIdString);
    		}
        try {
            // Keys are read once, so the secret and the signing keys come from the same set even
            // if a refresh happens meanwhile.
            TokenKeys tokenKeys = getKeys();
            // Asks the current key set for a 32-byte secret, the length buildEncoded requires.
            byte[] secretKey = tokenKeys.getSecret();
            long timeStamp = System.currentTimeMillis();
            
            TokenImpl token = new TokenImpl(clientId, kind, secretKey, timeStamp, ttl);
            token.setGuid(guid);
            token.buildEncoded(tokenKeys.getKeyHolder());
            return token;
            
        } catch (GeneralSecurityException e) {
            throw new TokenException("Failed to issue token", e);
        }
    }

    /**
     * Gets the service keys or throws an exception if keys were not
     * initialized.
     * 
     * @return The service keys.
     * @throws TokenException
     *             Thrown if the keys are not initialized.
     */
    private TokenKeys getKeys() throws TokenException {
        // A single read of the field, so the null check and the return see the same value.
        TokenKeys result = keys;
        if (result == null) {
            throw new TokenException("Token service crypto is not initialized");
        }
        return result;
    }

    /**
     * Loads the ticket keys from the key store named in the configuration.
     * 
     * @param config
     *            The configuration.
     * @return The loaded keys.
     * @throws TokenException
     *             Thrown if a property is missing or the keys cannot be loaded.
     */
    final TokenKeys loadKeys(MDSConfiguration config) throws TokenException {
        // Type and path are required for every store type; password and alias only for non-RAW
        // stores.
        String type = getRequiredProperty(config, "application.handler.bbauth.ticket.keystore.type");
        String path = getRequiredProperty(config, "application.handler.bbauth.ticket.keystore.path");
        
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            // RAW uses the whole file as key material; any other value is passed to
            // KeyStore.getInstance as a store type.
            if ("RAW".equalsIgnoreCase(type)) {
                byte[] key = readAll(in);
                return TokenKeys.fromRawKey(key);
            } else {
                String password =
                        getRequiredProperty(config, "application.handler.bbauth.ticket.keystore.password");
                String alias =
                        getRequiredProperty(config, "application.handler.bbauth.ticket.keystore.keyalias");
                // The key entry password defaults to the store password.
                String aliasPassword =
                        config.getProperty("application.handler.bbauth.ticket.keystore.keyalias.password", password);
                
                KeyStore store = KeyStore.getInstance(type);
                store.load(in, password.toCharArray());
                return TokenKeys.fromKeyStore(store, alias, aliasPassword);
            }            
            
        } catch (Exception e) {
            // Every failure, including a missing password or alias property, is wrapped in one
            // TokenException carrying the cause.
            throw new TokenException("Failed to load secret key", e);
            
        } finally {
            // Runs on success and failure; in is still null here when the file could not be
            // opened.
            StreamUtils.close(in);
        }
    }

    /**
     * Retrieves the named configuration property and either returns its value 
     * or throws an exception if it is not defined.
     * 
     * @param config The container configuration.
     * @param key The property key.
     * @return The property value (never <code>null</code>);
     * @throws TokenException Thrown if the property does not exist.
     */
    private String getRequiredProperty(MDSConfiguration config, String key) throws TokenException {
        String result = config.getProperty(key, null);
        // Empty values count as missing.
        if (result == null || result.length() == 0) {
            throw new TokenException("Missing ticket key property - " + key);
        }
        return result;
    }
    

    /**
     * Logs a message that the keys were refreshed from the configuration.
     */
    final void logRefresh() {
        if (SharedLogger.isEnabled(4)) {
            PaneLogAttribute attr = new PaneLogAttribute();
            attr.appendPair(SharedLogger.getResource("LAYER"), "KEYNEGO");
            attr.appendPair(SharedLogger.getResource("SERVICE"), SERVICE_NAME);
            attr.appendPair(SharedLogger.getResource("EVENT"), "Refreshed key from configuration");
            SharedLogger.log(4, attr);
        }
    }

    /**
     * Logs a message that the keys were not refreshed from the configuration.
     * @param ex The failure cause.
     */
    final void logFailure(Throwable ex) {
        // Also called for a failed subscription in the constructor, with the same message text.
        if (SharedLogger.isEnabled(1)) {
            PaneLogAttribute attr = new PaneLogAttribute();
            attr.appendPair(SharedLogger.getResource("LAYER"), "KEYNEGO");
            attr.appendPair(SharedLogger.getResource("SERVICE"), SERVICE_NAME);
            attr.appendPair(SharedLogger.getResource("ERROR"), "Failed to refresh key from configuration");
            attr.appendPair(SharedLogger.getResource("EXCEPTION"), ex.getMessage());
            SharedLogger.log(1, attr);
            SharedLogger.log(1, ex);
        }
    }
    
    /**
     * Reads the remaining contents of the specified stream.
     * 
     * @param in
     *            The stream to read.
     * @return The bytes read.
     * @throws IOException
     *             Thrown for read errors.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        // Reads to end of stream in 256-byte chunks; an empty file yields an empty array.
        byte[] buffer = new byte[256];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int numRead = 0;
        while ((numRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, numRead);
        }
        return out.toByteArray();
    }            

}
