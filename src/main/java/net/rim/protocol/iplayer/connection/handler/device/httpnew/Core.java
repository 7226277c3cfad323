/*
 * Proxies one HTTP request from a device to a web server and sends the server's answer back over
 * the device connection. The constructor reads global properties, initialize binds the device
 * streams and the per-device storage, setSecureConnection may switch to https, and start then does
 * the whole exchange. start reads the request, normalises Accept, and turns a device Authorization
 * header into HttpClient credentials by matching it against a challenge saved by an earlier call.
 * It then executes the request in a redirect loop, rebuilds and transcodes the response, caps its
 * size, writes it and closes the streams. Per-device state survives between calls in device
 * storage under the keys HttpState, AuthorizationPending and InstanceTrustStore.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnew;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.HttpConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.httpnew.logging.HttpHandlerLogConstants;
import net.rim.protocol.iplayer.connection.handler.device.httpnew.logging.HttpHandlerLogger;
import net.rim.protocol.iplayer.device.DeviceConnectionInterface;
import net.rim.protocol.iplayer.device.exception.DeviceIOException;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.transport.tcp.TCPConnection;
import net.rim.web.httpproxy.HttpProxy;
import net.rim.web.httpproxy.HttpProxyManager;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.SSLTrustAllProtocolSocketFactory;
import net.rim.web.utilities.base64.Base64;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.OptionsMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.protocol.Protocol;

/**
 * When start finishes normally or answers with a 400 reply, it closes the device streams, so each
 * instance serves one request.
 */
public class Core implements HttpConnectionHandler
{
  boolean                       useCookies                = false;
  boolean                       useAuthentication         = false;
  /**
   * Default replaced in initialize by the AuthenticationTimeout property.
   */
  long                          authenticationTimeout     = 3600000;
  static final int              defaultDeviceConnectionTimeOut = 120000;
  static final int              defaultServerConnectionTimeOut = 120000;
  boolean                       logging;
  private HttpProxy[]           proxies                   = null;
  /**
   * Counts down once per redirect followed by the loop in start; the loop stops when it reaches
   * zero.
   */
  int                           maxRedirect;
  DataInputStream               deviceInputStream;
  DataOutputStream              deviceOutputStream;
  /**
   * Set in initialize; start dereferences it with no null check, so initialize must run first and
   * storage must exist for the device.
   */
  DeviceStorageInterface        deviceStorage;
  DeviceConnectionInterface     deviceConnection;
  int                           deviceConnectionId;
  String                        deviceIdentificationString;
  /**
   * Host and port start as the TCP connection's values and are rewritten whenever start follows a
   * redirect.
   */
  String                        destinationHost;
  int                           destinationPort;
  /**
   * Chooses https versus http in start and turns off in-method redirect following; a redirect to
   * another scheme changes it.
   */
  boolean                       secureConnection          = false;
  boolean                       useProxy                  = false;
  RimPublicProperties           properties;
  /**
   * Assigned right after the request is read so createHttpResponse can copy its exclude fields.
   */
  protected HttpRequest         deviceRequest;
  /**
   * The trust-all socket protocol is used only when this property and the request's own trust-all
   * flag are both true; it also decides which status a failed handshake reports.
   */
  private boolean               globalCertTrustAll        = false;
  private static SSLTrustAllProtocolSocketFactory trustAllFactory = new SSLTrustAllProtocolSocketFactory();
  /**
   * Shared by all instances; 443 is the default port of this protocol object, while start passes
   * its own port.
   */
  private static Protocol httpsTrustAllProtocol           = new Protocol("https", trustAllFactory, 443);
  private static final String   EXCEPTION_SSL_STATIC_INTERNAL_CERT_ERROR = "Access Denied: Insecure SSL Request";

  private static final byte     EXCEPTION_SSL_STATUS_CODE_GENERAL        = 124;
  private static final byte     EXCEPTION_SSL_STATUS_CODE_INSECURE_REQUSET = 125;
  private static final byte     EXCEPTION_SSL_STATUS_CODE_CERT_CHAIN     = 126;
  private static final byte     EXCEPTION_SSL_STATUS_CODE_HOST_VERIFIER  = -128;

  public Core()
  {
    properties = RimPublicProperties.getInstance();
    logging = properties.getBooleanProperty("application.handler.http.logging", false);
    globalCertTrustAll = properties.getBooleanProperty("application.handler.https.allowUntrustedServer", false);
    deviceStorage = null;
    // Default of 20 redirects when the property is absent.
    maxRedirect = properties.getIntProperty("Http.conn.maxNumOfRedirect", 20);
  }

  /**
   * The connection must be a TCPConnection or the cast throws ClassCastException.
   */
  public void initialize(DeviceConnectionInterface deviceConnection, ProtocolConnection connection)
  {
    if (properties != null)
    {
      this.deviceConnection = deviceConnection;
      TCPConnection tcpConnection = (TCPConnection)connection;
      destinationHost = tcpConnection.getHostAddress();
      destinationPort = tcpConnection.getPortNumber();
      useCookies = properties.getBooleanProperty("application.handler.http.CookieSupport", false);
      useAuthentication = properties.getBooleanProperty("application.handler.http.AuthenticationSupport", false);
      authenticationTimeout = properties.getLongProperty("application.handler.http.AuthenticationTimeout", 3600000);
      // Falls back to the 120000 device timeout when the property is not set.
      this.deviceConnection.setTimeOut(properties.getIntProperty("application.handler.http.device.connection.timeout", defaultDeviceConnectionTimeOut));
    }

    deviceInputStream = this.deviceConnection.getDataInputStream();
    deviceOutputStream = this.deviceConnection.getDataOutputStream();
    deviceConnectionId = this.deviceConnection.getDeviceConnectionId();
    deviceIdentificationString = this.deviceConnection.getDeviceIdentificationString();
    // Storage is keyed by the device identification string, so all connections from one device
    // share these records.
    deviceStorage = DeviceStorage.getDeviceStorageFor(deviceIdentificationString);
  }

  public void start() throws IOException
  {
    HttpRequest request = createHttpRequest();
    readRequest(request, deviceInputStream);
    deviceRequest = request;

    if (logging)
    {
      HttpHandlerLogger.log(4, HttpHandlerLogConstants.Value_ReceivedFromDevice, request, deviceIdentificationString, deviceConnectionId);
    }

    HttpClient client = new HttpClient();
    client.setConnectionTimeout(properties.getIntProperty("application.handler.http.server.connection.timeout", defaultServerConnectionTimeOut));

    URL url = request.getURL(secureConnection);
    // Fills the proxies field from the configuration named by BESName for this URL.
    initializeProxy(url.toString());

    // Reusing a stored HttpState carries cookies and credentials across requests from the same
    // device; the record's data must be an HttpState or the cast fails.
    DeviceStorageRecord record = deviceStorage.get("HttpState");
    HttpState httpState = null;

    if (record != null)
    {
      httpState = (HttpState)record.getData();
    }
    else
    {
      httpState = new HttpState();
    }

    try
    {
      // With following off, a 3xx status reaches the switch below and the outer loop follows it
      // instead of the method.
      boolean isFollowRedirects = true;
      int responseStatusCode;

      if (secureConnection)
      {
        isFollowRedirects = false;

        // The device opts into redirects on https with this header; it is removed so it is not
        // forwarded to the server.
        if (request.getHeader("x-rim-redirect-https") != null)
        {
          isFollowRedirects = true;
          request.removeHeader("x-rim-redirect-https");
        }
      }

      String accept = null;
      HttpHeader acceptHeader = request.getHeader("Accept");

      if (acceptHeader != null)
      {
        accept = acceptHeader.getCombinedValues();

        if (accept != null && accept.length() == 0)
        {
          accept = "*/*";
          request.putHeader(new HttpHeader("Accept", accept));
        }
      }
      else
      {
        accept = "*/*";
        request.putHeader(new HttpHeader("Accept", accept));
      }

      // Captured before modifyAcceptLine rewrites the header, so transcodeContent later gets the
      // device's own preference.
      String acceptTypeString = accept.trim();
      Transcoding transcoder = new Transcoding(request);
      transcoder.modifyAcceptLine();

      // Saved by an earlier start that received a 401 or 407 and lives two minutes.
      DeviceStorageRecord authorizationPending = deviceStorage.get("AuthorizationPending");
      // handle BB user providing credentials
      HttpHeader authorizationHeader = request.getHeader("Authorization");
      Credentials credentials = null;
      String authenticationType = null;
      String authenticationScheme = null;
      String authenticationRealm = null;
      String authenticationHeaderName = null;

      // Text after the first space is base64-decoded and split at the last colon, so the login may
      // contain colons but the password may not; for example, decoded "corp\bob:pw" gives login
      // "corp\bob" and password "pw".
      if (authorizationHeader != null)
      {
        String authorization = authorizationHeader.getValue();
        int ind = authorization.indexOf(' ');
        String b64 = authorization.substring(ind + 1);
        String decoded = new String(Base64.decode(b64.toCharArray()));
        String login = decoded.substring(0, decoded.lastIndexOf(':'));
        String password = decoded.substring(decoded.lastIndexOf(':') + 1);

        // The device's header is never forwarded; any credentials reach the server through
        // HttpState instead.
        request.removeHeader("Authorization");

        // Without a pending challenge, no credentials are built and the header is simply dropped.
        if (authorizationPending != null)
        {
          Header authenticationHeader = (Header)authorizationPending.getData();
          authenticationHeaderName = authenticationHeader.getName();  // WWW-Authenticate or Proxy-Authenticate

          HeaderElement[] elements = authenticationHeader.getValues();
          int elementsLength = elements.length;

          // The first element that is NTLM, or whose name starts with "basic ", supplies the
          // credentials and ends the search.
          for (int i = 0; i < elementsLength; ++i) // go through authentication types
          {
            authenticationType = elements[i].getName(); // BASIC or NTLM
            authenticationScheme = elements[i].getValue(); // realm or ...

            if (authenticationType.equalsIgnoreCase("NTLM"))
            {
              int ind2, ind3;
              String domain = "";
              String username = login;

              // A backslash is checked before an at sign: "corp\bob" gives domain "corp" and user
              // "bob", and "bob@corp" gives user "bob" and domain "corp"; with neither, the domain
              // stays empty.
              if ((ind2 = login.indexOf((int)'\\')) != -1)
              {
                domain = login.substring(0, ind2);
                username = login.substring(ind2 + 1);
              }
              else if ((ind3 = login.indexOf((int)'@')) != -1)
              {
                domain = login.substring(ind3 + 1);
                username = login.substring(0, ind3);
              }

              credentials = (Credentials)(new NTCredentials(username, password, "", domain));
              isFollowRedirects = false;
              break;
            }
            else if (authenticationType.toLowerCase().startsWith("basic "))
            {
              credentials = (Credentials)(new UsernamePasswordCredentials(login, password));
              break;
            }
          }

          // The challenge is removed once used, whether or not an element matched, so a later
          // Authorization header without a fresh 401 builds no credentials.
          deviceStorage.remove(authorizationPending);
        }
      }

      client.setState(httpState);
      HttpMethod method = null;
      boolean hasPostRedir;

      // Each pass builds a new method and host configuration for the current url; another pass
      // happens only after a redirect that carried a Location header.
      do // loop for transmit
      {
        hasPostRedir = false;
        HostConfiguration host = new HostConfiguration();
        // create method
        String methodType = request.getMethod();

        // Methods other than these five throw IOException, which the outer catch turns into a 400
        // reply.
        if (methodType.equalsIgnoreCase("GET"))
        {
          method = new GetMethod(url.toString());
        }
        else if (methodType.equalsIgnoreCase("POST"))
        {
          method = new PostMethod(url.toString());
        }
        else if (methodType.equalsIgnoreCase("PUT"))
        {
          method = new PutMethod(url.toString());
        }
        else if (methodType.equalsIgnoreCase("OPTIONS"))
        {
          method = new OptionsMethod(url.toString());
        }
        else if (methodType.equalsIgnoreCase("HEAD"))
        {
          method = new HeadMethod(url.toString());
        }
        else
        {
          throw new IOException("Unknown method: " + methodType);
        }

        // set method header
        method.setFollowRedirects(isFollowRedirects);
        // All remaining device headers are copied, including the rewritten Accept and any Host set
        // by a redirect.
        Enumeration headers = request.getHeaders();

        while (headers.hasMoreElements())
        {
          HttpHeader header = (HttpHeader)headers.nextElement();
          method.addRequestHeader(header.getName(), header.getValue());
        }

        // Credentials are registered again on every pass, as proxy or server credentials depending
        // on which challenge header was saved.
        if (authenticationHeaderName != null)
        {
          if (authenticationHeaderName.equalsIgnoreCase("Proxy-Authenticate"))
          {
            httpState.setProxyCredentials(authenticationScheme, authenticationRealm, credentials);
          }
          else if (authenticationHeaderName.equalsIgnoreCase("WWW-Authenticate"))
          {
            httpState.setCredentials(authenticationScheme, authenticationRealm, credentials);
          }
        }
        // set method body
        byte[] body = request.getContent();

        // Only a PostMethod receives the device body; other methods are sent without it.
        if (body != null && method instanceof PostMethod)
        {
          ByteArrayInputStream bis = new ByteArrayInputStream(body);
          ((PostMethod)method).setRequestBody(bis);
        }

        // setup scheme and get connection
        if (secureConnection)
        {
          // The trust decision is remembered per Host header value across requests from the same
          // device.
          if (request.hasHeader("Host"))
          {
            String hostString = request.getHeader("Host").getValue();
            DeviceStorageRecord instanceTrustStore = deviceStorage.get("InstanceTrustStore");
            HashSet set = null;

            // A request flagged trust-all adds its host to a set whose storage record expires one
            // day after the set is first created; hosts added later share that expiry.
            if (request.getInstanceCertTrustAll())
            {
              if (instanceTrustStore == null)
              {
                set = new HashSet(3);
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, 1);
                DeviceStorageRecord trustStoreRecord = new DeviceStorageRecord(cal.getTime(), "InstanceTrustStore", set);
                deviceStorage.add(trustStoreRecord);
              }
              else
              {
                set = (HashSet)instanceTrustStore.getData();
              }

              set.add(hostString);
            }
            else if (instanceTrustStore != null && ((HashSet)instanceTrustStore.getData()).contains(hostString))
            {
              request.setInstanceCertTrustAll(true);
            }
          }

          if (globalCertTrustAll && (request.getInstanceCertTrustAll()))
          {
            // set up an SSL connection that trusts all certs
            host.setHost(destinationHost, destinationPort, httpsTrustAllProtocol);
          }
          else
          {
            host.setHost(destinationHost, destinationPort, "https");
          }
        }
        else
        {
          host.setHost(destinationHost, destinationPort, "http");
        }

        if (useProxy)
        {
        }

        try
        {
          // After execution, url is taken from the method's URI, so redirects the method followed
          // itself are reflected in Content-Location and transcoding.
          client.executeMethod(host, method);
          url = new URL(((HttpMethod)method).getURI().toString());
        }
        catch (UnknownHostException e)
        {
          sendBadRequestResponse((IPLayerLogger.getResource("UNKNOWN_HOST") + " " + url.toString()));
          return;
        }
        catch (NoRouteToHostException e)
        {
          sendBadRequestResponse((IPLayerLogger.getResource("UNKNOWN_HOST") + " " + url.toString()));
          return;
        }
        catch (ConnectException e)
        {
          sendBadRequestResponse((IPLayerLogger.getResource("CONNECTION_REFUSED") + " " + url.toString()));
          return;
        }
        catch (SocketException e)
        {
          sendBadRequestResponse((IPLayerLogger.getResource("SOCKET_EXCEPTION") + " " + e.getMessage()));
          return;
        }
        catch (SSLHandshakeException e)
        {
          // Here SSLHandshakeException is caught before its supertype SSLException, and both come
          // before IOException, so each gets its own status.
          if (globalCertTrustAll)
          {
            // Open a second connection that trusts all certs to fetch the server's certificate chain
            SSLSocket socket = (SSLSocket) trustAllFactory.createSocket(destinationHost, destinationPort);

            Certificate[] certificateChain = null;

            try
            {
              certificateChain = socket.getSession().getPeerCertificates();
            }
            catch (SSLPeerUnverifiedException peerEx)
            {
              throw new DeviceIOException(EXCEPTION_SSL_STATUS_CODE_GENERAL, peerEx.getMessage());
            }
            // report the certificate chain with status 126 (EXCEPTION_SSL_STATUS_CODE_CERT_CHAIN)
            throw new DeviceIOException(EXCEPTION_SSL_STATUS_CODE_CERT_CHAIN,
                                            new SSLVerificationException((X509Certificate[])certificateChain,
                                                                         destinationHost,
                                                                         destinationPort).toString());
          }
          else
          {
            // Without global trust-all, the device gets status 125 and the fixed access-denied
            // message.
            throw new DeviceIOException(EXCEPTION_SSL_STATUS_CODE_INSECURE_REQUSET, EXCEPTION_SSL_STATIC_INTERNAL_CERT_ERROR);
          }
        }
        catch (SSLException e)
        {
          throw new DeviceIOException(EXCEPTION_SSL_STATUS_CODE_GENERAL, e.getMessage());
        }
        catch (IOException e)
        {
          sendBadRequestResponse((IPLayerLogger.getResource("SOCKET_EXCEPTION") + " " + url.toString() + " " + e.getMessage()));
          return;
        }
        catch (Throwable t)
        {
          // Any other failure is logged with its stack trace and answered with a generic 400.
          t.fillInStackTrace();
          HttpHandlerLogger.logStackTraceOfThrowable(t);
          sendBadRequestResponse(IPLayerLogger.getResource("UNKNOWN_MDS_EXCEPTION"));
          return;
        }

        responseStatusCode = ((HttpMethod)method).getStatusLine().getStatusCode();

        switch (responseStatusCode)
        {
          // Only 301, 302, 303 and 307 are followed; without a Location header the loop ends and
          // the 3xx goes to the device unchanged.
          case HttpStatus.SC_MOVED_PERMANENTLY:
          case HttpStatus.SC_MOVED_TEMPORARILY:
          case HttpStatus.SC_SEE_OTHER:
          case HttpStatus.SC_TEMPORARY_REDIRECT:
          {
            // change uri
            Header locationHeader = ((HttpMethod)method).getResponseHeader("location");

            if (locationHeader != null)
            {
              String resp = locationHeader.getValue();
              url = new URL(url, resp);
              destinationHost = url.getHost();
              destinationPort = url.getPort();
              secureConnection = "https".equalsIgnoreCase(url.getProtocol());

              if (destinationPort == -1)
              {
                // get defaults
                destinationPort = (secureConnection == true) ? 443 : 80;
              }

              // set new host and request uri
              request.putHeader(new HttpHeader("Host", destinationHost));
              request.setRequestURI(url.getFile());
              hasPostRedir = true;

              // With the default of 20, the twentieth followed redirect leaves zero, the loop
              // stops and the check below raises an IOException, which ends as a 400 reply.
              maxRedirect--;

              ((HttpMethod)method).releaseConnection();
            }

            break;
          }
          default:
            break;
        }
      }
      while ((hasPostRedir == true) && (maxRedirect > 0));

      if ((hasPostRedir == true) && (maxRedirect == 0))
      {
        String info = IPLayerLogger.getResource("NUM_OF_HOST_REDIRECTIONS");
        IOException exception = new IOException(info);
        throw exception;
      }

      // create resp
      HttpResponse respMessage = createHttpResponse();
      // The status is read again because the loop variable may have been set on an earlier pass.
      responseStatusCode = ((HttpMethod)method).getStatusLine().getStatusCode();
      respMessage.setStatus(responseStatusCode, ((HttpMethod)method).getStatusLine().getReasonPhrase()); // get correct response

      // process response headers.  Don't send banned ones.
      Header[] respHeaders = ((HttpMethod)method).getResponseHeaders();

      for (int i = 0; i < respHeaders.length; ++i)
      {
        String hdrName = respHeaders[i].getName();

        // Transfer-encoding is dropped because the body is sent from the buffered byte array, not
        // in the server's encoding.
        if (!hdrName.equalsIgnoreCase("transfer-encoding"))
        {
          respMessage.setHeader(new HttpHeader(hdrName, respHeaders[i].getValue()));
        }
      }

      // process that authentication and proxy-authentication part
      switch (responseStatusCode)
      {
        // For 401 and 407, the challenge is saved as AuthorizationPending so the device's retry
        // with an Authorization header can be matched to it.
        case HttpStatus.SC_UNAUTHORIZED:
        case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
        {
          Header authorization;
          // 401 authorization
          if (responseStatusCode == HttpStatus.SC_UNAUTHORIZED)
          {
            authorization = ((HttpMethod)method).getResponseHeader("www-authenticate");
          }
          else  // 407 proxy-authorization
          {
            authorization = ((HttpMethod)method).getResponseHeader("proxy-authenticate");
          }

          if (authorization != null) // we have an authenticate header
          {
            Date expire = new Date(System.currentTimeMillis() + defaultServerConnectionTimeOut);  // right now plus two minutes
            deviceStorage.add(new DeviceStorageRecord(expire, "AuthorizationPending", authorization));  // save info for next fetch
          }

          HeaderElement[] authenticationTypeValues = (authorization != null) ? authorization.getValues() : new HeaderElement[0];
          int elementsLength = authenticationTypeValues.length;
          String name, realm, realmValue = null;

          // The realm shown is the last non-null element value; if none has one, the request host
          // is used.
          for (int i = 0; i < elementsLength; ++i) // Get applicable types
          {
            name = authenticationTypeValues[i].getName();
            realm = authenticationTypeValues[i].getValue();

            if (realm != null)
            {
              realmValue = realm;
            }
          }

          if (realmValue == null) // none supplied.  Steal the url for the domain.
          {
            realmValue = ((HttpMethod)method).getURI().getHost();
          }

          respMessage.removeHeader("www-authenticate");
          respMessage.removeHeader("proxy-authenticate");
          // Whatever scheme the server asked for, including NTLM or a 407 challenge, the device
          // sees only a Basic www-authenticate header; for a host "intra" with no realm this is
          // Basic realm="intra". The status code itself is passed through.
          respMessage.setHeader(new HttpHeader("www-authenticate", "Basic realm=\"" + realmValue + "\""));
          break;
        }
        default:
          break;
      }

      // process that set cookie part
      if (useCookies)
      {
        // With cookie support on, cookies stay in the HttpState saved below and are not sent to
        // the device.
        respMessage.removeHeader("set-cookie");
        respMessage.removeHeader("set-cookie2");
      }

      HttpHeader h = null;

      if (respMessage.hasHeader("Content-Location"))
      {
        h = respMessage.getHeader("Content-Location");
      }

      if (h != null)
      {
        // Content-Location always ends up holding the final URL after redirects, replacing any
        // value from the server.
        h.setValue(url.toExternalForm());
        respMessage.putHeader(h);
      }
      else
      {
        respMessage.putHeader(new HttpHeader("Content-Location", url.toExternalForm()));
      }

      // save httpstate
      httpState = client.getState();
      // The updated client state is stored with a two-hour expiry after every response that
      // reaches this point.
      Calendar ret = Calendar.getInstance();
      ret.add(Calendar.HOUR, 2);
      DeviceStorageRecord stateRecord = new DeviceStorageRecord(ret.getTime(), "HttpState", httpState);
      deviceStorage.add(stateRecord);

      // process the body
      byte[] content = ((HttpMethod)method).getResponseBody();
      respMessage.setContent(content);

      // Transcoding runs only when there is a body and uses the original Accept string captured
      // earlier.
      if (respMessage.hasContent())
      {
        transcoder.transcodeContent(respMessage, acceptTypeString, url, deviceIdentificationString, deviceConnectionId);
      }

      // Applied after transcoding, so the size limit applies to the body that is actually sent.
      processPacketSizeConstraint(respMessage);

      // send resp
      writeResponse(respMessage, deviceOutputStream);

      if (logging)
      {
        HttpHandlerLogger.log(4, HttpHandlerLogConstants.Value_SentToDevice, respMessage, deviceIdentificationString, deviceConnectionId);
      }

      stop();
    }
    catch (DeviceIOException e)
    {
      // SSL status exceptions go back to the caller instead of being turned into a 400 reply.
      throw e;
    }
    catch (IOException ioException)
    {
      ioException.printStackTrace();
      // Remaining IO errors, including an unknown method and the redirect limit, become a 400
      // reply.
      sendBadRequestResponse(IPLayerLogger.getResource("SOCKET_EXCEPTION") + " " + ioException.getMessage());
    }
  }

  /**
   * A factory that subclasses can override to supply their own request type.
   */
  public HttpRequest createHttpRequest()
  {
    return new HttpRequest();
  }

  /**
   * Copies exclude fields only once deviceRequest is set, and binds the device output stream to
   * the response.
   */
  public HttpResponse createHttpResponse()
  {
    HttpResponse response = new HttpResponse();

    if (deviceRequest != null)
    {
      response.setExcludeFields(deviceRequest.getExcludeFields());
    }

    response.setDeviceOutputStream(deviceOutputStream);
    return response;
  }

  /**
   * Hook for subclasses to change how a request is parsed from the device stream.
   */
  protected void readRequest(HttpRequest request, InputStream in) throws IOException
  {
    request.readFromStream(in);
  }

  /**
   * Hook for subclasses to change how a response is written to the device.
   */
  protected void writeResponse(HttpResponse response, OutputStream out) throws IOException
  {
    response.sendTransmission(out);
  }

  /**
   * Each stream is closed only if it is non-null; the output stream is closed before the input
   * stream.
   */
  public void stop() throws IOException
  {
    if (deviceOutputStream != null)
    {
      deviceOutputStream.close();
    }

    if (deviceInputStream != null)
    {
      deviceInputStream.close();
    }
  }

  /**
   * Must be called before start to have the request sent over https.
   */
  public void setSecureConnection(boolean isSecure)
  {
    secureConnection = isSecure;
  }

  /**
   * Builds an HTTP/1.0 400 text/plain reply whose body is statusInfo in the platform default
   * encoding; with null, the body is empty with length zero. It then closes the device streams.
   */
  private void sendBadRequestResponse(String statusInfo) throws IOException
  {
    HttpResponse response = createHttpResponse();
    response.setVersion("HTTP/1.0");
    response.setStatus(400);
    response.setContentType("text/plain");

    if (statusInfo != null)
    {
      byte[] content = statusInfo.getBytes();
      response.setContentLength(content.length);
      response.setContent(content);
    }
    else
    {
      response.setContentLength(0);
      response.setContent(null);
    }

    writeResponse(response, deviceOutputStream);

    if (logging)
    {
      HttpHandlerLogger.log(4, HttpHandlerLogConstants.Value_SentToDevice, response, deviceIdentificationString, deviceConnectionId);
    }

    stop();
  }

  /**
   * The BESName property selects the proxy configuration that is queried for this URL.
   */
  private void initializeProxy(String url) throws IOException
  {
    String desiredConfig = properties.getProperty("BESName");
    proxies = HttpProxyManager.getInstance().getActiveHttpProxyConfiguration().getProxies(desiredConfig, url);
  }

  /**
   * The limit is MaxNumberOfKBytesToSend times 1024, less 2048 bytes; with the default 128 that
   * gives 131072 - 2048 = 129024, so a body of 129024 bytes or more is replaced by a 413 reply
   * carrying the HTTP_STATUS_413 text. Only the body length is checked.
   */
  private void processPacketSizeConstraint(HttpResponse response)
  {
    RimPublicProperties properties = RimPublicProperties.getInstance();
    int size = properties.getIntProperty("IPPP.connection.MaxNumberOfKBytesToSend", 128) * 1024;
    int desired = size - 2048;
    byte[] content = response.getContent();

    if (content != null && desired <= content.length)
    {
      StatisticsLogger.increment("ConnectionsTruncated");
      // The response state is reset before the 413 reply is built, so none of the server's status,
      // headers or body is sent.
      response.resetState();
      response.setVersion("HTTP/1.0");
      response.setStatus(HttpStatus.SC_REQUEST_ENTITY_TOO_LARGE);
      response.setContentType("text/plain");
      byte[] newContent = IPLayerLogger.getResource("HTTP_STATUS_413").getBytes();
      response.setContentLength(newContent.length);
      response.setContent(newContent);

      return;
    }
  }
}
