/*
 * Extends the commons HttpClient: a static block swaps in custom Negotiate, Kerberos, NTLM and
 * Basic schemes and registers a trust-all HTTPS protocol, and factory methods choose the
 * connection manager. authenticate fills a JAAS Subject through the HttpAuth call for the
 * challenge's scheme, and createCredentials wraps that Subject in credentials for the same scheme.
 * executeWithProxy sets a proxy on the HostConfiguration and runs the method once. On 407 or 401
 * it passes the same method and HttpState to retryProxyAuth or retryHostAuth, which log in, store
 * scoped credentials and execute again. A proxy retry that ends in 401 goes on into the host
 * retry.
 */
package net.rim.utility.transport.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import net.rim.application.ipproxyservice.http.client.auth.negotiate.BasicAuthScheme;
import net.rim.application.ipproxyservice.http.client.auth.negotiate.BasicCredentials;
import net.rim.application.ipproxyservice.auth.negotiate.KerberosAuthScheme;
import net.rim.application.ipproxyservice.auth.negotiate.KerberosCredentials;
import net.rim.application.ipproxyservice.auth.negotiate.KerberosSubjectUtil;
import net.rim.application.ipproxyservice.http.client.auth.negotiate.NegotiateFallbackScheme;
import net.rim.application.ipproxyservice.auth.negotiate.NegotiateScheme;
import net.rim.application.ipproxyservice.auth.negotiate.NtlmAuthScheme;
import net.rim.web.retrieval.protocol.SSLTrustAllProtocolSocketFactory;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.ProxyHost;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;

/**
 * 
 * This is the main class of the library, it's an extended version of the
 * HttpClient. Special care should be taken when dealing with thread
 * and connection manager.
 * 
 * The supported authorization schemes are Negotiate, Kerberos, NTLM and Basic.
 *
 */
public class EnhancedHttpClient extends HttpClient {
   /**
    * Scheme name for the trust-all protocol; only requests that use this scheme get the trust-all
    * socket factory, with default port 443, while plain https keeps its usual factory.
    */
   public static final String TRUST_ALL_PROTOCOL = "trustallhttps"; //$NON-NLS-1$

   /**
    * Host name of this machine, given as the local host to every KerberosCredentials built by
    * createCredentials.
    */
   private static String localHostName;
   /**
    * This initializer sets up the supported authentication schemes.
    * It also registers an HTTPS protocol that will trust all certificates.
    */
   static {
      // Any failure of the lookup leaves the fixed name "localhost", so class initialization does
      // not fail here.
      try {
         localHostName = InetAddress.getLocalHost().getHostName();
      }
      catch (Exception e) {
         localHostName = "localhost";
      }
      // The built-in schemes are removed before the same ids are registered again with the custom
      // classes; Digest is removed and not registered again.
      AuthPolicy.unregisterAuthScheme(AuthPolicy.NTLM);
      AuthPolicy.unregisterAuthScheme(AuthPolicy.DIGEST);
      AuthPolicy.unregisterAuthScheme(AuthPolicy.BASIC);

      // AuthPolicy keeps a static registry, so these registrations apply to every HttpClient in
      // the JVM once this class is loaded, including the plain HttpClient in main.
      AuthPolicy.registerAuthScheme("Negotiate", NegotiateScheme.class);
      AuthPolicy.registerAuthScheme("Kerberos", KerberosAuthScheme.class);
      AuthPolicy.registerAuthScheme(AuthPolicy.NTLM, NtlmAuthScheme.class);
      AuthPolicy.registerAuthScheme(AuthPolicy.BASIC, BasicAuthScheme.class);
      
      // Names the JAAS login configuration entry that KerberosSubjectUtil uses for its logins.
      KerberosSubjectUtil.setLoginModuleName("MDS_Default"); //$NON-NLS-1$

      // Registered in the global commons Protocol registry under the same name, so any client can
      // address it.
      Protocol.registerProtocol(TRUST_ALL_PROTOCOL, new Protocol(TRUST_ALL_PROTOCOL, new SSLTrustAllProtocolSocketFactory(), 443));
   }

   /**
    * The default client gets an IdleTimeoutConnectionManager with its no-argument settings.
    */
   public EnhancedHttpClient() {
      this(new IdleTimeoutConnectionManager());
   }

   /**
    * The flag goes straight to the IdleTimeoutConnectionManager constructor.
    */
   public EnhancedHttpClient(boolean asynchronous) {
      this(new IdleTimeoutConnectionManager(asynchronous));
   }

   /**
    * Constructs an EnhancedHttpClient
    * 
    * @param manager A SimpleHttpConnectionManager or a MultiThreadedHttpConnectionManager can be used.
    *                Of course, you can also implement your own HttpConnectionManager  
    */
   public EnhancedHttpClient(HttpConnectionManager manager) {
      super(manager);
   }

   private static EnhancedHttpClient createDefault() {
      return new EnhancedHttpClient();
   }

   private static EnhancedHttpClient createWith(HttpConnectionManager manager) {
      return new EnhancedHttpClient(manager);
   }

   /**
    * Creates an EnhancedHttpClient with a SimpleHttpConnectionManager
    * 
    * @param allowkeepalive passed on to the SimpleHttpConnectionManager
    * @return the new client
    */
    public static EnhancedHttpClient createSimple(boolean allowkeepalive) {
      // SimpleHttpConnectionManager holds a single connection, so a client made here serves one
      // request at a time.
      return new EnhancedHttpClient(new SimpleHttpConnectionManager(allowkeepalive));
   }
  
   /**
    * Passes the flag to the same IdleTimeoutConnectionManager constructor that
    * EnhancedHttpClient(boolean) uses.
    */
   public static EnhancedHttpClient createPooled(boolean allowkeepalive) {
      return new EnhancedHttpClient(new IdleTimeoutConnectionManager(allowkeepalive));
   }

   /**
    * Shutdowns the connection manager so that all the connection is closed.
    */
   public void shutdown() {
      // Only the two commons manager types are shut down here; any other manager is left as it is,
      // and main closes pooled managers through IdleTimeoutConnectionManager.shutdownAll.
      HttpConnectionManager manager = this.getHttpConnectionManager();
      if (manager instanceof MultiThreadedHttpConnectionManager) {
         ((MultiThreadedHttpConnectionManager) manager).shutdown();
      } else if (manager instanceof SimpleHttpConnectionManager){
         ((SimpleHttpConnectionManager) manager).shutdown();
      }
   }
   
   /**
    * Authenticates the subject for the given scheme with the user name, password and domain.
    * 
    * @throws IOException if the scheme is unknown or not supported
    */
   public static void authenticate(Subject subject, AuthScheme scheme, String username, String password, String domain) throws IOException, LoginException {
      // The scheme comes from the parsed server challenge, and each scheme maps to a different
      // HttpAuth call on the same Subject, which createCredentials later wraps. A null scheme
      // matches no instanceof test and ends in the IOException with the "Unknown" message.
      if (scheme instanceof NegotiateScheme) {
         HttpAuth.loginAndClean(subject, username, password, domain);
      } else if (scheme instanceof NegotiateFallbackScheme) {
         HttpAuth.authenticate(subject, username, password, domain);
      } else if (scheme instanceof KerberosAuthScheme) {
         HttpAuth.authenticateRetry(subject, username, password, domain);
      } else if (scheme instanceof NtlmAuthScheme) {
         HttpAuth.clearEntry(subject, username, password);
      } else if (scheme instanceof BasicAuthScheme) {
         HttpAuth.removeEntry(subject, username, password, domain);
      } else {
         throw new IOException(scheme == null? "Unknown authentication scheme" : "Authentication scheme " + scheme.getSchemeName() + " not supported");
      }
   }

   /**
    * Creates credentials for the scheme from the subject
    * 
    * @throws IOException if the scheme is not supported
    */
   public static Credentials createCredentials(AuthScheme scheme, Subject subject, String host, String realm) throws IOException {
      Credentials cred = null;
      // The Negotiate, fallback, Kerberos and NTLM schemes all share KerberosCredentials built
      // from the Subject, this machine's name, the target host and the realm; only Basic gets
      // BasicCredentials.
      if (scheme instanceof NegotiateScheme || scheme instanceof NegotiateFallbackScheme || scheme instanceof KerberosAuthScheme || scheme instanceof NtlmAuthScheme) {
         cred = new KerberosCredentials(subject, localHostName, host, realm);
      } else if (scheme instanceof BasicAuthScheme) {
         cred = new BasicCredentials(subject);
      } else {
         throw new IOException("Authentication scheme " + scheme.getSchemeName() + " not supported");
      }
      return cred;
   }

   /**
    * Executes the method through the proxy selected by the PAC script at pacURL,
    * or through a fixed proxy when pacURL is null, and retries on 401 and 407.
    */
   static void executeWithProxy(String pacURL, EnhancedHttpClient client, HostConfiguration hc, HttpMethod method, HttpState state, String user) {
      // -1 and progress false mean no status was received, and the retry switch below only runs
      // once executeMethod has returned.
      int result = -1;
      boolean progress = false;
      try {
         if (pacURL != null) {
            // A new selector is built on every call with interval 0: it loads the script in its
            // constructor, and select loads it again once at least a millisecond has passed.
            PacProxySelector selector = new PacProxySelector(pacURL, 0);
            try {
               java.net.URI uri = new java.net.URI(method.getURI().getURIReference());
               List<?> proxies = selector.select(uri);
               // Only the first entry is used. select never returns an empty list, so get(0)
               // always has an element; DIRECT or a non-inet address leaves hc without a proxy.
               java.net.Proxy proxy = (java.net.Proxy) proxies.get(0);
               if (!proxy.equals(java.net.Proxy.NO_PROXY)) {
                  java.net.SocketAddress address = proxy.address();
                  if (address instanceof InetSocketAddress) {
                     InetSocketAddress inetAddress = (InetSocketAddress) address;
                     hc.setProxy(inetAddress.getHostName(), inetAddress.getPort());
                  }
               }
            } catch (java.net.URISyntaxException e) {
               e.printStackTrace();
            }
         } else {
            // Without a PAC URL every request goes through one fixed proxy on port 8080.
            hc.setProxyHost(new ProxyHost("authhost.example", 8080));
         }
         // The same HttpState goes on to the retries, so credentials set there stay with this
         // request sequence.
         result = client.executeMethod(hc, method, state);
         progress = true;
         // On 200 the body is read in 1 MB chunks (1024 * 1024 bytes) only to count the bytes and
         // log a running total; the data itself is dropped.
         if (result == HttpStatus.SC_OK) {
            InputStream in = method.getResponseBodyAsStream();
            if (in != null) {
               long total = 0;
               byte[] buffer = new byte[1024 * 1024];
               int oneRead = -1;
               while ((oneRead = in.read(buffer)) != -1) {
                  total += oneRead;
                  System.out.println(new Date() + "\t" + Thread.currentThread().getName() + " reads " + total);
               }
               System.out.println(new Date() + "\t" + Thread.currentThread().getName() + " reads " + total);
            }
         }
      } catch (HttpException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (TransportException e) {
         e.printStackTrace();
      } finally {
         if (method != null) {
            // Releasing before the switch frees the connection, because the retries execute this
            // same method object again.
            method.releaseConnection();
         }
      }
      // After an exception progress stays false and no retry happens; 407 goes to proxy
      // authentication, 401 to host authentication, and any other status is only printed.
      if (progress) {
         switch (result) {
         case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
            retryProxyAuth(client, hc, method, state, user);
            break;

         case HttpStatus.SC_UNAUTHORIZED:
            retryHostAuth(client, hc, method, state, user);
            break;

         default:
            System.out.println(result);
            break;
         }
      }
   }

   private static void retryHostAuth(EnhancedHttpClient client, HostConfiguration hc, HttpMethod method, HttpState state, String user) {
      // The scheme the client chose from the 401 challenge decides which HttpAuth call and which
      // credential type are used below.
      AuthScheme scheme = method.getHostAuthState().getAuthScheme();
      String username = null, password = null, domain = null;
      try {
         URI uri = method.getURI();
         String host = uri.getHost();
         String path = uri.getPath();

         // test credentials per host
         if ("authhost.example".equals(host) && path.startsWith("/authntest/negotiate.asp")) {
            username = "testuser";
            password = "<password>";
            domain = "TEST.EXAMPLE";
         } else if ("intranet.example".equals(host) && path.startsWith("/Vacation")) {
            // Empty strings rather than null, so this case still passes the username check below.
            username = "";
            password = "";
            domain = "CORP.EXAMPLE";
         } else if ("authhost.example".equals(host) && path.startsWith("/authntest/basic.asp")) {
            username = "testuser";
            password = "<password>";
            // Basic gets no domain, so null is passed to HttpAuth and as the realm to
            // createCredentials.
            domain = null;
         } else if ("ntlmhost.example".equals(host) && path.startsWith("/authntest/ntlm.asp")) {
            username = "testuser";
            password = "<password>";
            domain = "TEST.EXAMPLE";
         }
      } catch (URIException e1) {
         e1.printStackTrace();
      }
      // Only the listed host and path prefixes get credentials; for any other URL username stays
      // null and the 401 stands.
      if (username != null) {
         try {
            // A fresh Subject per retry, so no login from an earlier request is carried over.
            Subject subject = new Subject();
            authenticate(subject, scheme, username, password, domain);
            Credentials credential = createCredentials(scheme, subject, method.getURI().getHost(), domain);

            URI uri = method.getURI();
            // The scope is keyed by host, port, the challenge's realm and the scheme name, so
            // HttpClient only offers this credential to a matching challenge.
            state.setCredentials(new AuthScope(uri.getHost(), uri.getPort(), method.getHostAuthState().getRealm(), scheme.getSchemeName()), credential);
            int result = client.executeMethod(hc, method, state);
            // The body is read in full, though its content is not used.
            method.getResponseBodyAsString();
            // Credentials are cleared only after a 200; any other status leaves them in the shared
            // state.
            if (result == HttpStatus.SC_OK) {
               state.clearCredentials();
            }

            System.out.println(result);
         } catch (IOException e) {
            e.printStackTrace();
         } catch (LoginException e) {
            e.printStackTrace();
         } finally {
            method.releaseConnection();
         }
      }
   }

   private static void retryProxyAuth(EnhancedHttpClient client, HostConfiguration hc, HttpMethod method, HttpState state, String user) {
      // The scheme comes from the proxy's 407 challenge, and the login uses the caller's user name
      // with a fixed password and domain.
      AuthScheme scheme = method.getProxyAuthState().getAuthScheme();
      String password = "<password>";
      String domain = "TEST.EXAMPLE";
      
      try {
         Subject subject = new Subject();
         authenticate(subject, scheme, user, password, domain);
         // The proxy host takes the place of the target host, so the Kerberos credentials name the
         // proxy.
         Credentials credential = createCredentials(scheme, subject, hc.getProxyHost(), domain);
         state.setProxyCredentials(new AuthScope(hc.getProxyHost(), hc.getProxyPort(), method.getProxyAuthState().getRealm(), scheme.getSchemeName()), credential);
         int result = client.executeMethod(hc, method, state);
         method.getResponseBodyAsString();
         
         // A second 407 is only printed. A 401 after the proxy accepted the login moves on to host
         // authentication with the same state, so the proxy credentials are still set for that
         // request.
         switch (result) {
         case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
            System.out.println(result);
            break;

         case HttpStatus.SC_UNAUTHORIZED:
            retryHostAuth(client, hc, method, state, user);
            break;

         default:
            System.out.println(result);
            break;
         }
      } catch (IOException e) {
         e.printStackTrace();
      } catch (LoginException e) {
         e.printStackTrace();
      } finally {
         method.releaseConnection();
      }
   }
   
   public static void main(String[] args) {
      String pacURL = null;
      // Only the first argument is read as the PAC URL; with no arguments pacURL stays null and
      // executeWithProxy uses the fixed proxy.
      for (int i = 0; i < args.length; i++) {
         pacURL = args[i];
         break;
      }

      String loginConfigProp = "java.security.auth.login.config";
      String krb5ConfigProp = "java.security.krb5.conf";

      // Defaults for the JAAS and Kerberos configuration files are set only when not already
      // given; a SecurityException leaves both properties as they were.
      try {
         if (System.getProperty(loginConfigProp) == null) {
            System.setProperty(loginConfigProp, "./config/MdsLogin.conf");
         }

         if (System.getProperty(krb5ConfigProp) == null) {
            System.setProperty(krb5ConfigProp, "./config/krb5.conf");
         }
      }
      catch (SecurityException e) {}

      // Each task gets its own single-connection client, and URLs are handed out round robin by
      // index; with one thread and one URL the one task fetches that URL.
      int threadCount = 1;
      ExecutorService threadPool = Executors.newFixedThreadPool(threadCount);
      List<Future<?>> futures = new LinkedList<Future<?>>();

      String[] urls = new String[] {
            "http://authhost.example/authntest/negotiate.asp",
      };
      for (int i = 0; i < threadCount; i++) {
         EnhancedHttpClient client = EnhancedHttpClient.createSimple(true);
         // NTLM is listed before Basic, so it is preferred when a challenge offers both.
         List<String> authPrefs = new ArrayList<String>(3);
         authPrefs.add(AuthPolicy.NTLM);
         authPrefs.add(AuthPolicy.BASIC);
         client.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs);

         String url = urls[i % urls.length];
         Future<?> f = threadPool.submit(new ShutdownClientTask(client, url, pacURL));
         futures.add(f);
      }

      // Polls the oldest future with a one-second wait; a timeout just loops again, and a future
      // is removed only once done, so the loop ends after every task has finished, in submission
      // order.
      while (!futures.isEmpty()) {
         Future<?> f = futures.get(0);
         try {
            f.get(1, TimeUnit.SECONDS);
         } catch (TimeoutException e) {
         } catch (Exception e) {
            e.printStackTrace();
         }
         if (f.isDone()) {
            futures.remove(f);
         }
      }

      // Closes the pooled managers once all the tasks are done.
      IdleTimeoutConnectionManager.shutdownAll();

      // A plain HttpClient still resolves NTLM to NtlmAuthScheme, since the static block changed
      // the shared AuthPolicy registry.
      HttpClient client = new HttpClient();
       HttpMethod method = new GetMethod("http://ntlmhost.example/authntest/ntlm.asp");
      try {
         HttpState state = new HttpState();
         state.setCredentials(AuthScope.ANY, new NTCredentials("testuser", "<password>", "WORKSTATION", "TEST.EXAMPLE"));
         int result = client.executeMethod(HostConfiguration.ANY_HOST_CONFIGURATION, method, state);
         System.out.println(result);

      } catch (HttpException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }

      System.out.println("end");
      // By this point every future has completed, so shutting the pool down stops only idle
      // workers.
      threadPool.shutdown();
   }

}
