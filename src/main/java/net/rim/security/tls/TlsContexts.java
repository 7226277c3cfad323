/*
 * Builds and caches the trust managers and SSL contexts used for secure connections, and turns
 * handshake trust failures into IP-layer alerts. Context and trust-manager creation share one
 * path: loadCustomKeyStore reads an optional JKS keystore from configuration, and
 * createTrustManagers wraps the resulting X.509 managers in StrictTrustManager. Protocol and
 * provider are both chosen by the same MDSMode.isBES() and isCustomJsseDisabled() test. Handshake
 * failures flow from performHandshakeChecked through toAccessDenial to toTlsAlert, narrowing first
 * to a denial category and then to an alert code.
 */
package net.rim.security.tls;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ssl.SslConfig;
import net.rim.protocol.iplayer.connection2.errors.IPLayerException;
import net.rim.protocol.iplayer.connection.handler.device.https.CertificateChain;
import net.rim.protocol.iplayer.connection.handler.device.https.CertificateNames;
import net.rim.protocol.iplayer.connection.handler.device.https.HttpsError;
import net.rim.protocol.iplayer.connection.handler.device.https.HttpsFailure;
import net.rim.protocol.iplayer.connection.handler.device.https.HttpsWarning;
import net.rim.protocol.iplayer.connection.handler.device.tls.logging.TlsLog;
import net.rim.security.trust.CertChainException;
import net.rim.security.trust.HostMismatchException;
import net.rim.security.trust.RevocationTrustManager;
import net.rim.security.trust.RevokedChainException;
import net.rim.security.trust.StrictTrustManager;
import net.rim.security.trust.TrustCertificateException;
import net.rim.security.trust.TrustException;
import net.rim.security.trust.TrustFailure;
import net.rim.security.trust.UntrustedChainException;
import net.rim.service.support.ResourceKeys;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.buffer.StreamUtils;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Collection of utility methods for working with the TLS Protocol which
 * supports custom server certificates.
 */
public class TlsContexts {
  /**
   * Sun default algorithm
   */
  public static final String        SUN_X509_ALGORITHM        = "SunX509";

  /**
   * Sun provider name
   */
  public static final String        SUN_JSSE_PROVIDER         = "SunJSSE";

  /**
   * Generic TLS
   */
  public static final String        TLS_PROTOCOL              = "TLS";

  /**
   * Certicom JSSE provider
   */
  public static final String        CERTICOM_JSSE_PROVIDER    = "CerticomJSSE";

  /**
   * Certicom TLS protocol identifier.
   */
  public static final String        SSL3_TLS_PROTOCOL         = "SSL3-TLS1.0";

  public static final String        INSECURE_REQUEST_MESSAGE  = "Access Denied: Insecure SSL Request";

  /**
   * Resolved once when the class is initialised. It serves both as the SSLException message for a
   * missing chain and as the text of the chain-unavailable alert.
   */
  public static final String        CHAIN_UNAVAILABLE_MESSAGE = SharedLogger.getResource("CERTIFICATE_CHAIN_NOT_AVAILABLE");

  private static final String       KEYSTORE_TYPE             = "JKS";

  /**
   * Filled on first use by getDefaultTrustManager and getTrustAllManager and never reset, so
   * configuration changes made after the first call are not seen.
   */
  private static X509TrustManager   defaultTrustManager       = null;
  private static X509TrustManager   trustAllManager           = null;
  /**
   * One provider instance serves every SslConfig built by createSslParameters.
   */
  private static SslTrustManagerProvider trustManagerProvider  = new SslTrustManagerProvider();

  /**
   * Gets the default trust manager, lazily loading it if necessary.
   * @return the default trust manager.
   */
  public static X509TrustManager getDefaultTrustManager() throws IOException, GeneralSecurityException
  {
    // Lazily fetch the default trust manager
    if (defaultTrustManager == null) {
      // With no configured keystore path the holder is null, and the factory falls back to its
      // default trust store. If loading throws, nothing is cached and the next call tries again.
      KeyStoreHolder keyStoreHolder = loadCustomKeyStore();
      KeyStore keyStore = ((keyStoreHolder != null) ? keyStoreHolder.getKeyStore() : null);
      X509TrustManager trustManager = findX509TrustManager(keyStore);
      defaultTrustManager = trustManager;
    }

    return defaultTrustManager;
  }

  /**
   * Find X.509 trust manager from key store after initializing it.
   * @param keyStore Key store, or <code>null</code> for default key store.
   * @return X.509 trust manager.
   * @throws GeneralSecurityException if an error occurs initializing the trust manager.
   */
  public static X509TrustManager findX509TrustManager(KeyStore keyStore) throws GeneralSecurityException {
    // The returned managers are already wrapped, so the first X.509 entry found is a
    // StrictTrustManager. Non-X.509 entries are skipped, and an array with no X.509 entry ends in
    // the exception below.
    TrustManager[] trustManagers = createTrustManagers(keyStore);
    for (TrustManager trustManager : trustManagers) {
      if (trustManager instanceof X509TrustManager)
        return (X509TrustManager) trustManager;
    }

    throw new GeneralSecurityException("Could not find a default X509 trust manager");
  }

  /**
   * Gets a trust manager which accepts all certificates.
   * @return trust-all manager.
   */
  public static synchronized X509TrustManager getTrustAllManager()
  {
    // Lazily fetch the trust-all manager
    if (trustAllManager == null)
      trustAllManager = new RevocationTrustManager();

    // Every caller after the first gets the same RevocationTrustManager instance; synchronization
    // keeps concurrent first calls from creating two.
    return trustAllManager;
  }

  /**
   * Create a new instance of the TLS context.
   * @return TLS context. This will never be <code>null</code>.
   * @throws IOException if there was an error loading the keystore.
   * @throws GeneralSecurityException if there was an error establishing a secure connection.
   */
  public static SSLContext createSSLContext() throws IOException, GeneralSecurityException
  {
    // The keystore is read from disk again on every call, and each call returns a new context.
    KeyStoreHolder keyStoreHolder = loadCustomKeyStore();
    if (keyStoreHolder != null)
      return buildSslContext(keyStoreHolder.getKeyStore(), keyStoreHolder.getKeyStorePassword());
    else
      return buildSslContext(null, null);
  }

  /**
   * Creates or recreates a TLS context using the provided keystore.
   * @param keyStore Optional key store to use.
   * @param keyStorePassword Password for the key store, or <code>null</code> if there is no keystore.
   * @return TLS context. This will never be <code>null</code>.
   * @throws GeneralSecurityException if there was an error establishing a secure connection.
   */
  public static SSLContext buildSslContext(KeyStore keyStore, char[] keyStorePassword)
      throws GeneralSecurityException
  {
    // SSL initialization - required for any secure connection
    // If usage of customized JSSE is configured as disabled, and we're in a BES,
    // then we should use the Certicom provided TLS protocol. The JSSE is used by default.
    SSLContext sslContext;
    // Uses the same condition as getSslProtocol and createTrustManagers, so the context's protocol
    // switches together with the trust manager provider.
    if (MDSMode.isBES() && isCustomJsseDisabled())
      sslContext = SSLContext.getInstance(SSL3_TLS_PROTOCOL);
    else 
      sslContext = SSLContext.getInstance(TLS_PROTOCOL);

    KeyManager[] keyManagers = null;
    // Key managers are built only for a custom keystore; with none, null is passed and
    // SSLContext.init applies its own default.
    if (keyStore != null) {
      KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(SUN_X509_ALGORITHM);
      // The store password is also used to recover the private key entries.
      keyManagerFactory.init(keyStore, keyStorePassword);
      keyManagers = keyManagerFactory.getKeyManagers();
    }

    // The same keystore also serves as the trust store here; a null SecureRandom leaves randomness
    // to the context's default source.
    sslContext.init(keyManagers, createTrustManagers(keyStore), null);
    return sslContext;
  }

  /**
   * Create a new instance of an SSL context which accepts all certificates.
   * This should be used with extreme caution, if at all.
   * @return trust-all SSL context. This will never be <code>null</code>.
   * @throws KeyManagementException if there was an error establishing a secure connection.
   * @throws NoSuchAlgorithmException if there was an error establishing a secure connection.
   */
  public static SSLContext createTrustAllSslContext()
      throws KeyManagementException, NoSuchAlgorithmException
  {
    // Unlike buildSslContext, this always uses the TLS protocol and ignores the keystore and
    // provider settings. It also creates a fresh RevocationTrustManager instead of the cached one
    // from getTrustAllManager.
    SSLContext sslContext = SSLContext.getInstance(TlsContexts.TLS_PROTOCOL);
    sslContext.init(null, new TrustManager[] { new RevocationTrustManager() }, null);
    return sslContext;
  }

  /**
   * Gets the protocol to use for TLS connections.
   * @return TLS protocol, typically either <code>TLS</code> or <code>SSL3-TLS1.0</code>.
   */
  public static String getSslProtocol()
  {
    if (MDSMode.isBES() && isCustomJsseDisabled()) {
      // Custom JSSE provider disabled in a BES: use the Certicom protocol identifier.
      return SSL3_TLS_PROTOCOL;
    } else {
      return TLS_PROTOCOL;
    }
  }

  /**
   * Creates an SSL configuration object using the SSL configuration for the current device.
   * @return device SSL configuration.
   */
  public static SslConfig createSslParameters() {
    // The protocol follows getSslProtocol. Trust managers are supplied per connection through the
    // shared SslTrustManagerProvider, which draws on the cached default or trust-all manager.
    SslConfig sslConfig = new SslConfig();
    sslConfig.setProtocol(getSslProtocol());
    sslConfig.setSecureRandom(null);
    sslConfig.setTrustManagerFactory(trustManagerProvider);
    return sslConfig;
  }

  /**
   * Perform handshake, performing additional checks as required.
   *
   * @param socket SSL socket on which to perform the handshake.
   * @param host Host name
   * @param port Port number
   * @param isSecure Fail the handshake if the certificate has not been verified.
   * @param isNameChecked Also fail the handshake if a name check was not performed.
   * @throws IOException if the handshake fails.
   * @throws TrustException if the handshake fails due to an error condition.
   */
  public static void performHandshake(SSLSocket socket, String host, int port,
                                      boolean isSecure, boolean isNameChecked)
      throws IOException, TrustException
  {
    // The early acceptance in performHandshakeChecked needs both flags, so with isSecure false the
    // host name is still compared even when the handshake accepted the chain. The original
    // isNameChecked, not the combined value, decides how much toAccessDenial reveals.
    boolean genNameChecked = isSecure && isNameChecked;
    try {
      performHandshakeChecked(socket, host, port, genNameChecked);
    } catch (TrustCertificateException e) {
      throw toAccessDenial(e, isNameChecked);
    }
  }

  /**
   * Perform handshake, performing additional checks as required.
   *
   * @param socket SSL socket on which to perform the handshake.
   * @param host Host name
   * @param port Port number
   * @param isNameChecked Skip the host name check if the handshake itself accepted the chain.
   * @throws IOException if the handshake fails.
   * @throws HostMismatchException if the host name does not match the certificate common name.
   * @throws UntrustedChainException if the certificate chain is not trusted.
   * @throws RevokedChainException if the chain certificate has been revoked.
   */
  public static void performHandshakeChecked(SSLSocket socket, String host, int port, boolean isNameChecked)
      throws IOException, HostMismatchException, UntrustedChainException, RevokedChainException
  {
    boolean isAccepted = false;
    X509Certificate[] certChain = null;
    try {
      // isAccepted is set only after both the handshake and the chain lookup succeed; IOExceptions
      // other than SSLException propagate unchanged.
      socket.startHandshake();
      certChain = (X509Certificate[]) socket.getSession().getPeerCertificates();
      isAccepted = true;
    } catch (SSLException e) {
      if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
        PaneLogAttribute log = new PaneLogAttribute();
        log.appendPair(ResourceKeys.EVENT_KEY, "TLS error");
        log.appendPair(ResourceKeys.DESTINATION_KEY, host + ":" + port);
        log.appendThrowable(ResourceKeys.EXCEPTION_CLASS_KEY, e);
        SharedLogger.log(LogService.LEVEL_DEBUG, log);
        SharedLogger.log(LogService.LEVEL_ALL, e);
      }

      // Cannot access the chain, which will cause the connection to fail. Inspect the cause
      // and attempt to identify the cause of the failure as far as possible.
      Throwable e2 = e.getCause();
      // Only the cause is inspected. A revoked chain is rethrown as is, a client-side trust
      // failure becomes a plain SSLException, and a server-side failure supplies its chain for the
      // host check below. Any other cause leaves certChain null.
      if (e2 instanceof RevokedChainException) {
        // Certificate has been revoked.
        throw (RevokedChainException) e2;
      } else if (e2 instanceof TrustFailure) {
        // Extract the details of the trust failure and fail in our own way.
        TrustFailure trustFailure = (TrustFailure) e2;
        if (!trustFailure.isServerSide()) {
          // Cannot verify the trustworthiness of the server.
          throw new SSLException(trustFailure.getCause());
        } else {
          // It is safe to use the chain to verify the host like normal.
          certChain = trustFailure.getCertificateChain();
        }
      }
    }

    // Check whether the certificate chain is accessible.
    if (certChain == null) {
      // Reached when the handshake failed for a reason that carried no usable chain.
      throw new SSLException(CHAIN_UNAVAILABLE_MESSAGE);
    }

    // Nothing more to verify if the handshake accepted the chain and the flag is set.
    if (isAccepted && isNameChecked) {
      return;
    }

    // Perform host name verification.
    boolean isFullyAccepted = isAccepted;
    // A match with an accepted chain returns normally. A mismatch throws HostMismatchException
    // whatever the handshake result. A match with a rejected chain, or names that cannot be
    // parsed, throws UntrustedChainException. Only certChain[0] is compared.
    boolean hostVerified = false;
    try {
      hostVerified = CertificateNames.matchesCertificate(host, certChain[0]);
    } catch (CertificateParsingException e) {
      // A parse failure counts as a name match but clears isFullyAccepted, so it ends as an
      // untrusted chain rather than a host mismatch.
      hostVerified = true;
      isFullyAccepted = false;
    }

    // Result trust check based on the host name match result
    if (!hostVerified) {
      // Generate an undifferentiated host name mismatch, since SSL checking doesn't provide
      // extra details
      throw new HostMismatchException(host, certChain, null);
    } else if (!isFullyAccepted) {
      // The host matches but the chain was not accepted: report an untrusted chain.
      throw new UntrustedChainException(false, certChain, null);  
    }
  }

  /**
   * Transform the provided potentially optionally-visible trust certificate exception into
   * an appropriately secure exception.
   *
   * @param e Trust certificate exception to transform
   * @param isNameChecked Host name check performed, allowing chain information to be returned.
   * @return certificate access denial (either optional or mandatory).
   */
  public static TrustException toAccessDenial(TrustCertificateException e, boolean isNameChecked)
  {
    // Branches are tested in order, so an exception matching several types takes the first. Chain
    // details leave this method only when isNameChecked is true. Every other denial is a bare
    // HttpsError, except CertChainException, which keeps its cause in an HttpsFailure.
    if (e instanceof RevokedChainException) {
      return new HttpsError();
    } else if (e instanceof UntrustedChainException) {
      if (!isNameChecked) {
        // A name check has not been performed, so do not return a chain since it cannot
        // be verified.
        return new HttpsError();
      }

      UntrustedChainException e2 = (UntrustedChainException) e;
      return new CertificateChain(e2.getCertificateChain());
    }
    else if (e instanceof HostMismatchException) {
      if (!isNameChecked) {
        // A name check has not been performed, so do not return a chain since it cannot
        // be verified.
        return new HttpsError();
      }

      // Check whether the configuration prevents unmatched domain names.
      boolean preventUnmatchedDomainName = RimPublicProperties.getInstance().getMDSConfiguration().getBooleanProperty("application.handler.tls.preventUnmatchedDomainName",
                                                                                                                      true);
      // The property defaults to true, so a host mismatch is a hard error unless configuration
      // sets it to false, which downgrades it to HttpsWarning.
      if (preventUnmatchedDomainName) {
        return new HttpsError();
      } else {
        return new HttpsWarning();
      }
    }
    else if (e instanceof CertChainException) {
      return new HttpsFailure(e.getCause());
    } else {
      return new HttpsError();
    }
  }

  /**
   * Converts a trust failure to an appropriate TLS alert message.
   * @param e Trust failure which generated the error.
   * @param isNameChecked Host name check performed? This controls whether certificate information can be returned.
   * @return IP layer exception.
   */
  public static IPLayerException toTlsAlertFromFailure(TrustCertificateException e,
                                                       boolean isNameChecked)
  {
    // Example: an UntrustedChainException with isNameChecked true becomes a CertificateChain,
    // which toTlsAlert turns into code 126 when the chain is present.
    return toTlsAlert(toAccessDenial(e, isNameChecked));
  }

  /**
   * Converts a trust exception to an appropriate TLS alert message.
   * <p>
   * Converts {@link CertificateChain}, {@link HttpsWarning}, {@link HttpsError} and
   * {@link HttpsFailure} types. All other types are converted to an insecure request denial.
   *
   * @param e Trust exception which generated the error.
   * @return IP layer exception.
   */
  public static IPLayerException toTlsAlert(TrustException e) {
    IPLayerException tlsAlert;
    // Codes by type: CertificateChain gives 126 with the exception text, or 124 with
    // CHAIN_UNAVAILABLE_MESSAGE when its chain is null. HttpsWarning gives -128, HttpsError 125,
    // HttpsFailure 124 with its message, and anything else 125. Warning, error and failure are
    // also logged with stack traces; the fallback is not.
    if (e instanceof CertificateChain) {
      CertificateChain chain = (CertificateChain) e;
      if (chain.getCertificateChain() != null) {
        tlsAlert = new IPLayerException((byte) 126,
                                        e.toString());
      } else {
        tlsAlert = new IPLayerException((byte) 124,
                                        CHAIN_UNAVAILABLE_MESSAGE);
      }
    }
    else if (e instanceof HttpsWarning) {
      tlsAlert = new IPLayerException((byte) -128,
                                      e.toString());
      TlsLog.logStackTraceOfThrowable(e);
    }
    else if (e instanceof HttpsError) {
      tlsAlert = new IPLayerException((byte) 125,
                                      INSECURE_REQUEST_MESSAGE);
      TlsLog.logStackTraceOfThrowable(e);
    } else if (e instanceof HttpsFailure) {
      tlsAlert = new IPLayerException((byte) 124,
                                      e.getMessage());
      TlsLog.logStackTraceOfThrowable(e);
    }
    else {
      tlsAlert = new IPLayerException((byte) 125,
                                      INSECURE_REQUEST_MESSAGE);
    }

    return tlsAlert;
  }

  /**
   * Converts an SSL exception to a TLS alert message.
   * @param e SSL exception which generated the error.
   * @return IP layer exception.
   */
  public static IPLayerException toTlsAlertFromException(SSLException e)
  {
    // Uses the same 124 code as an HttpsFailure, carrying only the exception message.
    return new IPLayerException((byte) 124,
                                e.getMessage());
  }

  /**
   * Loads a custom key store from configured properties.
   * @return keystore holder, or <code>null</code> if no keystore path is configured.
   * @throws IOException if there was an error loading the keystore.
   * @throws GeneralSecurityException if there was an error establishing TLS.
   */
  private static KeyStoreHolder loadCustomKeyStore() throws IOException, GeneralSecurityException
  {
    // Preference is given to the TLS configuration properties, then the generic keystore properties.
    RimPublicProperties props = RimPublicProperties.getInstance();
    // The TLS-specific property wins over the generic one; with neither set, null is returned and
    // callers use the default trust store.
    String keyStorePath = props.getProperty("application.handler.tls.keystore.path",
                                            props.getProperty("Keystore.Path"));

    if (keyStorePath == null) {
      // Default
      return null;
    }

    // Password lookup follows the same order and ends in a fixed default, so a configured path
    // never meets a null password.
    String keyStorePassword = props.getProperty("application.handler.tls.keystore.password",
                                                props.getProperty("Keystore.Password", "changeit"));

    // Load custom keystore from disk
    KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
    // Opened before the try, so a missing or unreadable file throws its own IOException unwrapped,
    // and there is no stream to close.
    FileInputStream keyStoreStream = new FileInputStream(keyStorePath);
    try {
      keyStore.load(keyStoreStream, keyStorePassword.toCharArray());

    } catch (IOException e) {
      // Load failures are rewrapped with a common message but keep their type, so callers can
      // still tell I/O errors from security errors.
      throw new IOException("Failed to load custom trust store", e);
    } catch (GeneralSecurityException e) {
      throw new GeneralSecurityException("Failed to load custom trust store", e);
    } finally {
      StreamUtils.close(keyStoreStream);
    }

    // A fresh char array made from the same string goes to the holder; the one passed to load is
    // not kept.
    return new KeyStoreHolder(keyStore, keyStorePassword.toCharArray());
  }

  /**
   * Creates an array of trust managers for the specified key store, or default key store if not specified.
   * @param keyStore Key store, or <code>null</code> for default key store.
   * @return array of trust manager instances.
   */
  private static TrustManager[] createTrustManagers(KeyStore keyStore)
      throws GeneralSecurityException
  {
    TrustManagerFactory trustManagerFactory;
    // Both branches use the SunX509 algorithm and differ only in provider, switching together with
    // the protocol choice in getSslProtocol.
    if (MDSMode.isBES() && isCustomJsseDisabled()) {
      // Use Certicom-provided trust manager.
      trustManagerFactory = TrustManagerFactory.getInstance(TlsContexts.SUN_X509_ALGORITHM,
                                                            TlsContexts.CERTICOM_JSSE_PROVIDER);
    } else {
      // Use default SUNJSSE trust manager
      trustManagerFactory = TrustManagerFactory.getInstance(TlsContexts.SUN_X509_ALGORITHM,
                                                            TlsContexts.SUN_JSSE_PROVIDER);
    }

    // Create all current trust managers
    trustManagerFactory.init(keyStore);
    // init(null) above leaves the factory to use its default trust material.
    TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

    // Wrap all X509 trust managers in a StrictTrustManager.
    for (int i = 0; i < trustManagers.length; i++) {
      // Wrapping is done in place in the factory's array; non-X.509 managers pass through
      // unwrapped.
      if (trustManagers[i] instanceof X509TrustManager)
        trustManagers[i] = new StrictTrustManager((X509TrustManager) trustManagers[i]);
    }

    return trustManagers;
  }

  /**
   * Low-level check for whether custom JSSE provider has been disabled through configuration.
   * @return true if custom JSSE provider has been disabled through configuration.
   */
  private static boolean isCustomJsseDisabled()
  {
    // A missing application.security.jprovider property counts as true, so the custom provider is
    // disabled only when the property is explicitly false.
    return !RimPublicProperties.getInstance().getBooleanProperty("application.security.jprovider", true);
  }
}
