/*
 * Runs one HTTP or HTTPS GET for a transcoder. It accepts a ready request or builds one from a
 * URL, rewrites the request's headers for the device, fetches the content over an HttpConnection,
 * and returns the server's response after cookie handling and optional content transcoding.
 * initialize must be called before start: it creates the HttpConnection, sets shouldContinue,
 * reads the cookie and authentication settings, and binds the per-device storage. start(URL, ...)
 * only builds a request and passes it to start(HttpRequest). That method calls
 * processDeviceRequest, which either returns an error response or returns null so the content is
 * fetched, and then calls processServerResponse. The per-device _storage is shared by all three,
 * and holds a host trust set, gateway properties and the cookie store.
 */
package net.rim.protocol.iplayer.connection.handler.device.http;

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
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpConnection;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpHandlerLogConstants;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpHandlerLogger;
import net.rim.protocol.iplayer.connection.handler.device.https.SSLHostVerifierException;
import net.rim.protocol.iplayer.connection.handler.device.https.SSLInsecureRequestException;
import net.rim.protocol.iplayer.connection.handler.device.https.SSLVerificationException;
import net.rim.protocol.iplayer.device.exception.DeviceIOException;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.web.cookie2.CookieStore2;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.ietf.jgss.GSSException;

/**
 * TranscoderHandler a handler to handle server data
 */
public class TranscoderHandler extends Core {

    private String  _transcoderName;

    /**
     * Controls two steps: transcoding of request headers in processDeviceRequest and transcoding
     * of response content in processServerResponse.
     */
    private boolean _applyTranscoding;

    /**
     * Transcoding is off by default, so only header rewriting, fetching and cookie handling
     * happen.
     */
    public TranscoderHandler(String transcoderName) {
        this(transcoderName, false);
    }

    public TranscoderHandler(String transcoderName, boolean applyTranscoding) {
        _transcoderName = transcoderName;
        _applyTranscoding = applyTranscoding;
    }

    /**
     * Passes no template request, so the request carries only the defaults set by the
     * three-argument overload.
     */
    public HttpResponse start(URL url, String allowedMimeType) throws IOException {
        return start(url, allowedMimeType, null);
    }

    /**
     * Only http and https are accepted, in any letter case. For example, a URL with the scheme ftp
     * throws an IOException whose message ends in " ftp". Headers are copied from httpRequest when
     * one is given. The method is then forced to GET whatever the copied request said, and
     * HTTP/1.1 is used only when the copy left no version.
     */
    public HttpResponse start(URL url, String allowedMimeType, HttpRequest httpRequest) throws IOException {
        String protocol = url.getProtocol();
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
            throw new IOException(HttpHandlerLogger.getResource("INVALID_RESOURCE_URI_SCHEME") + " " + protocol);
        }
        // Sets the flag on both the handler and the connection before the fetch, because
        // processDeviceRequest later reads it to choose the URL scheme, the trust-store handling
        // and the redirect handling.
        secureConnection = "https".equalsIgnoreCase(protocol);
        httpConnection.setSecureConnection(secureConnection);
        HttpRequest incomingHttpRequest = createHttpRequest();
        if (httpRequest != null) {
            incomingHttpRequest.copyHeadersFrom(httpRequest, true);
        }
        incomingHttpRequest.setMethod("GET");
        if (incomingHttpRequest.getVersion() == null) {
            incomingHttpRequest.setVersion("HTTP/1.1");
        }

        String file = url.getPath();
        String query = url.getQuery();
        String ref = url.getRef();

        if (query != null && query.length() > 0) {
            file += "?" + query;
        }
        if (ref != null && ref.length() > 0) {
            file += "#" + ref;
        }

        incomingHttpRequest.setRequestURI(file);
        incomingHttpRequest.setHeader(new HttpHeader("Host", url.getAuthority()));
        incomingHttpRequest.setHeader(new HttpHeader("Accept", allowedMimeType));
        return start(incomingHttpRequest);
    }

    /**
     * Any failure that the catches map becomes an error response, and that response still goes
     * through processServerResponse. The SSL exceptions are the exception: they escape as
     * DeviceIOException.
     */
    @Override
    public HttpResponse start(HttpRequest httpRequest) throws IOException {
        // Stored in the inherited field, because processServerResponse reads it when it parses
        // Set-Cookie headers against the request.
        request = httpRequest;
        HttpResponse httpResponse = createHttpResponse();
        try {
            // When initialize did not set shouldContinue, the empty response is returned at once.
            // No logging, fetching, stop or storage cleanup happens in that case.
            if (!shouldContinue) {
                return httpResponse;
            }
            // An empty string stands for no device here. processDeviceRequest treats it the same
            // as null and strips the device headers.
            if (deviceIdentificationString == null) {
                deviceIdentificationString = "";
            }

            HttpHandlerLogger.log(4, HttpHandlerLogConstants.Value_ReceivedFromTranscoder,
                    request, deviceIdentificationString, deviceConnectionId);

            // Process the incoming HTTP request from the Device.
            // A non-null value is the response to send back to the Transcoder.
            // A null value means the requested content must be fetched.
            httpResponse = processDeviceRequest(request);
            // A non-null result is an error response built in processDeviceRequest, so the fetch
            // is skipped.
            if (httpResponse == null) {
                // Fetch the content from the server in the form of an
                // HttpResponse and send it to the Transcoder
                HttpHandlerLogger.log(4, HttpHandlerLogConstants.Value_SentToServer,
                        request, deviceIdentificationString, deviceConnectionId);
                httpConnection.setPinString(deviceIdentificationString);
                // open sends the request. Its response is copied into a fresh object so the rest
                // of the method works on a response owned by this handler.
                httpConnection.open(request);
                httpResponse = createHttpResponse();
                httpResponse.copyFrom(httpConnection.getHttpResponse());
                // A malformed server response becomes an internal server error that names the
                // target host.
                if (!httpResponse.isValid()) {
                    mapInternalServerErrorResponse(httpResponse, IPLayerLogger.getResource("BAD_RESPONSE") + " ["
                                                                 + httpConnection.getInstanceHostName() + "]");
                }
            }
            HttpHandlerLogger.log(4, HttpHandlerLogConstants.Value_ReceivedFromServer,
                    httpResponse, deviceIdentificationString, deviceConnectionId);
        } catch (UnknownHostException he) {
            httpResponse = createHttpResponse();
            if (httpConnection.isProxyTunnel()) {
                HttpHandlerLogger.log(2,
                                IPLayerLogger.getResource("INVALID_HTTP_PROXY") + ": "
                                                + IPLayerLogger.getResource("UNKNOWN_HOST") + " "
                                                + httpConnection.getProxyHostName() + ":"
                                                + httpConnection.getProxyPortNumber());
                mapBadRequestResponse(httpResponse, IPLayerLogger.getResource("INVALID_HTTP_PROXY"));
            } else {
                mapBadRequestResponse(httpResponse, IPLayerLogger.getResource("UNKNOWN_HOST") + " "
                                                    + httpConnection.getInstanceHostName() + ":"
                                                    + httpConnection.getInstancePortNumber());
            }
        } catch (NoRouteToHostException ne) {
            // Handled exactly like an unknown host. These specific SocketException subclasses must
            // be caught before the generic SocketException catch below, or they would never reach
            // their own branches.
            httpResponse = createHttpResponse();
            if (httpConnection.isProxyTunnel()) {
                HttpHandlerLogger.log(2,
                                IPLayerLogger.getResource("INVALID_HTTP_PROXY") + ": "
                                                + IPLayerLogger.getResource("UNKNOWN_HOST") + " "
                                                + httpConnection.getProxyHostName() + ":"
                                                + httpConnection.getProxyPortNumber());
                mapBadRequestResponse(httpResponse, IPLayerLogger.getResource("INVALID_HTTP_PROXY"));
            } else {
                mapBadRequestResponse(httpResponse, IPLayerLogger.getResource("UNKNOWN_HOST") + " "
                                                    + httpConnection.getInstanceHostName() + ":"
                                                    + httpConnection.getInstancePortNumber());
            }
        } catch (ConnectException ce) {
            // A refused connection follows the same proxy-or-target split, using the
            // connection-refused message.
            httpResponse = createHttpResponse();
            if (httpConnection.isProxyTunnel()) {
                HttpHandlerLogger.log(2,
                                IPLayerLogger.getResource("INVALID_HTTP_PROXY") + ": "
                                                + IPLayerLogger.getResource("CONNECTION_REFUSED") + " "
                                                + httpConnection.getProxyHostName() + ":"
                                                + httpConnection.getProxyPortNumber());
                mapBadRequestResponse(httpResponse, IPLayerLogger.getResource("INVALID_HTTP_PROXY"));
            } else {
                mapBadRequestResponse(httpResponse, IPLayerLogger.getResource("CONNECTION_REFUSED") + " "
                                                    + httpConnection.getInstanceHostName() + ":"
                                                    + httpConnection.getInstancePortNumber());
            }
        } catch (SocketException se) {
            // Any other socket failure becomes a bad request that carries the exception's own
            // message.
            httpResponse = createHttpResponse();
            mapBadRequestResponse(httpResponse, IPLayerLogger.getResource("SOCKET_EXCEPTION") + " " + se.getMessage());
        } catch (PrivilegedActionException pae) {
            // Checked exceptions raised inside privileged actions arrive wrapped. The cause is
            // unwrapped and mapped like the direct cases, but without the proxy distinction. Any
            // other cause becomes an internal server error, and both stack traces are logged.
            httpResponse = createHttpResponse();
            Exception privilegedException = pae.getException();
            if ((privilegedException instanceof UnknownHostException)
                                            || (privilegedException instanceof NoRouteToHostException)) {
                mapBadRequestResponse(httpResponse, IPLayerLogger.getResource("UNKNOWN_HOST") + " "
                                                    + httpConnection.getInstanceHostName() + ":"
                                                    + httpConnection.getInstancePortNumber());
            } else if (privilegedException instanceof ConnectException) {
                mapBadRequestResponse(httpResponse, IPLayerLogger.getResource("CONNECTION_REFUSED") + " "
                                                    + httpConnection.getInstanceHostName() + ":"
                                                    + httpConnection.getInstancePortNumber());
            } else {
                mapInternalServerErrorResponse(httpResponse, IPLayerLogger
                                .getResource("UNKNOWN_MDS_EXCEPTION") + " " + privilegedException.getMessage());
                HttpHandlerLogger.logStackTraceOfThrowable(pae);
                HttpHandlerLogger.logStackTraceOfThrowable(privilegedException);
            }

        } catch (SSLInsecureRequestException sslire) {
            // SSL failures are not turned into responses. They leave as DeviceIOException with a
            // byte code, so the proxy recording, processServerResponse, stop and trust-store
            // removal after the try do not run on these paths.
            throw new DeviceIOException((byte) 125,
                            "Access Denied: Insecure SSL Request");
        } catch (SSLHostVerifierException shve) {
            throw new DeviceIOException((byte) -128,
                            shve.toString());
        } catch (SSLVerificationException sslve) {
            throw new DeviceIOException((byte) 126,
                            sslve.toString());
        } catch (SSLException ssle) {
            // Placed after the more specific SSL catches and before the IOException catch, which
            // would otherwise absorb it.
            throw new DeviceIOException((byte) 124,
                            ssle.getMessage());
        } catch (IOException e) {
            // Also receives a MalformedURLException from processDeviceRequest, for example an
            // empty Host header with a relative request URI. It becomes a bad request with the
            // socket-exception message.
            httpResponse = createHttpResponse();
            mapBadRequestResponse(httpResponse, IPLayerLogger.getResource("SOCKET_EXCEPTION") + " " + e.getMessage());
        } catch (SecurityException se) {
            // The device id is logged with the message, and the message alone is sent back as a
            // bad request.
            HttpHandlerLogger.log(4, deviceIdentificationString + ' ' + se
                            .getMessage());
            httpResponse = createHttpResponse();
            mapBadRequestResponse(httpResponse, se.getMessage());
        } catch (Throwable t) {
            // Catches runtime failures too. For example, a Host of "h:abc" makes Integer.parseInt
            // throw NumberFormatException, which ends here as an internal server error.
            t.fillInStackTrace();
            HttpHandlerLogger.logStackTraceOfThrowable(t);
            httpResponse = createHttpResponse();
            mapInternalServerErrorResponse(httpResponse, IPLayerLogger.getResource("UNKNOWN_MDS_EXCEPTION"));
        }

        // Recorded on every path that reaches here, error paths included. With no proxy the
        // service name is just "HOST@".
        _downBoundProxyHostName = httpConnection.getProxyHostName();
        _downBoundProxyServiceName = "HOST@"
                                     + ((_downBoundProxyHostName != null) ? _downBoundProxyHostName : "");
        // Runs for both fetched and error responses, so cookie handling and responseHandler see
        // every response that is returned.
        processServerResponse(httpResponse);
        HttpHandlerLogger.log(4, HttpHandlerLogConstants.Value_SentToTranscoder,
                httpResponse, deviceIdentificationString, deviceConnectionId);
        stop();

        // Removes the host trust set built in processDeviceRequest, so a trust-all host does not
        // stay in storage after this request completes normally.
        DeviceStorageRecord dsr = (DeviceStorageRecord) _storage.get("InstanceTrustStore");
        if (null != dsr) {
            _storage.remove(dsr);
        }
        return httpResponse;
    }

    /**
     * @param request: the incoming http request from the Device. This method is
     *            to process the http request in order to accomplish the
     *            following: 1) check the consistency of the http request header 2)
     *            Transcode the http request header 3) Respond directly to the
     *            device when the request cannot be forwarded
     * @return the http response to send to the device, e.g. when the request is
     *         invalid or the login failed; null if the content must be fetched
     */

    private HttpResponse processDeviceRequest(HttpRequest request) throws MalformedURLException,
                                                                  UnknownHostException, IOException, LoginException,
                                                                  HttpContentTranscoderException, GSSException,
                                                                  PrivilegedActionException {
        // An invalid request skips all header processing and gets a bad request that names the
        // device id, built at the end of this method.
        if (request.isValid()) {
            // The host and port default to the connection's values and are overridden by the Host
            // header.
            HttpHeader hostHeader = request.getHeader("Host");
            if (hostHeader != null) {
                String hostValue = hostHeader.getValue().trim();
                if (hostValue.length() != 0) {
                    String host = httpConnection.getInstanceHostName();
                    int port = httpConnection.getInstancePortNumber();

                    // The header is split on ':'. For example, "example.com:8443" gives host
                    // example.com and port 8443, while "example.com" keeps the connection's port.
                    StringTokenizer tokenizer = new StringTokenizer(hostValue, ":");
                    if (tokenizer.hasMoreTokens()) {
                        host = tokenizer.nextToken();
                        if (tokenizer.hasMoreTokens()) {
                            String portToken = tokenizer.nextToken();
                            port = Integer.parseInt(portToken);
                        }
                    }
                    // The absolute URL is rebuilt from the scheme flag, host, port and request
                    // URI. The transcoder receives this URL later.
                    if (secureConnection) {
                        url = new URL("https", host, port, request.getRequestURI());
                    } else {
                        url = new URL("http", host, port, request.getRequestURI());
                    }

                    // The device headers are removed when there is no device id or
                    // isAllowedHeaderForHost rejects the host. This keeps a header the device sent
                    // itself from reaching a host that is not allowed.
                    if (deviceIdentificationString == null || deviceIdentificationString.length() == 0
                                    || host == null || !isAllowedHeaderForHost(host)) {
                        //The device header should be stripped off
                        request.removeHeader("Rim-device-id");
                        request.removeHeader("Rim-device-email");
                    } else {
                        // Bit 1 of allowHeaderMask enables the id header and bit 2 enables the
                        // email header. For example, mask 3 with a known email adds both headers.
                        // Mask 2 with no email mapped falls back to adding only the id header.
                        boolean deviceIdHeader = (allowHeaderMask & 1) != 0;
                        boolean deviceEmailHeader = (allowHeaderMask & 2) != 0;

                        String email = null;
                        if (deviceEmailHeader) {
                            email = DeviceMappings.getInstance().getEmail(deviceIdentificationString);
                            if (email == null) {
                                deviceIdHeader = true;
                            } else {
                                request.putHeader(new HttpHeader("Rim-device-email", email));
                            }
                        }

                        // Also used when no email address was found.
                        if (deviceIdHeader) {
                            request.putHeader(new HttpHeader("Rim-device-id",
                                            deviceIdentificationString));
                        }
                    }
                } else {
                    // With a blank or missing Host header, the request URI must itself be
                    // absolute. Otherwise the URL constructor throws MalformedURLException back to
                    // start.
                    url = new URL(request.getRequestURI());
                }
            } else {
                url = new URL(request.getRequestURI());
            }

            // A Connection value the device already set is kept. Only an absent header defaults to
            // close.
            if (!request.hasHeader("Connection")) {
                request.setHeader(new HttpHeader("Connection",
                                "close"));
            }
            // setHeader replaces any Via value sent by the device.
            request.setHeader(new HttpHeader("Via", "MDS_"
                                                    + Version.getVersionString()));

            // The trust set is keyed by the raw Host header value, including any port, so "h" and
            // "h:443" count as different hosts.
            if (secureConnection) {
                if (request.hasHeader("Host")) {
                    String host = request.getHeader("Host").getValue();
                    DeviceStorageRecord record = (DeviceStorageRecord) _storage.get("InstanceTrustStore");
                    HashSet hash = null;

                    // If trust all is enabled, add the server hostname to the trust store
                    if (request.getInstanceCertTrustAll()) {
                        // The first trust-all request creates the set. It is stored in a record
                        // created with a time one minute ahead, and start removes it after the
                        // response.
                        if (record == null) {
                            hash = new HashSet(3);
                            Calendar cal = Calendar.getInstance();
                            cal.add(Calendar.MINUTE, 1);
                            DeviceStorageRecord dsr = new DeviceStorageRecord(cal.getTime(),
                                            "InstanceTrustStore", hash);
                            _storage.add(dsr);
                        } else {
                            hash = (HashSet) record.getData();
                        }
                        hash.add(host);
                    }

                    else if (record != null) {
                        hash = (HashSet) record.getData();
                        if (hash.contains(host)) {
                            request.setInstanceCertTrustAll(true);
                        }
                    }
                }
            }
            //Check if we need to disable redirect
            if (secureConnection) {
                // Redirects on HTTPS are followed only when the device sends the redirect header.
                // The header is removed so it is not forwarded to the server.
                HttpHeader redirect = request.getHeader("x-rim-redirect-https");
                if (redirect == null) {
                    httpConnection.setInstanceFollowRedirection(false);
                } else {
                    httpConnection.setInstanceFollowRedirection(true);
                    request.removeHeader("x-rim-redirect-https");
                }
                // Must follow the trust-set lookup above, because that lookup can switch the
                // request's trust-all flag on.
                httpConnection.setInstanceTrustAll(request.getInstanceCertTrustAll());
            }

            HttpHeader accept = request.getHeader("Accept");
            if (accept != null) {
                requestAcceptLine = accept.getCombinedValues();
                if (requestAcceptLine != null && requestAcceptLine.length() == 0) {
                    requestAcceptLine = "*/*";
                    request.putHeader(new HttpHeader("Accept", requestAcceptLine));
                } else {
                    // If application/x-javascript is accepted (javascript cannot use cookies yet)
                    if (_useCookies
                        && (requestAcceptLine.indexOf("application/x-javascript") >= 0 || requestAcceptLine
                                        .indexOf("application/vnd.rim.jscriptc") >= 0)) {
                        _useCookies = false;
                    }
                }
            } else {
                requestAcceptLine = "*/*";
                request.putHeader(new HttpHeader("Accept", requestAcceptLine));
            }

            // Strip surrounding whitespace from the accept line
            requestAcceptLine = requestAcceptLine.trim();

            //Store the GW properties
            HttpHeader gwProperties = request.getHeader("x-rim-gw-properties");
            // A new gateway properties record is added only when none is stored or the stored
            // string differs from the header value.
            if (gwProperties != null) {
                String value = gwProperties.getValue();
                DeviceStorageRecord record = (DeviceStorageRecord) _storage.get("GWProperties");
                if (record == null || !((String) record.getData()).equals(value)) {
                    _storage.add(new DeviceStorageRecord("GWProperties", value));
                }
            }

            if (_applyTranscoding) {
                // Extract the content transcoder from the HTTP request, if any.
                HttpHeader contentTranscoderHeader = request.getHeader("Content-Transcoder");
                // The Content-Transcoder header is removed before forwarding, and its value is
                // kept in the inherited field.
                if (contentTranscoderHeader != null) {
                    request.removeHeader(contentTranscoderHeader);
                    applicationRequestedTranscoderName = contentTranscoderHeader.getValue();
                    if (applicationRequestedTranscoderName == null) {
                        HttpResponse httpResponse = createHttpResponse();
                        mapBadRequestResponse(httpResponse, IPLayerLogger.getResource("TRANSCODER_DOES_NOT_EXIST")
                                                            + "[" + applicationRequestedTranscoderName + "]");
                        return httpResponse;
                    }
                }

                // When invoked with header hint, use the specified transcoder.
                String transcoderNameToUse = null;
                if (applicationRequestedTranscoderName != null) {
                    transcoderNameToUse = applicationRequestedTranscoderName;
                }

                if (transcoderNameToUse != null) {
                    // Creating the content transcoder.
                    httpContentTranscoder = HttpContentTranscodersList.create(transcoderNameToUse);
                    if (httpContentTranscoder == null) {
                        HttpResponse httpResponse = createHttpResponse();
                        mapBadRequestResponse(httpResponse, IPLayerLogger.getResource("TRANSCODER_DOES_NOT_EXIST")
                                                            + "[" + transcoderNameToUse + "]");
                        return httpResponse;
                    }
                    // Set the url
                    httpContentTranscoder.setURL(url);
                    // Transcode the request
                    httpContentTranscoder.transcodeDevice(request, null);
                }
                // Only optimize the accept content types list if no transcoder was
                // requested by the application.
                if (applicationRequestedTranscoderName == null) {
                    // Accept-line optimisation is skipped when the application chose its own
                    // transcoder.
                    modifyAcceptLine(request);
                }

            }

            // process Authorization field if necessary
            HttpHeader authorization = null;

            // Authorization takes precedence over Proxy-Authorization when both are present.
            if (request.hasHeader("Authorization")) {
                authorization = request.getHeader("Authorization");
            } else if (request.hasHeader("Proxy-Authorization")) {
                authorization = request.getHeader("Proxy-Authorization");
            }

            if (authorization != null && _useAuthentication) {
                // Sign-on runs only when authentication support is enabled. A non-null message
                // means the login failed and becomes a failed-login response.
                String errorMessage = signOnAndInitiateContext(authorization, request);
                if (errorMessage != null) {
                    HttpResponse httpResponse = createHttpResponse();
                    mapFailedLoginResponse(httpResponse, errorMessage);
                    return httpResponse;
                }
            }

            // Cookies are attached last, after every header change above.
            attachCookies(request);
        } else {
            HttpResponse httpResponse = createHttpResponse();
            mapBadRequestResponse(httpResponse, IPLayerLogger.getResource("BAD_REQUEST_BB") + " ["
                                                + deviceIdentificationString + "]");
            return httpResponse;
        }
        // Null tells start that nothing went wrong and that the content must be fetched.
        return null;
    }

    /**
     * Handles cookies of the server response, passes it to the response
     * handler and transcodes its content if required.
     *
     * @param response the response received from the server
     * @throws IOException
     */
    private void processServerResponse(HttpResponse response) throws IOException {
        // The cookie store is created lazily, once per device, and kept in storage so later
        // requests reuse it.
        DeviceStorageRecord record = (DeviceStorageRecord) _storage.get("CookieStore");
        CookieStore2 cookieStore = null;

        if (_useCookies) {
            if (record == null) {
                cookieStore = new CookieStore2(deviceIdentificationString);
                record = new DeviceStorageRecord("CookieStore", cookieStore);
                _storage.add(record);
            }
            cookieStore = (CookieStore2) record.getData();
            // Manage Cookies if supported and to be used
            cookieStore.parseSetCookieHeader(request, response);
            response.removeHeader("set-cookie");
            response.removeHeader("set-cookie2");
        }

        responseHandler(response);

        if (_useCookies) {
            // If the HTTP response has some set-cookie(2)(s) in it's headers
            // it must be handled to store cookies.
            cookieStore.parseSetCookieHeader(request, response);
            response.removeHeader("set-cookie");
            response.removeHeader("set-cookie2");
        }

        // Transcode the response if transcoding is applied and it has content.
        if (_applyTranscoding && response.hasContent()) {
            transcodeContent(response);
        }
    }

    /**
     * Initialises with no device id and connection id 0.
     */
    public void initialize() {
        initialize(null, 0);
    }

    public void initialize(String deviceId, int deviceConnectionId) {

        // When the properties are unavailable, no HttpConnection is created and shouldContinue is
        // left unchanged. Cookies and authentication are turned off.
        RimPublicProperties pp = RimPublicProperties.getInstance();

        setDeviceIdentificationString(deviceId);
        setDeviceConnectionId(deviceConnectionId);

        // Only do these if the properties are available

        if (pp != null) {
            // A new connection is created on every call. It takes whatever secureConnection value
            // is current, and start(URL, ...) resets that value later.
            httpConnection = new HttpConnection();
            httpConnection.setSecureConnection(secureConnection);
            shouldContinue = true;
            //Connection timeout value to be used when acting as an HTTP client.
            httpConnection.setTimeOut(pp.getIntProperty("application.handler.http.server.connection.timeout",
                            defaultServerConnectionTimeOut));
            //Global trust all setting
            httpConnection.setGlobalCertTrustAll(pp.getBooleanProperty(
                            "application.handler.https.allowUntrustedServer", false));
            httpConnection.setTimeOut(pp.getIntProperty("application.handler.http.server.connection.timeout",
                            defaultServerConnectionTimeOut));
            _useCookies = pp.getBooleanProperty("application.handler.http.CookieSupport", false);
            _useAuthentication = pp.getBooleanProperty("application.handler.http.AuthenticationSupport", false);
            _authenticationTimeout = pp.getLongProperty("application.handler.http.AuthenticationTimeout", 3600000L); // 1
            // hour
            // default
        } else {
            _useCookies = false;
            _useAuthentication = false;
        }
        // Storage is looked up for deviceId in every case, even when the properties were missing,
        // because all three request phases read and write it.
        _storage = DeviceStorage.getDeviceStorageFor(deviceId);
    }
}
