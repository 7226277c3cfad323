/*
 * Supplies per-connection trust managers to the SslConfig built by
 * TlsContexts.createSslParameters. Each call takes the cached trust-all or default X.509 manager
 * from TlsContexts and wraps it in a new ErrorRecordingTrustManager bound to the server name. Only
 * the wrapper is created per call, and the port argument is not used.
 */
package net.rim.security.tls;

import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.rim.ssl.TrustManagerFactory2;
import net.rim.security.trust.ErrorRecordingTrustManager;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Creates default and trust-all trust managers for an SSL context, wrapping the shared
 * trust manager in an error-recording trust manager.
 */
class SslTrustManagerProvider implements TrustManagerFactory2 {
  SslTrustManagerProvider() {
  }

  /* (non-Javadocs)
   * @see net.rim.ssl.TrustManagerFactory2#createTrustManager(java.lang.String, int, boolean)
   */
  @Override
  public TrustManager createTrustManager(String serverName, int port, boolean trustAll)
      throws SSLException {
    try {
      X509TrustManager sharedTrustManager;
      if (trustAll) {
        sharedTrustManager = TlsContexts.getTrustAllManager();
      } else {
        sharedTrustManager = TlsContexts.getDefaultTrustManager();
      }

      return new ErrorRecordingTrustManager(sharedTrustManager, serverName);
    } catch (Throwable e) {
      // Any Throwable, including a failure to load a custom keystore inside
      // getDefaultTrustManager, is logged only when debug logging is enabled. It is then rethrown
      // as an SSLException carrying the original as its cause, so callers see one exception type.
      if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
        PaneLogAttribute logEntry = new PaneLogAttribute();
        logEntry.appendPair("EVENT", "Failed to create " + (trustAll ? "trust all" : "default trust") + " manager");
        logEntry.appendThrowable("EXCEPTION", e);
        SharedLogger.log(LogService.LEVEL_DEBUG, logEntry);
        SharedLogger.log(LogService.LEVEL_DEBUG, e);
      }

      throw new SSLException("Failed to initialize trust manager", e);
    }
  }
}
