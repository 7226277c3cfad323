/*
 * Builds HTTP GET requests from a URL, sends them through an HttpProxyConnection and returns a
 * response, turning most connection failures into error responses instead of exceptions. configure
 * (or reset) first sets the device id, flags, connection, feature switches and per-device storage;
 * fetch then builds the request and hands it to execute. execute runs prepareRequest, which checks
 * the request, resolves the target URL and adds device, Via, Connection and Accept headers. It
 * also updates per-device trust and gateway records, optionally transcodes, checks authorization
 * and may return an early reply. Whatever the outcome, processResponse applies cookies, filters
 * and transcoding before the response is returned, with state shared through inherited fields such
 * as connection, secure, request, deviceId and deviceStorage.
 */
package net.rim.ippp.auth;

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
import net.rim.ippp.admin.DeviceMappingCache;
import net.rim.ippp.connection.errors.ProtocolException;
import net.rim.ippp.http.proxy.HttpProxyConnection;
import net.rim.ippp.log.HttpLog;
import net.rim.ippp.log.HttpLogAttributes;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.platform.server.gateway.engine.runtime.service.security.certificate.CertificateChainException;
import net.rim.ippp.platform.server.gateway.engine.runtime.service.security.certificate.CertificateParseException;
import net.rim.ippp.platform.server.gateway.engine.runtime.service.security.certificate.ChainValidationException;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.cookie2.CookieStore2;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.ietf.jgss.GSSException;

/**
 * Relies on inherited OptionsBase fields (connection, secure, enabled, flags, request and others)
 * that configure sets and that the methods below read and overwrite; execute stores the request in
 * the request field, which processResponse later reads for cookie parsing.
 */
public class MdsHttpFetcher extends OptionsBase {
	private String storeName;

	/**
	 * When true, prepareRequest handles Content-Transcoder and request transcoding, and
	 * processResponse transcodes responses that have content; it is fixed at construction.
	 */
	private boolean transcodingEnabled;

	/**
	 * Transcoding is off for this constructor.
	 */
	public MdsHttpFetcher(String storeName) {
		this(storeName, false);
	}

	public MdsHttpFetcher(String storeName, boolean transcodingEnabled) {
		this.storeName = storeName;
		this.transcodingEnabled = transcodingEnabled;
	}

	/**
	 * Sends an HTTP GET request for the given URL with the given Accept header
	 * and returns the response.
	 */
	public HttpResponse fetch(URL url, String accept) throws IOException {
		// Passing null means no caller headers are copied, so the request carries only what
		// createRequest supplies plus what fetch sets.
		return fetch(url, accept, null);
	}

	/**
	 * Sends an HTTP GET request for the given URL with the given Accept header
	 * and returns the response. Headers of the given request, if any, are copied
	 * into the outgoing request.
	 */
	public HttpResponse fetch(URL url, String accept, HttpRequest request) throws IOException {
		String protocol = url.getProtocol();
		if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
			throw new IOException(HttpLog.getResource("INVALID_RESOURCE_URI_SCHEME") + " " + protocol);
		}

		// The scheme sets secure for this fetch, and prepareRequest uses it to pick the target URL
		// scheme and to run the trust-set and redirect handling.
		secure = "https".equalsIgnoreCase(protocol);
		connection.setSecure(secure);
		HttpRequest outgoing = createRequest();
		if (request != null) {
			// Copying happens first, so the method, URI, Host and Accept set below are applied
			// after the caller's headers.
			outgoing.copyHeadersFrom(request, true);
		}

		outgoing.setMethod("GET");
		// A version copied from the caller's request is kept; only a missing one defaults to
		// HTTP/1.1.
		if (outgoing.getVersion() == null) {
			outgoing.setVersion("HTTP/1.1");
		}

		String path = url.getPath();
		String query = url.getQuery();
		String ref = url.getRef();
		if (query != null && query.length() > 0) {
			path += "?" + query;
		}
		if (ref != null && ref.length() > 0) {
			path += "#" + ref;
		}

		outgoing.setRequestURI(path);
		// getAuthority keeps any port, for example h:8080, which prepareRequest later splits on
		// the colon to choose host and port.
		outgoing.setHeader(new HttpHeader("Host", url.getAuthority()));
		outgoing.setHeader(new HttpHeader("Accept", accept));
		return execute(outgoing);
	}

	@Override
	public HttpResponse execute(HttpRequest request) throws IOException {
		this.request = request;
		HttpResponse response = createResponse();
		try {
			// When disabled, the empty response is returned at once, skipping processResponse,
			// release and the trust-set cleanup.
			if (!enabled) {
				return response;
			}

			// A null id becomes empty so logging and setStoreName get a string; prepareRequest
			// then treats the empty id like a missing one and strips device headers.
			if (deviceId == null) {
				deviceId = "";
			}

			HttpLog.log(4, HttpLogAttributes.receivedFromTranscoder, this.request, deviceId, logTag);
			// A non-null result is an early reply (bad request, missing transcoder or auth
			// challenge) and goes on without contacting the server.
			response = prepareRequest(this.request);
			if (response == null) {
				HttpLog.log(4, HttpLogAttributes.sentToServer, this.request, deviceId, logTag);
				connection.setStoreName(deviceId);
				connection.sendRequest(this.request);
				response = createResponse();
				response.copyFrom(connection.receiveResponse());
				// An invalid reply is still returned, but marked as a server error naming the
				// instance host.
				if (!response.isValid()) {
					setServerError(response, LogHelper.getResource("BAD_RESPONSE") + " [" + connection.getInstanceHost() + "]");
				}
			}

			HttpLog.log(4, HttpLogAttributes.receivedFromServer, response, deviceId, logTag);
		} catch (UnknownHostException unknownhostexception) {
			response = createResponse();
			if (connection.isProxied()) {
				HttpLog.log(
					2,
					LogHelper.getResource("INVALID_HTTP_PROXY")
						+ ": "
						+ LogHelper.getResource("UNKNOWN_HOST")
						+ " "
						+ connection.getProxyHost()
						+ ":"
						+ connection.getProxyPort());
				setErrorMessage(response, LogHelper.getResource("INVALID_HTTP_PROXY"));
			} else {
				setErrorMessage(
					response,
					LogHelper.getResource("UNKNOWN_HOST")
						+ " "
						+ connection.getInstanceHost()
						+ ":"
						+ connection.getInstancePort());
			}
		} catch (NoRouteToHostException noroutetohostexception) {
			response = createResponse();
			if (connection.isProxied()) {
				HttpLog.log(
					2,
					LogHelper.getResource("INVALID_HTTP_PROXY")
						+ ": "
						+ LogHelper.getResource("UNKNOWN_HOST")
						+ " "
						+ connection.getProxyHost()
						+ ":"
						+ connection.getProxyPort());
				setErrorMessage(response, LogHelper.getResource("INVALID_HTTP_PROXY"));
			} else {
				setErrorMessage(
					response,
					LogHelper.getResource("UNKNOWN_HOST")
						+ " "
						+ connection.getInstanceHost()
						+ ":"
						+ connection.getInstancePort());
			}
		} catch (ConnectException connectexception) {
			response = createResponse();
			if (connection.isProxied()) {
				HttpLog.log(
					2,
					LogHelper.getResource("INVALID_HTTP_PROXY")
						+ ": "
						+ LogHelper.getResource("CONNECTION_REFUSED")
						+ " "
						+ connection.getProxyHost()
						+ ":"
						+ connection.getProxyPort());
				setErrorMessage(response, LogHelper.getResource("INVALID_HTTP_PROXY"));
			} else {
				setErrorMessage(
					response,
					LogHelper.getResource("CONNECTION_REFUSED")
						+ " "
						+ connection.getInstanceHost()
						+ ":"
						+ connection.getInstancePort());
			}
		} catch (SocketException socketexception) {
			// This catch must follow the ConnectException and NoRouteToHostException catches,
			// because both are SocketException subclasses and would otherwise be unreachable.
			response = createResponse();
			setErrorMessage(response, LogHelper.getResource("SOCKET_EXCEPTION") + " " + socketexception.getMessage());
		} catch (PrivilegedActionException e) {
			response = createResponse();
			// The wrapped exception is mapped like the direct ones but always names the instance
			// host and port, with no proxy distinction; any other cause becomes a server error
			// with both stack traces logged.
			Exception cause = e.getException();
			if (cause instanceof UnknownHostException || cause instanceof NoRouteToHostException) {
				setErrorMessage(
					response,
					LogHelper.getResource("UNKNOWN_HOST")
						+ " "
						+ connection.getInstanceHost()
						+ ":"
						+ connection.getInstancePort());
			} else if (cause instanceof ConnectException) {
				setErrorMessage(
					response,
					LogHelper.getResource("CONNECTION_REFUSED")
						+ " "
						+ connection.getInstanceHost()
						+ ":"
						+ connection.getInstancePort());
			} else {
				setServerError(response, LogHelper.getResource("UNKNOWN_MDS_EXCEPTION") + " " + cause.getMessage());
				HttpLog.logStackTraceOfThrowable(e);
				HttpLog.logStackTraceOfThrowable(cause);
			}
		} catch (CertificateParseException certificateparseexception) {
			// Each certificate failure type is rethrown with its own code, so these paths bypass
			// processResponse, release and the trust-set cleanup below.
			throw new ProtocolException((byte) 125, "Access Denied: Insecure SSL Request");
		} catch (ChainValidationException chainvalidationexception) {
			throw new ProtocolException((byte) -128, chainvalidationexception.toString());
		} catch (CertificateChainException certificatechainexception) {
			throw new ProtocolException((byte) 126, certificatechainexception.toString());
		} catch (SSLException sslexception) {
			// SSLException is an IOException, so this catch has to come before the IOException
			// catch to be reachable.
			throw new ProtocolException((byte) 124, sslexception.getMessage());
		} catch (IOException ioexception) {
			response = createResponse();
			setErrorMessage(response, LogHelper.getResource("SOCKET_EXCEPTION") + " " + ioexception.getMessage());
		} catch (SecurityException securityexception) {
			HttpLog.log(4, deviceId + ' ' + securityexception.getMessage());
			response = createResponse();
			setErrorMessage(response, securityexception.getMessage());
		} catch (Throwable throwable) {
			// Last-resort catch, which also takes a NumberFormatException from a bad Host port:
			// the throwable is logged and only a generic message reaches the device.
			throwable.fillInStackTrace();
			HttpLog.logStackTraceOfThrowable(throwable);
			response = createResponse();
			setServerError(response, LogHelper.getResource("UNKNOWN_MDS_EXCEPTION"));
		}

		// Set on every path that reaches here, early replies included; hostKey is HOST@ plus the
		// proxy host, or just HOST@ with no proxy.
		proxyHost = connection.getProxyHost();
		hostKey = "HOST@" + (proxyHost != null ? proxyHost : "");
		processResponse(response);

		HttpLog.log(4, HttpLogAttributes.sentToDevice, response, deviceId, logTag);
		release();

		// Removing the InstanceTrustStore record here means trust-all hosts recorded by
		// prepareRequest only last until the end of the execute call that reaches this point.
		DeviceStorageRecord trustStoreRecord = deviceStorage.get("InstanceTrustStore");
		if (trustStoreRecord != null) {
			deviceStorage.remove(trustStoreRecord);
		}

		return response;
	}

	/**
	 * Prepares the request for sending. Returns an error response, or null if
	 * the request may be sent to the server.
	 */
	private HttpResponse prepareRequest(HttpRequest request) throws MalformedURLException, UnknownHostException, IOException, LoginException, HttpContentTranscoderException, GSSException, PrivilegedActionException {
		// Checked first, so an invalid request gets an error naming the device id and none of its
		// headers are changed.
		if (request.isValid() == false) {
			HttpResponse makeshift = createResponse();
			setErrorMessage(makeshift, LogHelper.getResource("BAD_REQUEST_BB") + " [" + deviceId + "]");
			return makeshift;
		}

		HttpHeader hostHeader = request.getHeader("Host");
		if (hostHeader != null) {
			String hostValue = hostHeader.getValue().trim();
			if (hostValue.length() != 0) {
				String host = connection.getInstanceHost();
				int port = connection.getInstancePort();
				// The Host value is split on colons, and missing parts keep the instance host and
				// port; example.org:8443 gives port 8443, while example.org keeps the instance
				// port.
				StringTokenizer tokenizer = new StringTokenizer(hostValue, ":");
				if (tokenizer.hasMoreTokens()) {
					host = tokenizer.nextToken();
					if (tokenizer.hasMoreTokens()) {
						port = Integer.parseInt(tokenizer.nextToken());
					}
				}

				if (secure) {
					targetUrl = new URL("https", host, port, request.getRequestURI());
				} else {
					targetUrl = new URL("http", host, port, request.getRequestURI());
				}

				// Device headers are stripped unless there is a device id and isDeviceHost accepts
				// the host, so device identity is sent only to such hosts.
				if (deviceId == null
					|| deviceId.length() == 0
					|| host == null
					|| isDeviceHost(host) == false) {
					request.removeHeader("Rim-device-id");
					request.removeHeader("Rim-device-email");
				} else {
					// flag bit 1: send the device id, bit 2: send the device e-mail address
					boolean sendDeviceId = (flags & 1) != 0;
					boolean sendEmail = (flags & 2) != 0;
					String email = null;
					if (sendEmail) {
						email = DeviceMappingCache.getInstance().getEmail(deviceId);
						// If the e-mail is wanted but no mapping exists, the device id is sent
						// instead; with flags 2 and no e-mail found, Rim-device-id is still added.
						if (email == null) {
							sendDeviceId = true;
						} else {
							request.putHeader(new HttpHeader("Rim-device-email", email));
						}
					}
					if (sendDeviceId) {
						request.putHeader(new HttpHeader("Rim-device-id", deviceId));
					}
				}
			} else {
				// An empty or missing Host means the request URI must be absolute; a relative one
				// makes new URL throw MalformedURLException, which execute turns into a
				// socket-error response.
				targetUrl = new URL(request.getRequestURI());
			}
		} else {
			targetUrl = new URL(request.getRequestURI());
		}

		// A caller's Connection header is kept; otherwise close is added.
		if (!request.hasHeader("Connection")) {
			request.setHeader(new HttpHeader("Connection", "close"));
		}

		request.setHeader(new HttpHeader("Via", "MDS_" + Version.getVersionString()));

		// A request marked trust-all adds its Host to a per-device set, and a later request in the
		// same execute call to a host in that set is marked trust-all too.
		if (secure) {
			if (request.hasHeader("Host")) {
				String host = request.getHeader("Host").getValue();
				DeviceStorageRecord record = deviceStorage.get("InstanceTrustStore");
				HashSet<String> trustStore = null;
				if (request.getInstanceCertTrustAll()) {
					if (record == null) {
						trustStore = new HashSet<String>(3);
						Calendar now = Calendar.getInstance();
						now.add(Calendar.MINUTE, 1);
						DeviceStorageRecord newRecord = new DeviceStorageRecord(now.getTime(), "InstanceTrustStore", trustStore);
						deviceStorage.add(newRecord);
					} else {
						trustStore = (HashSet) record.getData();
					}
					trustStore.add(host);
				} else if (record != null && ((HashSet) record.getData()).contains(host)) {
					request.setInstanceCertTrustAll(true);
				}
			}

			// Redirects are followed only when the device sends x-rim-redirect-https, and that
			// header is removed so it is not forwarded; plain http requests leave the connection's
			// redirect setting as it was.
			if (request.getHeader("x-rim-redirect-https") == null) {
				connection.setFollowRedirects(false);
			} else {
				connection.setFollowRedirects(true);
				request.removeHeader("x-rim-redirect-https");
			}

			// Lenient TLS follows the trust-all flag, which may have just been set from the stored
			// host set.
			connection.setLenientTls(request.getInstanceCertTrustAll());
		}

		HttpHeader acceptHeader = request.getHeader("Accept");
		if (acceptHeader != null) {
			acceptTypes = acceptHeader.getCombinedValues();
			if (acceptTypes != null && acceptTypes.length() == 0) {
				acceptTypes = "*/*";
				request.putHeader(new HttpHeader("Accept", acceptTypes));
			} else if (cookieSupport && (acceptTypes.indexOf("application/x-javascript") >= 0 || acceptTypes.indexOf("application/vnd.rim.jscriptc") >= 0)) {
				cookieSupport = false;
			}
		} else {
			acceptTypes = "*/*";
			request.putHeader(new HttpHeader("Accept", acceptTypes));
		}
		acceptTypes = acceptTypes.trim();

		HttpHeader gwPropHeader = request.getHeader("x-rim-gw-properties");
		if (gwPropHeader != null) {
			String gwProps = gwPropHeader.getValue();
			DeviceStorageRecord gwPropsRecord = deviceStorage.get("GWProperties");
			// Gateway properties are stored per device only when there is no record yet or the
			// text differs, compared as exact strings.
			if (gwPropsRecord == null || !((String) gwPropsRecord.getData()).equals(gwProps)) {
				deviceStorage.add(new DeviceStorageRecord("GWProperties", gwProps));
			}
		}

		if (transcodingEnabled) {
			HttpHeader header = request.getHeader("Content-Transcoder");
			if (header != null) {
				request.removeHeader(header);
				// Content-Transcoder is taken off the request before sending, and its value names
				// the transcoder to create.
				this.transcoderName = header.getValue();
				if (this.transcoderName == null) {
					HttpResponse makeshift = createResponse();
					setErrorMessage(makeshift, LogHelper.getResource("TRANSCODER_DOES_NOT_EXIST") + "[" + this.transcoderName + "]");
					return makeshift;
				}
			}

			String tcoder = null;
			if (transcoderName != null)
				tcoder = transcoderName;
			if (tcoder != null) {
				// An unknown name yields an error reply instead of a server call; otherwise the
				// transcoder is given the target URL before it sees the request.
				transcoder = HttpContentTranscodersList.create(tcoder);
				if (transcoder == null) {
					HttpResponse makeshift = createResponse();
					setErrorMessage(makeshift, LogHelper.getResource("TRANSCODER_DOES_NOT_EXIST") + "[" + tcoder + "]");
					return makeshift;
				}

				transcoder.setURL(this.targetUrl);
				transcoder.transcodeDevice(request, null);
			}

			// Default request transcoding runs only when no transcoder name is set.
			if (this.transcoderName == null) {
				transcodeRequest(request);
			}
		}

		HttpHeader authHeader = null;
		// Authorization takes precedence over Proxy-Authorization; with auth support on, a
		// non-null result from resolveAuthorization is sent back as a challenge instead of the
		// request.
		if (request.hasHeader("Authorization")) {
			authHeader = request.getHeader("Authorization");
		} else if (request.hasHeader("Proxy-Authorization")) {
			authHeader = request.getHeader("Proxy-Authorization");
		}
		if (authHeader != null && authSupport) {
			String wwwAuth = resolveAuthorization(authHeader, request);
			if (wwwAuth != null) {
				HttpResponse makeshift = createResponse();
				sendAuthChallenge(makeshift, wwwAuth);
				return makeshift;
			}
		}

		// Filters run last, on the fully prepared request, and null tells execute to send it.
		filterRequest(request);
		return null;
	}

	/**
	 * Applies cookie handling, response filters and transcoding to a response.
	 */
	private void processResponse(HttpResponse rsp) throws IOException {
		// The cookie store is created once per device and kept in device storage, so later
		// responses for that device add to the same store.
		DeviceStorageRecord record = deviceStorage.get("CookieStore");
		CookieStore2 handler = null;
		if (cookieSupport) {
			if (record == null) {
				handler = new CookieStore2(deviceId);
				record = new DeviceStorageRecord("CookieStore", handler);
				deviceStorage.add(record);
			}

			handler = (CookieStore2) record.getData();
			handler.parseSetCookieHeader(request, rsp);
			// Set-Cookie headers are consumed and removed, so the device never sees them and the
			// second parse below only finds those that filterResponse added.
			rsp.removeHeader("set-cookie");
			rsp.removeHeader("set-cookie2");
		}

		/* apply filters */
		filterResponse(rsp);

		/* Parse Set-Cookie headers again after filtering. */
		if (cookieSupport) {
			handler.parseSetCookieHeader(request, rsp);
			rsp.removeHeader("set-cookie");
			rsp.removeHeader("set-cookie2");
		}

		if (transcodingEnabled) {
			if (rsp.hasContent()) {
				// Transcode only when there is content
				transcodeResponse(rsp);
			}
		}
	}

	/**
	 * Resets all the options to their "out-of-the-box" state.
	 */
	public void reset() {
		// Zero flags mean neither the device id nor the e-mail header is requested.
		configure(null, 0);
	}

	/**
	 * Initialize the MdsHttpFetcher with options.
	 */
	public void configure(String deviceId, int flags) {
		RimPublicProperties props = RimPublicProperties.getInstance();
		setDeviceId(deviceId);
		setFlags(flags);

		if (props != null) {
			// A new connection is created on every configure with the current secure value; fetch
			// sets secure again for each URL.
			connection = new HttpProxyConnection();
			connection.setSecure(secure);
			// In this class enabled is set true only here, when properties are available.
			enabled = true;
			connection.setTimeout(props.getIntProperty("application.handler.http.server.connection.timeout", serverTimeout));
			connection.setAllowUntrusted(props.getBooleanProperty("application.handler.https.allowUntrustedServer", false));
			connection.setTimeout(props.getIntProperty("application.handler.http.server.connection.timeout", serverTimeout));

			cookieSupport = props.getBooleanProperty("application.handler.http.CookieSupport", false);
			authSupport = props.getBooleanProperty("application.handler.http.AuthenticationSupport", false);
			authTimeout = props.getLongProperty("application.handler.http.AuthenticationTimeout", 3600000L);
		} else {
			// Without properties, cookie and auth support are off and no new connection is created
			// here.
			cookieSupport = false;
			authSupport = false;
		}

		// Storage is looked up after the id is set, so records such as CookieStore, GWProperties
		// and InstanceTrustStore are kept per device.
		deviceStorage = DeviceStorage.getDeviceStorageFor(deviceId);
	}
}
