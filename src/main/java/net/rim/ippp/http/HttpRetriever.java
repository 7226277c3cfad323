/*
 * Fetches a resource over HTTP or HTTPS for a device and turns every failure into either an error
 * response or a coded exception. retrieve builds a GET request from a URL and hands it to
 * doRequest. doRequest first lets handleRequest prepare headers, the per-host trust set,
 * transcoding and authentication. When handleRequest returns null, the request goes out through
 * serverConnection and the reply is copied into a fresh response; finishResponse then handles
 * cookies, dispatches and optionally transcodes. initialize must run before any request, because
 * it creates serverConnection, sets running and binds the per-device storage that the other
 * methods read and write.
 */
package net.rim.ippp.http;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.PrivilegedActionException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.StringTokenizer;

import javax.net.ssl.SSLException;
import javax.security.auth.login.LoginException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.Version;
import net.rim.ippp.threading.JobRunner2;
import net.rim.ippp.admin.MappingCache;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.protocol.http.HttpConnection2;
import net.rim.ippp.ssl.CertificateMismatchException;
import net.rim.ippp.ssl.ServerProtocolException;
import net.rim.ippp.ssl.CertificateRequiredException;
import net.rim.ippp.http2.HttpLogger;
import net.rim.ippp.http2.HttpLogResources;
import net.rim.ippp.stream.error.CodedIOException;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.cookie2.CookieStore2;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.ietf.jgss.GSSException;

public class HttpRetriever extends MdsHttpHandler {
  private String label;
  /**
   * When true, handleRequest applies a Content-Transcoder or Accept-based device transcoding, and
   * finishResponse transcodes any response that has content.
   */
  private boolean transcoding;

  /**
   * Creates a retriever that never transcodes.
   */
  public HttpRetriever(String label) {
    this(label, false);
  }

  public HttpRetriever(String label, boolean transcoding) {
    super();
    this.label = label;
    this.transcoding = transcoding;
  }

  /**
   * Same as the three-argument form, with no source headers to copy.
   */
  public HttpResponse retrieve(URL url, String targetMIMEType) throws IOException {
    return retrieve(url, targetMIMEType, null);
  }

  /**
   * Only http and https are accepted, compared without case; any other scheme throws before the
   * request is touched.
   */
  public HttpResponse retrieve(URL url, String targetMIMEType, HttpRequest sourceRequest)
      throws IOException {
    String protocol = url.getProtocol();
    if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
      throw new IOException(HttpLogger.getResource("INVALID_RESOURCE_URI_SCHEME") + " " + protocol);
    }
    // secure must be set before doRequest, because the job name, the URL rebuilt in handleRequest
    // and the HTTPS trust and redirect handling all branch on it.
    secure = "https".equalsIgnoreCase(protocol);
    serverConnection.setSecureConnection(secure);
    HttpRequest httpRequest = getRequest();
    if (sourceRequest != null) {
      // Source headers are copied first, so the method, Host, Accept and User-Agent set below
      // override any copied values.
      httpRequest.copyHeadersFrom(sourceRequest, true);
    }
    httpRequest.setMethod("GET");
    if (httpRequest.getVersion() == null) {
      httpRequest.setVersion("HTTP/1.1");
    }

    String path = url.getPath();
    String query = url.getQuery();
    String ref = url.getRef();

    if (query != null && query.length() > 0) {
      path = path + "?" + query;
    }

    if (ref != null && ref.length() > 0) {
      path = path + "#" + ref;
    }
    httpRequest.setRequestURI(path);

    // getAuthority keeps an explicit port, for example "h:8443", which handleRequest later splits
    // to choose the host name and port.
    httpRequest.setHeader(new HttpHeader("Host", url.getAuthority()));
    httpRequest.setHeader(new HttpHeader("Accept", targetMIMEType));
    String UAString = "MDS_" + Version.getVersionString();
    httpRequest.setHeader(new HttpHeader("User-Agent", UAString));
    return doRequest(httpRequest);
  }

  /**
   * Returns a response to a given request.
   *
   * @param request The request to be serviced.
   * @return The response. If there is an error in processing, a bad response
   *         is returned rather than null.
   */
  @Override
  public HttpResponse doRequest(HttpRequest request) throws IOException {
    // Kept in a field because finishResponse reads this.request when parsing Set-Cookie headers.
    this.request = request;
    Thread thisThread = Thread.currentThread();
    if (thisThread instanceof JobRunner2) {
      JobRunner2 jobRunnerThread = (JobRunner2) thisThread;
      StringBuilder jobName = new StringBuilder();
      jobName.append(this.request.getMethod());
      jobName.append(' ');
      jobName.append(secure ? "https://" : "http://");
      jobName.append(this.request.getRemoteHost());
      jobName.append(this.request.getRequestURI());
      jobRunnerThread.setJobName(jobName.toString());
    }
    // If the handler is not running, this blank response is returned without logging,
    // finishResponse or close.
    HttpResponse response = getResponse();
    try {
      if (!running)
        return response;
      // An empty id keeps the log calls and setMdsName non-null, and handleRequest treats it as
      // having no device id, so device headers are stripped.
      if (deviceId == null) {
        deviceId = "";
      }
      HttpLogger.log(4, HttpLogResources.receivedFromTranscoderLabel, this.request, deviceId, deviceType, secure);
      // A non-null result is a locally built error or challenge and skips the server; null means
      // the request must be forwarded.
      response = this.handleRequest(this.request);
      if (response == null) // If not, we didnt handle the response
      {
        HttpLogger.log(4, HttpLogResources.sentToServerLabel, this.request, deviceId, deviceType, secure);
        this.serverConnection.setMdsName(deviceId);
        this.serverConnection.sendRequest(this.request);        
        // The proxy credentials are read back from the connection after the send and kept in
        // fields.
        this.userName = this.serverConnection.getProxyUser();
        this.password = this.serverConnection.getProxyPassword();
        // A fresh response is filled from the server reply; an invalid reply is replaced by a
        // server error that names the host.
        response = getResponse();
        HttpResponse serverResponse = this.serverConnection.readResponse();
        response.copyFrom(serverResponse);
        if (!response.isValid()) {
          sendServerError(response, ProxyLogger.getResource("BAD_RESPONSE") + " " + "[" + serverConnection.getHostName() + "]");
        }
      }
      HttpLogger.log(4, HttpLogResources.receivedFromServerLabel, response, deviceId, deviceType, secure);
    } catch (UnknownHostException uhe) {
      response = getResponse();
      if (serverConnection.isUsingProxy()) {
        HttpLogger.log(2, ProxyLogger.getResource("INVALID_HTTP_PROXY") + ": " + ProxyLogger.getResource("UNKNOWN_HOST") + " " + serverConnection.getProxyHost() + ":" + serverConnection.getProxyPort());
        sendBadRequest(response, ProxyLogger.getResource("INVALID_HTTP_PROXY"));
      } else {
        sendBadRequest(response, ProxyLogger.getResource("UNKNOWN_HOST") + " " + serverConnection.getHostName() + ":" + serverConnection.getPort());
      }
    } catch (NoRouteToHostException nre) {
      response = getResponse();
      if (serverConnection.isUsingProxy()) {
        HttpLogger.log(2, ProxyLogger.getResource("INVALID_HTTP_PROXY") + ": " + ProxyLogger.getResource("UNKNOWN_HOST") + " " + serverConnection.getProxyHost() + ":" + serverConnection.getProxyPort());
        sendBadRequest(response, ProxyLogger.getResource("INVALID_HTTP_PROXY"));
      } else {
        sendBadRequest(response, ProxyLogger.getResource("UNKNOWN_HOST") + " " + serverConnection.getHostName() + ":" + serverConnection.getPort());
      }
    } catch (ConnectException ce) {
      response = getResponse();
      if (serverConnection.isUsingProxy()) {
        HttpLogger.log(2, ProxyLogger.getResource("INVALID_HTTP_PROXY") + ": " + ProxyLogger.getResource("CONNECTION_REFUSED") + " " + serverConnection.getProxyHost() + ":" + serverConnection.getProxyPort());
        sendBadRequest(response, ProxyLogger.getResource("INVALID_HTTP_PROXY"));
      } else {
        sendBadRequest(response, ProxyLogger.getResource("CONNECTION_REFUSED") + " " + serverConnection.getHostName() + ":" + serverConnection.getPort());
      }
    } catch (SocketException se) {
      response = getResponse();
      sendBadRequest(response, ProxyLogger.getResource("SOCKET_EXCEPTION") + " " + se.getMessage());
    } catch (PrivilegedActionException pae) {
      response = getResponse();
      Exception wrappedE = pae.getException();
      if (wrappedE instanceof UnknownHostException || wrappedE instanceof NoRouteToHostException) {
        sendBadRequest(response, ProxyLogger.getResource("UNKNOWN_HOST") + " " + serverConnection.getHostName() + ":" + serverConnection.getPort());
      } else if (wrappedE instanceof ConnectException) {
        sendBadRequest(response, ProxyLogger.getResource("CONNECTION_REFUSED") + " " + serverConnection.getHostName() + ":" + serverConnection.getPort());
      } else {
        sendServerError(response, ProxyLogger.getResource("UNKNOWN_MDS_EXCEPTION") + " " + wrappedE.getMessage());
        HttpLogger.logStackTraceOfThrowable(pae);
        HttpLogger.logStackTraceOfThrowable(wrappedE);
      }
    } catch (CertificateRequiredException cre) {
      throw new CodedIOException((byte) 125, "Access Denied: Insecure SSL Request");
    } catch (ServerProtocolException spe) {
      throw new CodedIOException((byte) -128, spe.toString());
    }catch (CertificateMismatchException cme) {
      throw new CodedIOException((byte) 126, cme.toString());
    } catch (SSLException se) {
      throw new CodedIOException((byte) 124, se.getMessage());
    } catch (IOException ioe) {
      response = getResponse();
      sendBadRequest(response, ProxyLogger.getResource("SOCKET_EXCEPTION") + " " + ioe.getMessage());
    } catch (SecurityException se) {
      HttpLogger.log(4, deviceId + ' ' + se.getMessage());
      response = getResponse();
      sendBadRequest(response, se.getMessage());
    } catch (Throwable t) {
      t.fillInStackTrace();
      HttpLogger.logStackTraceOfThrowable(t);
      response = getResponse();
      sendServerError(response, ProxyLogger.getResource("UNKNOWN_MDS_EXCEPTION"));
    }
    // Let's get the destination proxy for this response.
    proxyRealm = this.serverConnection.getProxyHost();
    // The key is "HOST@" followed by the proxy host, for example "HOST@gw1", or just "HOST@" when
    // there is no proxy.
    String hostKey = "HOST@";
    if (proxyRealm != null)
      hostKey += proxyRealm;
    this.proxyKey = hostKey;

    // Runs for every response that reaches this point, so locally built errors also pass through
    // cookie handling and dispatch.
    finishResponse(response);
    HttpLogger.log(4, HttpLogResources.sentToTranscoderLabel, response, deviceId, deviceType, secure);
    close();
    // Removing the record after each request means a host trusted in handleRequest stays trusted
    // only until this request finishes.
    DeviceStorageRecord usertStr = storage.get("InstanceTrustStore");
    if (usertStr != null) {
      storage.remove(usertStr);
    }
    return response;
  }

  // This is where we can handle the request; returns null if it is to be sent to the server.
  //
  private HttpResponse handleRequest(HttpRequest request) throws MalformedURLException, UnknownHostException, IOException, LoginException, HttpContentTranscoderException, GSSException, PrivilegedActionException {
    // An invalid request is answered at once with a bad request naming the device id.
    if (request.isValid()) {
      // Add the normal http headers...
      HttpHeader hostHeader = request.getHeader("Host");
      if (hostHeader != null) {
        String host = hostHeader.getValue().trim();
        if (host.length() != 0) {
          String hostName = serverConnection.getHostName();
          int port = serverConnection.getPort();
          // The Host value is split at ':', so "h:8443" gives host h and port 8443; with no port
          // part, the connection's current port is kept.
          StringTokenizer st = new StringTokenizer(host, ":");
          if (st.hasMoreTokens()) {
            hostName = st.nextToken();
            if (st.hasMoreTokens())
              port = Integer.parseInt(st.nextToken());
          }
          if (secure)
            url = new URL("https", hostName, port, request.getRequestURI());
          else
            url = new URL("http", hostName, port, request.getRequestURI());

          // Device identification headers are sent only when there is a non-empty device id and
          // the host passes matchesDomain.
          if ((this.deviceId != null) && (this.deviceId.length() != 0) && (hostName != null) && (matchesDomain(hostName))) {
            // Depending on the local settings, add the proper device id header.
            boolean useDeviceID = (this.headerFlags & 1) != 0;
            boolean useEmail = (this.headerFlags & 2) != 0;
            String email = null;
            if (useEmail) {
              email = MappingCache.getInstance().getPinForKey(this.deviceId);
              if (email == null)
                useDeviceID = true;
              else
                request.putHeader(new HttpHeader("Rim-device-email", email));
            }
            if (useDeviceID)
              request.putHeader(new HttpHeader("Rim-device-id", this.deviceId));
          } else {
            // Otherwise strip any device identification headers.
            request.removeHeader("Rim-device-id");
            request.removeHeader("Rim-device-email");
          }
        } else {
          // With an empty or missing Host, the request URI must be absolute, or new URL throws
          // MalformedURLException.
          url = new URL(request.getRequestURI());
        }
      } else {
        url = new URL(request.getRequestURI());
      }
      // A Connection header already on the request is kept; only its absence defaults to close.
      if (!request.hasHeader("Connection")) {
        // Default to a non-persistent connection.
        request.setHeader(new HttpHeader("Connection", "close"));
      }
      String UAString = "MDS_" + Version.getVersionString();
      request.setHeader(new HttpHeader("Via", UAString));

      // Check to see if we need to add anything for https.
      if (secure) {
        // When the request asks to trust all certificates, the host joins a per-device set stored
        // for one minute; a later request to a host already in that set gets trust-all turned on.
        if (request.hasHeader("Host")) {
          String host = request.getHeader("Host").getValue();
          // Check for unknown server certs...
          DeviceStorageRecord trustStr = storage.get("InstanceTrustStore");
          HashSet serverTrustStore = null;
          if (request.getInstanceCertTrustAll()) {
            if (trustStr == null) {
              serverTrustStore = new HashSet(3);
              Calendar calendar = Calendar.getInstance();
              calendar.add(Calendar.MINUTE, 1);
              DeviceStorageRecord trustStore = new DeviceStorageRecord(calendar.getTime(), "InstanceTrustStore", serverTrustStore);
              storage.add(trustStore);
            } else
              serverTrustStore = (HashSet) trustStr.getData();
            serverTrustStore.add(host);
          } else if (trustStr != null && ((HashSet) trustStr.getData()).contains(host)) {
            request.setInstanceCertTrustAll(true);
          }
        }
        // HTTPS redirects are followed only when x-rim-redirect-https is present, and that header
        // is removed so it is not forwarded.
        if (request.getHeader("x-rim-redirect-https") == null) {
          // Don't redirect HTTPS
          serverConnection.setFollowRedirects(false);
        } else {
          serverConnection.setFollowRedirects(true);
          request.removeHeader("x-rim-redirect-https");
        }
        serverConnection.setTrustAllCertificates(request.getInstanceCertTrustAll());
      }
      HttpHeader acceptHeader = request.getHeader("Accept");
      if (acceptHeader != null) {
        combinedAccept = acceptHeader.getCombinedValues();
        if (combinedAccept != null && combinedAccept.length() == 0) {
          combinedAccept = "*/*";
          request.putHeader(new HttpHeader("Accept", combinedAccept));
        } else {
          // Cookie handling is turned off for script requests.
          if (cookieSupport && (combinedAccept.indexOf("application/x-javascript") >= 0 || combinedAccept.indexOf("application/vnd.rim.jscriptc") >= 0))
            cookieSupport = false;
        }
      } else {
        combinedAccept = "*/*";
        request.putHeader(new HttpHeader("Accept", combinedAccept));
      }
      // We do not want spaces ...
      combinedAccept = combinedAccept.trim();

      // Here we see if we have a gateway properties tag set.  If we do,
      // we need to see if we have it in this device's persistant store.
      // If we don't have it in the local store, we need to add it.
      HttpHeader gwPropsHeader = request.getHeader("x-rim-gw-properties");
      // The stored gateway properties are replaced only when the header value differs from the one
      // already stored.
      if (gwPropsHeader != null) {
        String gwHeaderVal = gwPropsHeader.getValue();
        DeviceStorageRecord gwStr = storage.get("GWProperties");
        // See if this header exists in  our local store.
        // If we don't have it in out store, add it.
        if (gwStr == null || !((String) gwStr.getData()).equals(gwHeaderVal))
          storage.add(new DeviceStorageRecord("GWProperties", gwHeaderVal));
      }
      // Only done for the transcoding client.
      // First check for a Content-Transcoder header...
      if (transcoding) {
        // The header is removed so it is never forwarded; its value is kept in transcoderName to
        // select the transcoder.
        HttpHeader contentTranscoderHeader = request.getHeader("Content-Transcoder");
        if (contentTranscoderHeader != null) {
          /// Remove the header
          request.removeHeader(contentTranscoderHeader);
          transcoderName = contentTranscoderHeader.getValue();
          if (transcoderName == null) {
            HttpResponse err = getResponse();
            sendBadRequest(err, ProxyLogger.getResource("TRANSCODER_DOES_NOT_EXIST") + "[" + transcoderName + "]");
            return err;
          }
        }
        String contentTranscoder = null;
        if (transcoderName != null) {
          contentTranscoder = transcoderName;
        }

        // If the device requests a transcoder, go ahead and apply it to the device.
        if (contentTranscoder != null) {
          // If it cannot be created, we will return a 'bad request'
          transcoder = HttpContentTranscodersList.create(contentTranscoder);
          // A name that HttpContentTranscodersList cannot create produces a bad request instead of
          // forwarding.
          if (transcoder == null) {
            HttpResponse err = getResponse();
            sendBadRequest(err, ProxyLogger.getResource("TRANSCODER_DOES_NOT_EXIST") + "[" + contentTranscoder + "]");
            return err;
          }
          transcoder.setURL(url);
          transcoder.transcodeDevice(request, null);
        }
        // No transcoder requested: fall back to the accept header.
        if (transcoderName == null) {
          // Process the accept header for the transcoding client...
          processAcceptHeader(request);
        }
      }

      // Authorization takes precedence over Proxy-Authorization, and either one is used only when
      // authSupport is on.
      HttpHeader authHeader = null;
      if (request.hasHeader("Authorization")) {
        authHeader = request.getHeader("Authorization");
      } else if (request.hasHeader("Proxy-Authorization")) {
        authHeader = request.getHeader("Proxy-Authorization");
      }
      if (authHeader != null && this.authSupport) {
        String authChallenge = resumeAuthentication(authHeader, request);
        // If the challenge is not null, let's return it to the transcoder.
        if (authChallenge != null) {
          HttpResponse challengeResponse = getResponse();
          sendSignOnChallenge(challengeResponse, authChallenge);
          return challengeResponse;
        }
        // Else let's fall through and try it.
      }
      // Add any stored cookies to the outgoing request.
      addCookies(request);
    } else {
      HttpResponse err = getResponse();
      sendBadRequest(err, ProxyLogger.getResource("BAD_REQUEST_BB") + " " + "[" + this.deviceId + "]");
      return err;
    }
    // Null tells doRequest to forward the prepared request to the server.
    return null;
  }

  /**
   * The per-device cookie store is created lazily and kept in storage under "CookieStore".
   */
  private void finishResponse(HttpResponse response) throws IOException {
    // Here we check to see if we need to do anything with cookies.
    DeviceStorageRecord cookieStr = storage.get("CookieStore");
    CookieStore2 cookieStore = null;
    if (this.cookieSupport) {
      if (cookieStr == null) {
        cookieStore = new CookieStore2(this.deviceId);
        cookieStr = new DeviceStorageRecord("CookieStore", cookieStore);
        storage.add(cookieStr);
      }
      cookieStore = (CookieStore2) cookieStr.getData();
      // Set-Cookie headers are parsed and stripped both before and after dispatchResponse, so none
      // reach the caller.
      cookieStore.parseSetCookieHeader(request, response);
      response.removeHeader("set-cookie");
      response.removeHeader("set-cookie2");
    }
    dispatchResponse(response);
    if (this.cookieSupport) {
      cookieStore.parseSetCookieHeader(request, response);
      //Get rid of the cookie headers. We dont need them anymore
      response.removeHeader("set-cookie");
      response.removeHeader("set-cookie2");
    }
    // Transcoding runs last, after cookies and dispatch, and only for responses with content.
    if (transcoding && response.hasContent())
      transcodeResponse(response);
  }

  public void initialize() {
    // Initializes without a device id and with device type 0.
    initialize(null, 0);
  }

  /**
   * Must run before retrieve or doRequest. When no properties are available, no connection is
   * created and cookies and authentication stay off.
   */
  public void initialize(String deviceId, int deviceType) {
    RimPublicProperties proxyProps = RimPublicProperties.getInstance();
    setDeviceId(deviceId);
    setDeviceType(deviceType);
    if (proxyProps != null) {
      this.serverConnection = new HttpConnection2();
      this.serverConnection.setSecureConnection(secure);
      this.running = true;
      this.serverConnection.setSoTimeout(proxyProps.getIntProperty("application.handler.http.server.connection.timeout", serverConnectionTimeout));
      this.serverConnection.setCheckCertificates(proxyProps.getBooleanProperty("application.handler.https.allowUntrustedServer", false));
      this.serverConnection.setSoTimeout(proxyProps.getIntProperty("application.handler.http.server.connection.timeout", serverConnectionTimeout));
      this.cookieSupport = proxyProps.getBooleanProperty("application.handler.http.CookieSupport", false);
      this.authSupport = proxyProps.getBooleanProperty("application.handler.http.AuthenticationSupport", false);
      // The default authentication timeout is 60 * 60 * 1000 ms, one hour.
      this.authTimeout = proxyProps.getLongProperty("application.handler.http.AuthenticationTimeout", 60 * 60 * 1000L);
    } else {
      this.cookieSupport = false;
      this.authSupport = false;
    }
    // Storage is bound to the given device id, which is null in the no-argument form.
    storage = DeviceStorage.getDeviceStorageFor(deviceId);
  }
}
