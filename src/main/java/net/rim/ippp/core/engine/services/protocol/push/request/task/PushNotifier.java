/*
 * Reports the outcome of one push request to the URL it came from, over HTTP. execute resolves
 * proxies for that URL, and sendViaProxies tries them in order, building each request with
 * buildRequest and answering a 407 challenge with NTLM or Basic credentials; if that fails, a
 * second pass uses the no-proxy list. A request that is not dispatched becomes a GET with
 * X-RIM-Push headers and is judged by checkResponse. A dispatched request becomes a PAP
 * result-notification POST that handleResponse parses with the papCodec created in buildRequest.
 * All instances share one pooled static HttpClient, and notificationLogged keeps logging to one
 * entry per instance across retries.
 */
package net.rim.ippp.core.engine.services.protocol.push.request.task;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.web.server.service.push.command.PushCancelResult;
import net.rim.ippp.platform.core.protocol.push.mds.servicebook.PushException;
import net.rim.ippp.core.engine.common.task.PushHandler;
import net.rim.ippp.proxy.core.web.push.delivery.pap.AddressHelper;
import net.rim.ippp.proxy.core.web.push.delivery.pap.Pap20PushHandler;
import net.rim.ippp.proxy.core.web.push.delivery.pap.PapMessageFactory;
import net.rim.ippp.proxy.core.server.broker.mds.push.MessageRecord;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushNotAcceptableException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushNotAuthorizedException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushRejectedException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushServiceUnavailableException;
import net.rim.ippp.impl.core.http.proxy.HostProxy;
import net.rim.ippp.impl.core.http.proxy.ProxyResolverHolder;
import net.rim.shared.SharedLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.httpproxy.HttpProxySelector;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthChallengeParser;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import net.rim.protocol.pap.pap20.Address;
import net.rim.protocol.pap.pap20.Pap;
import net.rim.protocol.pap.pap20.QualityOfService;
import net.rim.protocol.pap.pap20.ResultnotificationResponse;

/**
 * Each instance serves a single MessageRecord and is built fresh for each notification, for
 * example by CoverageFlushTask.
 */
public class PushNotifier implements PushHandler
{
	/**
	 * The request whose result is being reported; every builder and checker method reads it.
	 */
	public MessageRecord pushRequest;

	/**
	 * Created in buildRequest only for dispatched requests, and read later by buildPapBody and
	 * handleResponse; it stays null on the GET path, which never calls handleResponse.
	 */
	private Pap20PushHandler papCodec = null;

	/**
	 * Set after the first log entry. buildRequest can run up to twice per proxy and again in the
	 * fallback pass, so without this flag each attempt would log again.
	 */
	private boolean notificationLogged = false;

	/** A shared HTTP client used by all threads. */
	static private HttpClient sharedHttpClient;
	/**
	 * Runs once per class load. The push.notification.maxconns property, default 10, caps both
	 * per-host and total connections, so a value of 10 allows 10 concurrent notifications across
	 * all hosts.
	 */
	static
	{
		MultiThreadedHttpConnectionManager cm = new MultiThreadedHttpConnectionManager();
		int max = RimPublicProperties.getInstance().getIntProperty(
				"push.notification.maxconns", 10);
		HttpConnectionManagerParams params = cm.getParams();
		params.setDefaultMaxConnectionsPerHost(max);
		params.setMaxTotalConnections(max);
		// Timeout of one minute
		params.setConnectionTimeout(60000);
		// One client and pool serve every thread. The MultiThreadedHttpConnectionManager is what
		// makes sharing across threads possible, and each method must release its connection to
		// give it back to the pool.
		sharedHttpClient = new HttpClient(cm);
		// Timeout waiting for a connection from the connection pool.
		// Timeout of one minute
		sharedHttpClient.getParams().setConnectionManagerTimeout(60000L);
	}

	public PushNotifier(MessageRecord pushRequest)
	{
		this.pushRequest = pushRequest;
	}

	/**
	 * Writes a single pane of origin URL, push ID and destination. The result line is added only
	 * for a non-null status.
	 */
	public void logNotification(String status)
	{
		if (!notificationLogged)
		{
			PaneLogAttribute pane = new PaneLogAttribute();
			pane.append(SharedLogger.getResource("PUSH_NOTIFY_URL"), pushRequest.getOrigin());

			pane.append(SharedLogger.getResource("PUSH_NOTIFY_ID"), pushRequest.getDisplayName());
			pane.append(SharedLogger.getResource("PUSH_NOTIFY_DESTINATION"), pushRequest
					.getAddress());
			if (status != null)
			{
				if (pushRequest.getError() != null)
				{
					// The error's cause text is appended to the status, so a status of 403 becomes
					// "403 " followed by the cause's toString.
					status += " " + pushRequest.getError().getCause().toString();
				}
				pane.append(SharedLogger.getResource("PUSH_NOTIFY_RESULT"), status);
			}

			SharedLogger.log(4, pane.toString());
			// The pane is cleared after its text has been taken, so nothing is kept from one
			// instance to the next.
			pane.reset();
			notificationLogged = true;
		}
	}

	//
	// execute deliver 'method'
	//
	public PushCancelResult execute() throws PushException
	{
		// Kept outside the try block so the finally clause can release whichever method was last
		// assigned, including the fallback one.
		HttpMethodBase method = null;

		try
		{
			// A malformed origin throws here and is wrapped into a PushException by the generic
			// catch below.
			URL url = new URL(pushRequest.getOrigin());

			HttpClient http = sharedHttpClient;

			// Setup the target host configuration

			HostConfiguration config = new HostConfiguration();
			config.setHost(url.getHost(), url.getPort(), url.getProtocol());

			// The list comes from the configured resolver, keyed by the MDSName property and the
			// target URL; sendViaProxies iterates it, so it has to be non-null.
			List<Proxy> proxies = findProxies(url);

			boolean secure = "https".equals(url.getProtocol());

			// try to send via the resolved proxies
			HttpState httpState = new HttpState();
			// The same HttpState is passed to both passes, so proxy credentials stored during the
			// first pass are still present in the fallback pass.
			method = sendViaProxies(config, httpState, http, secure, proxies, url);

			// fall back to the default proxy list
			// if no resolved proxy could send or proxy authentication is still required
			if (method == null || method.getStatusCode() == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED)
			{
				if (method != null)
				{
					// The 407 response is released first, so its pooled connection is back before
					// the fallback request takes one.
					method.releaseConnection();
				}

				// If this pass also finds nothing, method stays null, and both response checkers
				// then throw the no-connection PushException with the origin URL.
				method = sendViaProxies(config, httpState, http, secure, HttpProxySelector.noProxyList, url);
			}

			// check response
			if (!pushRequest.isDispatched()) // get method?
			{
				// A GET was built for this case, and checkResponse accepts 200 or 204.
				checkResponse(method);
			}
			else
			{
				// A PAP POST was built for this case; handleResponse accepts only 200 and parses
				// the body.
				handleResponse(method);
			}
		} // end-try
		catch (PushException ex)
		{
			// PushExceptions are rethrown as they are, so they are not wrapped a second time by
			// the generic catch.
			throw ex;
		}
		catch (Exception ex)
		{
			throw new PushException(ex);
		}
		finally
		{
			if (method != null)
			{
				// Always returns the connection to the shared pool, whether the call succeeded or
				// threw.
				method.releaseConnection();
			}
		}
		// A new, empty result object stands for success; failures only leave through exceptions.
		return new PushCancelResult();
	}

	public List<Proxy> findProxies(URL url)
	{
		return (ProxyResolverHolder.getInstance().getResolver()).resolve(RimPublicProperties.getInstance()
				.getProperty("MDSName"), url);
	}

	/**
	 * For a GET notification, 200 and 204 both count as delivered. Any other status throws with
	 * the code appended, so 500 gives the status resource text followed by 500, and a null method
	 * means no proxy or direct route got a response.
	 */
	public void checkResponse(HttpMethodBase method) throws Exception
	{
		if (method != null)
		{
			if (method.getStatusCode() == 200) // http result
			{
				// Errors while reading the body are swallowed, so a 200 counts as success even if
				// the body cannot be read.
				try
				{
					// the response body is read but not evaluated
					method.getResponseBodyAsString().getBytes();
				}
				catch (Exception e)
				{
				}
			}
			else if (method.getStatusCode() != HttpStatus.SC_NO_CONTENT)
			{
				throw new PushException(SharedLogger
						.getResource("PUSHSERVICE_NOTIFICATION_RESPONSE_STATUS")
						+ method.getStatusCode());
			}
		}
		else
		{
			throw new PushException(SharedLogger
					.getResource("PUSHSERVICE_NOTIFICATION_NO_CONNECTION")
					+ pushRequest.getOrigin());
		}
	}

	/**
	 * For a PAP notification only 200 is accepted, so a 204 throws here, unlike in checkResponse.
	 * A non-1000 PAP code inside a 200 body is only logged and does not throw.
	 */
	private void handleResponse(HttpMethodBase method) throws Exception
	{
		if (method != null)
		{
			if (method.getStatusCode() == 200) // http result
			{
				try
				{
					// if the result was 200 OK, then record the status as such
					byte[] body = method.getResponseBodyAsString().getBytes();

					// Needs the papCodec that buildRequest created for this dispatched request. A
					// first entity of another type throws ClassCastException, which execute wraps.
					ResultnotificationResponse presponse = (ResultnotificationResponse) Pap20PushHandler
							.getFirstEntity(papCodec.parsePap(body));

					if (!"1000".equals(presponse.getCode()))
					{
						// The log line reads the resource text, the MDS name, then the code and an
						// optional quoted description, for example "... (2002 "desc")".
						StringBuffer msg = new StringBuffer(SharedLogger
								.getResource("PUSHSERVICE_NOTIFICATION_NOT_ACCEPTED"));
						msg.append(' ').append(pushRequest.getMdsName());
						msg.append(" (").append(presponse.getCode());
						if (presponse.getDesc() != null)
						{
							msg.append(" \"").append(presponse.getDesc()).append('"');
						}
						msg.append(')');
						SharedLogger.log(4, msg.toString());
					}
				}
				catch (Exception e)
				{
					// Parse and cast failures are rethrown unchanged, so they reach execute and
					// become a PushException there.
					throw e;
				}
			}
			else
			{
				throw new PushException(SharedLogger
						.getResource("PUSHSERVICE_NOTIFICATION_RESPONSE_STATUS")
						+ method.getStatusCode());
			}
		}
		else
		{
			throw new PushException(SharedLogger
					.getResource("PUSHSERVICE_NOTIFICATION_NO_CONNECTION")
					+ pushRequest.getOrigin());
		}
	}

	/**
	 * Called again for every attempt, including the authenticated retry, because a released method
	 * is never reused. Requests that are not dispatched get a GET carrying the result in headers;
	 * dispatched ones get a POST with a PAP body and a new papCodec.
	 */
	public HttpMethodBase buildRequest(URL url) throws Exception
	{
		HttpMethodBase method = null;
		if (!pushRequest.isDispatched()) // non-local push
		{
			method = new GetMethod(url.toString());
			((GetMethod) method).setFollowRedirects(true);
			method.addRequestHeader("User-Agent", "RIM MDS/4.0");
			method.addRequestHeader("Accept", "*/*");

			// map the push result to an HTTP status
			String status = "";
			{
				// The push outcome is mapped to an HTTP-style status string: no error gives 200;
				// NotAuthorized or Rejected gives 403; ServiceUnavailable gives 503; NotAcceptable
				// gives 406; anything else gives 400.
				if (pushRequest.getError() == null)
				{
					status += 200;
				}
				else
				{
					// try to identify the error
					Throwable t = pushRequest.getError().getCause();
					// The checks look at the cause held inside the recorded error, not at the
					// error object itself.
					if ((t instanceof PushNotAuthorizedException)
							|| (t instanceof PushRejectedException))
					{
						status += 403;
					}
					else if (t instanceof PushServiceUnavailableException)
					{
						status += 503;
					}
					else if (t instanceof PushNotAcceptableException)
					{
						status += 406;
					}
					else
					{
						// message content or general request problem
						status += 400;
					}
				}
				// log the notification upon first attempt
				logNotification(status);

			}
			// if an expedited push targets a single device,
			// record its coverage state directly in the HTTP header
			if (!pushRequest.isGroupAddress() && pushRequest.isExpedited())
			{
				// Storage is looked up by the request's first alias, so only that one device's
				// coverage is consulted.
				DeviceStorageInterface storage = DeviceStorage
						.getDeviceStorageFor(pushRequest.getFirstAlias());

				// Locks the storage object, as CoverageFlushTask does while it drains
				// CoverageNotificationList, so adding and flushing the list do not interleave on
				// the same object.
				synchronized (storage)
				{
					// With no DeviceCoverage record the device counts as covered, so the header
					// value is true and nothing is queued.
					boolean bi = true;
					DeviceStorageRecord r1 = storage.get("DeviceCoverage");
					if (r1 != null)
						bi = ((Boolean) r1.getData()).booleanValue();
					// String concatenation turns the flag into the literal text true or false.
					method.addRequestHeader("x-rim-device-state", bi + "");
					if (!bi) // device is "uncovered" - save the push request
					{
						DeviceStorageRecord r2 = storage.get("CoverageNotificationList");
						List notifications;
						// A new list is stored inside a record, so later calls add to that same
						// list object through the record's data.
						if (r2 == null)
						{
							notifications = new ArrayList();
							storage.add(new DeviceStorageRecord("CoverageNotificationList",
									notifications));
						}
						else
							notifications = (List) r2.getData();
						// store current push request
						if (!notifications.contains(pushRequest))
							notifications.add(pushRequest);
					}
				}
			}
			method.addRequestHeader("X-RIM-Push-ID", pushRequest.getDisplayName());

			method.addRequestHeader("X-RIM-Push-Destination", pushRequest.getAddress());
			method.addRequestHeader("X-RIM-Push-Status", status);
		}
		else // build PAP body content
		{
			// The PAP result notification is sent as a POST to the origin URL.
			method = new PostMethod(url.toString());
			method.addRequestHeader("User-Agent", "RIM MDS/4.0");
			method.addRequestHeader("Accept", "*/*");

			// A new codec is made on every dispatched build, and handleResponse parses with the
			// one from the most recent build.
			papCodec = new Pap20PushHandler();
			byte[] body = buildPapBody();

			// set the request body
			((PostMethod) method).setRequestEntity(
					new ByteArrayRequestEntity(body));
		}

		return method;
	}

	/**
	 * Build the PAP result notification request entity
	 * 
	 * @return the encoded PAP message
	 * @throws Exception
	 */
	private byte[] buildPapBody() throws Exception
	{
		// These defaults report success, 1000, with no reason when the request has no error.
		String statusCode = "1000";
		String reason = null;

		// if there was a cause for this push message
		if (pushRequest.getError() != null)
		{
			// provide an explanation if possible
			reason = pushRequest.getError().getCause().toString();
			// With an error, the code comes from the error's getStatusCode and the reason is its
			// cause's text.
			statusCode = pushRequest.getError().getStatusCode();
		} // end-if
		// log the notification upon first attempt
		logNotification(statusCode);

		/* build response parts */
		String pushId = pushRequest.getDisplayName();

		// The original address is used, not the resolved destination.
		Address address = PapMessageFactory.buildAddress(pushRequest.getOriginalAddress());

		QualityOfService qos = null;
		String deliveryConfirm = pushRequest.getConfirmation();
		// A QualityOfService element is built only when a confirmation value is present; otherwise
		// null is passed for it.
		if (deliveryConfirm != null)
		{
			qos = PapMessageFactory.buildQualityOfService(null, deliveryConfirm, null, null, null,
					null);
		}

		// The notification carries the current time, this MDS's name, the request's timestamp and
		// deadline formatted by AddressHelper, its status, and the code and reason worked out
		// above.
		Pap pap = PapMessageFactory.buildResultNotification(address, qos, pushId, AddressHelper
				.currentTime(), IPProxyServiceApplication.getMDSName(), AddressHelper
				.format(pushRequest.getTimestamp()), AddressHelper.format(pushRequest
				.getDeadline()), pushRequest.getStatus(), statusCode, reason);

		String notification = papCodec.toXml(pap, true);

		// String.getBytes without a charset encodes with the platform default charset.
		return notification.getBytes();
	} // end-buildPapBody

	/**
	 * Tries the proxies in list order and returns the first method that got any HTTP response,
	 * even an error status or a 407 still left after one authenticated retry. A proxy is skipped
	 * on unknown host, no route or refused connection, or when it offers no NTLM or Basic
	 * challenge. Any other exception propagates and stops the loop. Returns null for an empty list
	 * or when every proxy was skipped.
	 */
	public HttpMethodBase sendViaProxies(HostConfiguration config, HttpState httpState, HttpClient http, boolean secure, List<Proxy> proxies, URL url) throws Exception
	{
		HttpMethodBase method = null;
		for (Proxy p : proxies)
		{
			String username = null;
			String password = null;
			String authenticationHost = null;
			int authenticationPort = -1;

			// clone hostConfig to avoid errors when trying to reuse
			HostConfiguration proxyConfig = (HostConfiguration) config.clone();

			// configure proxy
			if (p.type() == Proxy.Type.HTTP && p instanceof HostProxy)
			{
				// Only an HTTP HostProxy supplies a proxy address and credentials; for any other
				// proxy the request goes out without a proxy and with null credentials.
				HostProxy hp = (HostProxy) p;
				proxyConfig.setProxy(hp.getHost(), hp.getPort());

				username = hp.getUsername();
				password = hp.getPassword();
				authenticationHost = hp.getHost();
				authenticationPort = hp.getPort();
			}

			try
			{
				// send the HTTP request
				method = buildRequest(url);
				// Automatic authentication is turned off so that a 407 comes back here, where the
				// scheme and credentials are chosen.
				method.setDoAuthentication(false);
				http.executeMethod(proxyConfig, method, httpState);

				// if it was a challenge response, then send the request with authentication
				if (method.getStatusCode() == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED)
				{

					// Challenges are read before the connection is released; the release is needed
					// because buildRequest makes a new method for the retry.
					Map challenges = AuthChallengeParser
							.parseChallenges(method.getResponseHeaders());
					method.releaseConnection();

					String authscheme;
					Credentials creds;
					// NTLM wins when the proxy offers both NTLM and Basic; the challenge map keys
					// are lowercase scheme names.
					if (challenges.containsKey(AuthPolicy.NTLM.toLowerCase()))
					{
						authscheme = AuthPolicy.NTLM;

						String domain = null;

						// If one or other is in the username, extract them
						if (username != null)
						{
							// Look for user@domain
							int at = username.indexOf('@');
							int slash;
							if (at != -1)
							{
								domain = username.substring(at + 1);
								username = username.substring(0, at);
							}
							else if ((slash = username.indexOf('\\')) != -1)
							{
								domain = username.substring(0, slash);
								username = username.substring(slash + 1);
							}
						}
						if (domain == null)
						{
							// No domain extracted, use the default
							domain = getNtlmDomain();
						}

						// The local canonical host name is sent as the NTLM workstation.
						creds = new NTCredentials(username, password, InetAddress.getLocalHost()
								.getCanonicalHostName(), domain);
					}
					else if (challenges.containsKey(AuthPolicy.BASIC.toLowerCase()))
					{
						authscheme = AuthPolicy.BASIC;
						creds = new UsernamePasswordCredentials(username, password);
					}
					else
					{
						// no supported authentication scheme, try the next proxy
						continue;
					}

					// The scope is the proxy host on any port, given by -1; on a non-HostProxy
					// path the host is null.
					AuthScope authscope = new AuthScope(authenticationHost, -1, AuthPolicy
							.getAuthScheme(authscheme).getRealm());

					// Stored in the shared HttpState, so the fallback pass in execute also has
					// these credentials.
					httpState.setProxyCredentials(authscope, creds);

					// send request again
					method = buildRequest(url);
					// With authentication on, HttpClient answers the proxy challenge with the
					// credentials stored above.
					method.setDoAuthentication(true);

					http.executeMethod(proxyConfig, method, httpState);
				}
				return method;
			} // end-try
			catch (UnknownHostException e)
			{
				// Releases any connection that is still held before the next proxy is tried, so
				// failed proxies do not drain the pool.
				if (method != null)
				{
					method.releaseConnection();
				}
				continue;
			} // end-resend
			catch (NoRouteToHostException e)
			{
				if (method != null)
				{
					method.releaseConnection();
				}
				continue;
			}
			catch (ConnectException e)
			{
				if (method != null)
				{
					method.releaseConnection();
				}
				continue;
			}
		}
		// Null tells execute that this list produced no response.
		return null;
	}

	/**
	 * Looks through the MDS_Default JAAS login configuration for the first NtlmLoginModule entry
	 * and returns its defaultUserDomain option. Returns null when there is no configuration, no
	 * such entry or no such option, or when a SecurityException is thrown.
	 */
	private String getNtlmDomain()
	{
		// default NTLM domain from the MDS_Default login configuration
		String domain = null;
		try
		{
			AppConfigurationEntry[] entries;
			entries = Configuration.getConfiguration()
					.getAppConfigurationEntry("MDS_Default");
			for (int i = 0; entries != null && i < entries.length; i++)
			{
				if (entries[i].getLoginModuleName().equals(
						"net.rim.security.auth.module.ntlm.NtlmLoginModule"))
				{
					domain = (String) entries[i].getOptions().get("defaultUserDomain");
					break;
				}
			}
		}
		catch (SecurityException e)
		{
		}
		return domain;
	}
}
