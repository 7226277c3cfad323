package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import java.net.URL;
import java.security.PrivilegedActionException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.Subject;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.http.HttpRequest2;
import net.rim.http.HttpResponse2;
import net.rim.http.RouteType;
import net.rim.auth.AuthCallback;
import net.rim.auth.AuthProvider;
import net.rim.auth.AuthScheme2;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.DeviceConnection;
import net.rim.protocol.iplayer.connection.handler.GssAuthAction;
import net.rim.protocol.iplayer.connection.handler.HttpAuthHandler;
import net.rim.protocol.iplayer.connection.handler.SubjectCache;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.response.HttpResponseException;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.Pair;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.utilities.base64.Base64;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;

/**
 * Authenticates device requests against proxies and origin servers.
 */
public class DeviceAuthenticator implements AuthProvider
{
	/** Informs this authenticator that is has not yet authenticated */
	private static final int NEW = 0;

	/** To prevent re-authentication, this authenticator records when it has
	 * already sent back an unauthenticated response and no longer needs
	 * to perform any authentication.
	 */
	private static final int STATE_PENDING = 1;

	/** A state that indicates that this authenticator has already authenticated
	 * and should not re-authenticate.
	 */
	private static final int STATE_AUTHENTICATED = 2;

	/** The {@link HttpNioChannel} that possesses this authenticator.
	 */
	private HttpNioChannel deviceConnection;

	/**
	 * The next state in the negotiation.
	 */
	private int state;

	/**
	 * The url that this authenticator is authenticating.
	 */
	private URL url;
	
	private DeviceStorageInterface storage;
	private String authKey;
	private DeviceStorageRecord pendingRecord;
	private boolean isProxy;
	private long timeoutMillis;

	/**
	 * Creates an authenticator for a device connection and url.
	 *
	 * @param deviceConnection the parent http connection
	 * @param url the url that this authenticator is authenticating
	 */
	DeviceAuthenticator(HttpNioChannel deviceConnection, URL url)
	{
		this.deviceConnection = deviceConnection;
		this.url = url;
		state = NEW;
		storage = deviceConnection.getDeviceStorage();
		// The default is 3600000 ms, one hour. Records built from it expire at now plus this
		// value.
		timeoutMillis = RimPublicProperties.getInstance().getLongProperty("application.handler.http.AuthenticationTimeout", 3600000L);
	}

	@Override
	public void authenticate(AuthScheme2 scheme, int lowerLayerIndex,
			RouteType targetType, AuthCallback callback, byte[] clientBody,
			HttpRequest2 request, HttpResponse2 response) {
        // The status is read before the call below, which may replace the response's status and
        // headers with a stored challenge.
        int status = response.getStatusCode();
        authenticate(scheme, lowerLayerIndex, targetType, callback, request, response);

        // A 401 response forgets the last proxy
        if (status == 401) {
            deviceConnection.getDeviceStorage().remove("LastProxy");
        }
	}
	
	public void authenticate(AuthScheme2 scheme, int lowerLayerIndex,
			RouteType targetType, AuthCallback callback, HttpRequest2 request,
			HttpResponse2 response) {
		// Don't bother with authentication if the HTTP handler does not allow it
		if (!deviceConnection.getHttpHandler().isModeEnabled()) {
			callback.resumeResponse();
			return;
		}

		boolean error = false;
		// Kept in a field because shouldRetry also branches on whether the last target was a
		// proxy.
		isProxy = (targetType == RouteType.PROXY);
		String configured = deviceConnection.getAuthRealm();
		String domain = deviceConnection.getAuthScheme();
		String device = deviceConnection.getDeviceConnection().getDeviceIdentificationString();
		int devicePort = deviceConnection.getDeviceConnection().getPort();
		boolean replaceAllHeaders = deviceConnection.getHttpHandler().isOptionEnabled();
		// If we already have a context set just move on.
		if (!isProxy && state != STATE_AUTHENTICATED && DeviceConnection.isKerberosEnabled() && DeviceConnection.isIntegratedAuthorized(device, url)) {
			// Check our cache for a token.
			String deviceEmail = DeviceMappings.getInstance().lookupEmail(device, false);
			// The cached-token shortcut applies only to origin servers, and only before this
			// authenticator has authenticated. The cached bytes are sent Base64-encoded as a
			// Negotiate header.
			byte[] token = DeviceConnection.fetchRemoteBytes(url, deviceEmail);
			if (token != null) {
				String ktoken = new String(Base64.encode(token));
				String newAuth = "Negotiate "+ktoken;
				request.setHeader("Authorization", newAuth);
				// Update the state
				state = STATE_AUTHENTICATED;
				
				callback.onAuthEvent(scheme, lowerLayerIndex);
				return;
			}
		}
		// Reset the state of the previous attempt
		authKey = null;
		// Cleared first so that this attempt never reuses the key or record of the previous one.
		pendingRecord = null;
		try {
			String authHdr;
			String authzHdr;
			byte[] token = null;
			Subject subj = null;

			if (targetType == RouteType.PROXY) {
				authHdr = "Proxy-Authenticate";
				authzHdr = "Proxy-Authorization";
			} else {
				authHdr = "WWW-Authenticate";
				authzHdr = "Authorization";
			}

			HttpHeader authHeader = null;
			
			String contextType;
			if (targetType == RouteType.PROXY) {
				contextType = "PROXY";
				authKey = deviceConnection.getAuthNonce();
				deviceConnection.setNegotiationContext(deviceConnection.getProxyContext());
			} else {
				contextType = "ORIGIN";
				// The host of the request is the key for the auth data.
				authKey = HttpAuthHandler.buildHostKey(deviceConnection.getHttpHandler().getURL());
				// reset our context.
				deviceConnection.setNegotiationContext(deviceConnection.getServerContext());
			}
			// Expires at now plus timeoutMillis, for example now + 3600000 ms with the default.
			pendingRecord = new DeviceStorageRecord(System.currentTimeMillis()+timeoutMillis, "AutenthicationPending", contextType);
			// Without a challenge header, the response passes through. If an earlier challenge was
			// stored for this key, it replaces the response first. Either way, the state becomes
			// pending.
			if (!response.containsHeader(authHdr)) {
				// We have not yet authenticated
				// Check to see if there is a pending authentication challenge 
				DeviceStorageRecord rec = deviceConnection.getDeviceStorage().get("INIT_SIGNON_" + authKey);
				if (rec != null) {
					// There is a pending WWW-Authenticate or Proxy-Authenticate header which we should
					// replace the current response with
					HttpResponse respHeaders = (HttpResponse)rec.getData();
					replaceHeaders(response, respHeaders);
				}
				deviceConnection.getDeviceStorage().add(pendingRecord);
				state = STATE_PENDING;
				callback.resumeResponse();
				return;
			}
			// Get the authentication Header
			authHeader = findAuthHeader(response, authHdr);
			// findAuthHeader returns the first value, with any further values chained behind it.
			String authProtocol = authHeader.getValueAsString();
			// Get the token
			GssAuthAction gssAction;
			gssAction = new GssAuthAction(deviceConnection, authKey, device, devicePort, deviceConnection.getHttpHandler().isEnabled());
			token = gssAction.decodeToken(authHeader);

			// Continue an existing negotiation if there is a context and a token,
			// otherwise start a new one.
			String myResp = null;
			// A context plus a token means the negotiation continues. An out-of-bounds error here
			// is sent as an empty token, giving a header of "<mechanism> ".
			if (deviceConnection.getNegotiationContext() != null && token != null) {
				try {
					token = deviceConnection.getNegotiationContext().initSecContext(token, 0, token.length);
					myResp = new String(Base64.encode(token));
				} catch (ArrayIndexOutOfBoundsException ex) {
					myResp = "";
				}
			} else {
				// if we haven't gotten the challenge yet, save it.
				String challenge = gssAction.saveChallenge(authHeader);
				// Set up our next Unauthorized to be the same type
				HttpResponse respHeaders = gssAction.createUnauthorizedResponse(url, authHdr, challenge);
				if (authHeader != null) {
					if ("Negotiate".equalsIgnoreCase(authProtocol)) {

						// For Negotiate, the domain is the configured realm if set, otherwise the
						// connection's scheme domain, otherwise empty.
						if (configured != null && configured.length() > 0) {
							// add in the configured domain
							HttpHeader realmHeader = new HttpHeader("x-rim-authenticate", "domain=" + configured);
							respHeaders.putHeader(realmHeader);
						} else if (domain != null && domain.length() > 0) {
							// add in the domain of the established connection
							HttpHeader realmHeader = new HttpHeader("x-rim-authenticate", "domain=" + domain);
							respHeaders.putHeader(realmHeader);
						} else {
							// no domain is known
							HttpHeader realmHeader = new HttpHeader("x-rim-authenticate", "domain=");
							respHeaders.putHeader(realmHeader);
						}
						// Records the scheme the proxy or origin asked for. It expires after
						// timeoutMillis.
						if (isProxy) {
							storage.add(new DeviceStorageRecord(System.currentTimeMillis()+timeoutMillis, "ProxyAuthenticationType", authProtocol));
						} else {
							storage.add(new DeviceStorageRecord(System.currentTimeMillis()+timeoutMillis, "ContentAuthenticationType", authProtocol));
						}
					} else if ("NTLM".equalsIgnoreCase(authProtocol)) {
						// NTLM ignores the configured realm and uses only the connection's domain.
						if (domain != null && domain.length() > 0) {
							// add in the domain of the established connection
							HttpHeader realmHeader = new HttpHeader("x-rim-authenticate", "domain=" + domain);
							respHeaders.putHeader(realmHeader);
						} else {
							// no domain is known
							HttpHeader realmHeader = new HttpHeader("x-rim-authenticate", "domain=");
							respHeaders.putHeader(realmHeader);
						}
						if (isProxy) {
							storage.add(new DeviceStorageRecord(System.currentTimeMillis()+timeoutMillis, "ProxyAuthenticationType", authProtocol));
						} else {
							storage.add(new DeviceStorageRecord(System.currentTimeMillis()+timeoutMillis, "ContentAuthenticationType", authProtocol));
						}
					} else if(authProtocol.toLowerCase().startsWith("Basic".toLowerCase())) {
						// We actually know Basic is supported - so set cache
						if (isProxy) {
							storage.add(new DeviceStorageRecord(System.currentTimeMillis()+timeoutMillis, "ProxyAuthenticationType", "Basic"));
						} else {
							storage.add(new DeviceStorageRecord(System.currentTimeMillis()+timeoutMillis, "ContentAuthenticationType", "Basic"));
						}
					}
				}
				// Replace all the headers
				if (replaceAllHeaders) {
					// just replace all the old headers with all the new headers
					// NOTE: this will remove the Set-Cookie headers!
					replaceHeaders(response, respHeaders);
				} else {
					// Keep the Set-Cookie headers of the response.
					// First, get the old Set-Cookie headers
					List setCookie = response.getHeaderValues("Set-Cookie");
					// Cookies are read before replaceHeaders clears all headers, then added back
					// afterwards. The replace-all branch drops them.
					List setCookie2 = response.getHeaderValues("Set-Cookie2");
					// Now update to the newly challenged headers (will remove Set-Cookie headers)
					replaceHeaders(response, respHeaders);
					// Finally, remember to update the Set-Cookie headers
					if (setCookie != null && setCookie.size() > 0) {
						Iterator it = setCookie.iterator();
						while (it.hasNext()) {
							String value = (String)it.next();
							response.addHeader("Set-Cookie", value);
						}
					}
					if (setCookie2 != null && setCookie2.size() > 0) {
						Iterator it = setCookie2.iterator();
						while (it.hasNext()) {
							String value = (String)it.next();
							response.addHeader("Set-Cookie2", value);
						}
					}
				}

				// Remember the current response as the last response
				deviceConnection.setLastResponse(deviceConnection.getResponse());
				// Copy the challenge headers into it
				deviceConnection.getLastResponse().copyFrom(respHeaders);

				// Save the headers
				DeviceStorageRecord rec = new DeviceStorageRecord("INIT_SIGNON_"+authKey,respHeaders);
				// This record has no expiry. It is replayed whenever a later response lacks a
				// challenge and on resetAuthentication.
				storage.add(rec);

				// Log in to get the subject
				if (isProxy) {
					// Proxy logins use the stored proxy credentials. Origin logins pass null for
					// both.
					subj = gssAction.login(deviceConnection.getHttpHandler().getURL(), authKey, deviceConnection.getProxyUsername(), deviceConnection.getProxyPassword());
				} else {
					subj = gssAction.login(deviceConnection.getHttpHandler().getURL(), authKey, null, null);
				}
				// A failed login leaves the state pending. For a proxy, it stores the URL and
				// proxy pair as LastProxy, which a later 401 removes.
				if (subj == null) {
					// The login failed, so the authentication stays pending
					storage.add(pendingRecord);
					if (isProxy) {
						// Remember the proxy of this attempt
						DeviceStorageRecord rec2 = storage.get("LastProxy");
						Pair last = new Pair(deviceConnection.getHttpHandler().getURL(), deviceConnection.getProxy());
						if (rec2 == null) {
							rec2 = new DeviceStorageRecord("LastProxy", last);
							storage.add(rec2);
						} else {
							rec2.setData(last);
						}
					}
					state = STATE_PENDING;
					callback.resumeResponse();
					return;
				}
				// gssAction must set the negotiation context. If it stays null, the exception
				// below takes the error path.
				Subject.doAs(subj, gssAction);

				if (deviceConnection.getNegotiationContext() == null) {
					String mess = LogHelper.getResource("NULL_GSS_CONTEXT");
					throw new Exception(mess);
				}
				// Remember the established context
				if(isProxy) {
					deviceConnection.setProxyContext(deviceConnection.getNegotiationContext());
				} else {
					deviceConnection.setServerContext(deviceConnection.getNegotiationContext());
				}

				// Create the first token of the new context
				byte[] dToken = deviceConnection.getNegotiationContext().initSecContext(null, 0, 0);
				// An empty input token makes the new context produce its first outgoing token.
				myResp = new String(Base64.encode(dToken));

			}

			// Set the negotiated authorization in the request

			if (request.containsHeader(authzHdr)) {
				request.getHeaders().removeHeader(authzHdr);
			}
			String authentication = gssAction.selectedMechanism() + " " + myResp;
			request.setHeader(authzHdr, authentication);

			// Check to see if it is Basic authentication
			if (!authentication.toLowerCase().startsWith("basic ")) {
				// It is NOT Basic case - add these headers
				if (request.containsHeader("Connection")) {
					request.getHeaders().removeHeader("Connection");
				}
				// NTLM and Negotiate authenticate the TCP connection itself, so it is kept alive.
				// Basic needs no such header.
				request.setHeader("Connection", "Keep-Alive");
				if (isProxy) {
					if (request.containsHeader("Proxy-Connection")) {
						request.getHeaders().removeHeader("Proxy-Connection");
					}
					request.setHeader("Proxy-Connection", "Keep-Alive");
				}
			}
			
			state = STATE_AUTHENTICATED;
			callback.onAuthEvent(scheme, lowerLayerIndex);
			return;
			
		} catch (PrivilegedActionException ex) {
			// Every failure takes the same path: restore the stored challenge and let the response
			// through unchanged.
			error = true;
		} catch (GSSException ex) {
			error = true;
		} catch (HttpResponseException ex) {
			error = true;
		} catch (Throwable ex) {
			ex.fillInStackTrace();
			error = true;
			HttpLog.logStackTraceOfThrowable(ex);
		}
		if (error) {
			// restore the saved challenge in the response
			resetAuthentication(response);
			callback.resumeResponse();
			return;
		}
	}

	@Override
	public boolean handleResponse(HttpResponse2 response) {
		
		// Returns true only in the authenticated state when a repeated-failure pattern matches.
		// The stored challenge is restored before returning.
		if (state == STATE_AUTHENTICATED)
		{
			boolean doingRetry = false;
			int status = response.getStatusCode();

			// A redirect resets the tracked status codes
			if (status == 302) {
				// A 302 clears the status history to zeros, so no pattern can match until new
				// statuses arrive.
				deviceConnection.setMaxRetries(0);
				deviceConnection.setRetryCount(0);
				deviceConnection.setConnectRetries(0);
			}

			// These three fields hold the third-last, second-last and last status codes, and are
			// shifted after each check. Patterns: authenticated gives up on four 401s in a row,
			// three 407s, or 407,401,401 then 407. Origin-unauthenticated gives up on two 401s in
			// a row. A method attribute of 0 always gives up.
			int s13 = deviceConnection.getMaxRetries();
			int s2 = deviceConnection.getRetryCount();
			int s1 = deviceConnection.getConnectRetries();
			if (deviceConnection.isAuthenticated()) {

				// Check for - 401 / 401 (/ 401)
				if ((s13 == 401 && s13 == s2 && s2 == s1 && s1 == status) ||
						// Check for 407 - 407 / 407
						(s2 == 407 && s2 == s1 && s1 == status) ||
						// Check for 407 - 401 / 401
						(s13 == 407 && s2 == 401 && s1 == 401 && status == 407) ||
						// Check the request method of the handler
						deviceConnection.getHttpHandler().getRetriesLeft() == 0) {
					doingRetry = true;
				}
			} else
				if ((isProxy) &&
						((
								(s13 == 401 && s13 == s2 && s2 == s1 && s1 == status) ||
								// Check for 407 - 407 / 407
								(s2 == 407 && s2 == s1 && s1 == status) ||
								// Check for 407 - 401 / 401
								(s13 == 407 && s2 == 401 && s1 == 401 && status == 407))
								||
								// Check the request method of the handler
								deviceConnection.getHttpHandler().getRetriesLeft() == 0
								)
						|| ((!isProxy) && (((s1 == 401 && status == 401) || deviceConnection.getHttpHandler().getRetriesLeft() == 0)))) {
					doingRetry = true;
				}
			// Update the tracking
			deviceConnection.setMaxRetries(deviceConnection.getRetryCount());
			deviceConnection.setRetryCount(deviceConnection.getConnectRetries());
			deviceConnection.setConnectRetries(status);
			if (doingRetry) {
				// Give up on this authentication and restore the challenge
				resetAuthentication(response);
				return true;
			}
		}
		
		return false;
	}


	/**
	 * Returns to pending, forgets the cached subject and the negotiation context, replays the
	 * stored challenge and re-adds the pending record.
	 */
	public void resetAuthentication(HttpResponse2 response) {
		state = STATE_PENDING;
		SubjectCache cache = SubjectCache.getSessionCache(storage, false);
		if (cache != null) {
			cache.remove(authKey);
		}
		deviceConnection.setNegotiationContext((GSSContext)null);
		DeviceStorageRecord rec2 = storage.get("INIT_SIGNON_" + authKey);
		if (rec2 != null) {
			// There is a pending WWW-Authenticate or Proxy-Authenticate header which we should
			// replace the current response with
			HttpResponse respHeaders = (HttpResponse)rec2.getData();
			replaceHeaders(response, respHeaders);
		}
		storage.add(pendingRecord);
		// A failure is counted only when a RequestPending record exists.
		DeviceStorageRecord rq =  storage.get("RequestPending");
		if (rq != null) {
			StatisticsLogger.increment("DeviceAuthenticationFailures");
		}
	}
	
	/**
	 * Finds the authentication header with the given name for a {@link HttpResponse2}.
	 *
	 * @param response
	 *            the response to inspect
	 * @param name
	 *            the name of the header to find
	 */
	private HttpHeader findAuthHeader(HttpResponse2 response, String name)
	{
		// Returns null when the header is absent. Otherwise all values are linked in order through
		// setNextHeader.
		if (!response.containsHeader(name)) {
			return null;
		}
		List values = response.getHeaderValues(name);
		HttpHeader prev = null;
		HttpHeader front = null;
		for (Iterator it = values.iterator(); it.hasNext();) {
			String value = (String)it.next();
			HttpHeader head = new HttpHeader();
			head.setName(name);
			head.setValue(value);
			if (prev == null) {
				front = head;
				prev = front;
			} else {
				prev.setNextHeader(head);
				prev = head;
			}
		}
		return front;
	}
	
	/**
	 * Helper method to replace HTTP headers
	 * @param response
	 * @param respHeaders
	 */
	@SuppressWarnings("unchecked")
	private void replaceHeaders(HttpResponse2 response, HttpResponse respHeaders) {
		// Status and all headers are replaced. Each chained value of a header is added, so
		// multi-valued headers keep every value.
		response.setStatusCode(respHeaders.getStatusAsInt());
		response.getHeaders().clearHeaders();
		Enumeration headers = respHeaders.getHeaders();
		while (headers.hasMoreElements()) {
			HttpHeader head = (HttpHeader)headers.nextElement();
			HttpHeader h = head;
			do {
				response.addHeader(h.getName(), h.getValue());
				h = h.getNextHeader();
			} while (h != null);
		}
	}

}
