/*
 * Sends an HTTP notification about a push's outcome to the URL returned by the push request's
 * getErrorDetail, and checks the reply. execute gets proxies for that URL and hands them to
 * sendWithProxies, which builds each attempt through createRequest. If no proxy gives a usable
 * reply, execute tries a direct connection, then validates the reply with checkResponse or
 * checkResultNotification depending on isRequiresAck. createRequest makes either a GET carrying
 * the status in headers or a POST carrying a PAP result-notification document. Two fields carry
 * state across these calls: logged keeps logPushResult to one entry, and codec must be set by
 * createRequest before checkResultNotification parses the reply.
 */
package net.rim.web.server.service.push2;

import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.connection2.errors.IPLayerException;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.command.Command;
import net.rim.shared.command.CommandData;
import net.rim.shared.command.CommandException;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.httpproxy.AuthenticatedProxy;
import net.rim.web.httpproxy.HttpProxySelector;
import net.rim.web.httpproxy.ProxyResolverHolder;
import net.rim.web.server.service.pap.PapPushService;
import net.rim.web.server.service.pap.PapServiceBase;
import net.rim.web.server.service.pap.PushMessageFactory;
import net.rim.web.server.service.push.PushMessage2;
import net.rim.web.server.service.push.exception.ContentTypeException;
import net.rim.web.server.service.push.exception.DeviceNotCoveredException;
import net.rim.web.server.service.push.exception.ForbiddenException;
import net.rim.web.server.service.push.exception.PushNotReadyException;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthChallengeParser;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import net.rim.protocol.pap.pap20.Address;
import net.rim.protocol.pap.pap20.Pap;
import net.rim.protocol.pap.pap20.QualityOfService;
import net.rim.protocol.pap.pap20.ResultnotificationResponse;

public class PushNotifyCommand implements Command {
	/**
	 * Assigned only in the acknowledgement branch of createRequest and read by encodePdu and
	 * checkResultNotification, so it is null until a POST request has been built.
	 */
	private PapPushService codec = null;
	/**
	 * Becomes true after the first log entry, so requests rebuilt for later proxies or retries do
	 * not log the result again.
	 */
	private boolean logged = false;
	protected PushMessage2 pushRequest;

	public PushNotifyCommand(PushMessage2 request) {
		pushRequest = request;
	}

	/**
	 * Logs the URL, push id and destination at debug level, plus the result when one is given,
	 * with the failure cause's text appended; for example, a result of "400" with a failure
	 * becomes "400 <cause text>".
	 */
	protected void logPushResult(String result) {
		if (logged)
			return;
		PaneLogAttribute paneLogAttribute = new PaneLogAttribute();
		paneLogAttribute.appendPair(SharedLogger.getResource("PUSH_NOTIFY_URL"), pushRequest.getErrorDetail());
		paneLogAttribute.appendPair(SharedLogger.getResource("PUSH_NOTIFY_ID"), pushRequest.getBaseAddress());
		paneLogAttribute.appendPair(SharedLogger.getResource("PUSH_NOTIFY_DESTINATION"), pushRequest.getDestination());
		if (result != null) {
			if (pushRequest.getFailure() != null)
				result = result + " " + pushRequest.getFailure().getCause().toString();
			paneLogAttribute.appendPair(SharedLogger.getResource("PUSH_NOTIFY_RESULT"), result);
		}
		SharedLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute.toString());
		// The attribute is cleared only after its text has been taken for the log call.
		paneLogAttribute.reset();
		logged = true;
	}

	@Override
	public CommandData execute() {
		try {
			HttpMethodBase method = null;
			try {
				URL url = new URL(pushRequest.getErrorDetail());
				HostConfiguration hostConfiguration = new HostConfiguration();
				hostConfiguration.setHost(url.getHost(), url.getPort(), url.getProtocol());
				List proxies = getProxies(url);
				// One HttpState serves every attempt, so proxy credentials stored during a 407
				// retry stay in it for the direct fallback.
				HttpState state = new HttpState();
				method = sendWithProxies(hostConfiguration, state, proxies, url);
				// Fall back to a direct connection when no proxy worked
				if ((method == null) || (method.getStatusCode() == 407)) {
					// The 407 reply's connection is released before the variable is replaced,
					// because the finally block only releases the last method.
					if (method != null)
						method.releaseConnection();
					method = sendWithProxies(hostConfiguration, state, HttpProxySelector.noProxyList, url);
				}
				// Plain notifications are judged by HTTP status alone; acknowledged ones must also
				// return a parsable PAP reply.
				if (!pushRequest.isRequiresAck())
					checkResponse(method);
				else
					checkResultNotification(method);
			} catch (CommandException commandException) {
				throw commandException;
			} catch (Exception exception) {
				// Any other failure is wrapped, with the push id added to its message so the log
				// shows which push failed.
				throw new CommandException(exception.getMessage() + " " + pushRequest.getPushId(), exception);
			} finally {
				if (method != null)
					method.releaseConnection();
			}
			return new CommandData();
		} catch (Throwable thrown) {
			// execute declares no checked exceptions, so this lets a CommandException reach the
			// caller unwrapped.
			throw sneakyThrow(thrown);
		}
	}

	protected List getProxies(URL url) {
		// The resolver is asked for proxies for this server's configured MDSName and the target
		// URL; subclasses can override this to supply a different list.
		return ProxyResolverHolder.getInstance().getResolver().findProxies(RimPublicProperties.getInstance().getProperty("MDSName"), url);
	}

	/**
	 * Accepts 200 and 204, and fails on any other status, for example "…RESPONSE_STATUS500" for a
	 * 500. A null method means no attempt completed, and the error names the target URL.
	 */
	protected void checkResponse(HttpMethodBase method) throws CommandException {
		try {
			if (method != null) {
				if (method.getStatusCode() == 200) {
					try {
						// The body of a 200 reply is read and dropped, and a failure while reading
						// does not fail the check.
						method.getResponseBodyAsString().getBytes();
					} catch (Exception exception) {
					}
				} else if (method.getStatusCode() != 204) {
					CommandException commandException = new CommandException(SharedLogger.getResource("PUSHSERVICE_NOTIFICATION_RESPONSE_STATUS") + method.getStatusCode());
					throw commandException;
				}
			} else {
				CommandException commandException = new CommandException(SharedLogger.getResource("PUSHSERVICE_NOTIFICATION_NO_CONNECTION") + pushRequest.getErrorDetail());
				throw commandException;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Accepts only a 200 reply, so a 204 fails here even though checkResponse would accept it. A
	 * PAP code other than 1000 is logged at debug level but is not an error, for example "<text>
	 * <pushId> (2001 "desc")".
	 */
	private void checkResultNotification(HttpMethodBase method) throws CommandException {
		try {
			if (method != null) {
				if (method.getStatusCode() == 200) {
					try {
						byte[] body = method.getResponseBodyAsString().getBytes();
						// Relies on codec having been created by createRequest for this command.
						Pap pap = codec.parsePap(body);
						ResultnotificationResponse response = (ResultnotificationResponse) PapPushService.getControlEntity(pap);
						// A reply with no control entity, or with code 1000, passes without a log
						// entry.
						if ((response != null) && (!"1000".equals(response.getCode()))) {
							StringBuilder message = new StringBuilder(SharedLogger.getResource("PUSHSERVICE_NOTIFICATION_NOT_ACCEPTED"));
							message.append(' ').append(pushRequest.getPushId());
							message.append(" (").append(response.getCode());
							if (response.getDesc() != null)
								message.append(" \"").append(response.getDesc()).append('"');
							message.append(')');
							SharedLogger.log(LogService.LEVEL_DEBUG, message.toString());
						}
					} catch (Exception exception) {
						throw exception;
					}
				} else {
					CommandException commandException = new CommandException(SharedLogger.getResource("PUSHSERVICE_NOTIFICATION_RESPONSE_STATUS") + method.getStatusCode());
					throw commandException;
				}
			} else {
				CommandException commandException = new CommandException(SharedLogger.getResource("PUSHSERVICE_NOTIFICATION_NO_CONNECTION") + pushRequest.getErrorDetail());
				throw commandException;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Builds a fresh request on each call and may run several times per execute, once per proxy
	 * attempt and again after a 407. The one-time logging and the duplicate check on the
	 * notification list stop those repeats from piling up.
	 */
	protected HttpMethodBase createRequest(URL url) {
		HttpMethodBase method;
		if (!pushRequest.isRequiresAck()) {
			method = new GetMethod(url.toString());
			method.setFollowRedirects(true);
			method.addRequestHeader("User-Agent", "RIM MDSCS");
			method.addRequestHeader("Accept", "*/*");
			// Coverage is reported only for suspended pushes, and the failure branches below
			// switch it off again.
			boolean checkCoverage = pushRequest.isSuspended();
			// Status mapping: no failure gives 200; a Forbidden or DeviceNotCovered cause gives
			// 403; PushNotReady gives 503; ContentType gives 406; anything else gives 400.
			// Coverage is also dropped for an IPLayerException.
			String status = "";
			if (pushRequest.getFailure() == null) {
				status = status + 200;
			} else {
				Throwable cause = pushRequest.getFailure().getCause();
				if ((cause instanceof ForbiddenException) || (cause instanceof DeviceNotCoveredException)) {
					status = status + 403;
					checkCoverage = false;
				} else if ((cause instanceof PushNotReadyException)) {
					status = status + 503;
					checkCoverage = false;
				} else if ((cause instanceof ContentTypeException)) {
					status = status + 406;
					checkCoverage = false;
				} else {
					status = status + 400;
					if ((cause instanceof IPLayerException))
						checkCoverage = false;
				}
			}
			logPushResult(status);
			// Coverage is checked only for destinations that are not internal.
			if ((!pushRequest.isInternalDestination()) && (checkCoverage)) {
				DeviceStorageInterface deviceStorage = DeviceStorage.getDeviceStorageFor(pushRequest.getPIN());
				// Locks the device's storage so that concurrent commands for the same PIN read and
				// extend the coverage records consistently.
				synchronized (deviceStorage) {
					boolean inCoverage = true;
					DeviceStorageRecord record = deviceStorage.get("DeviceCoverage");
					// With no stored coverage record the device counts as in coverage.
					if (record != null)
						inCoverage = ((Boolean) record.getData()).booleanValue();
					method.addRequestHeader("x-rim-device-state", Boolean.toString(inCoverage));
					Object notificationList;
					// Queue the push so it is notified again once the device is back in coverage
					if (!inCoverage) {
						record = deviceStorage.get("CoverageNotificationList");
						if (record == null) {
							notificationList = new ArrayList();
							deviceStorage.add(new DeviceStorageRecord("CoverageNotificationList", notificationList));
						} else {
							notificationList = (List) record.getData();
						}
						// The contains check stops repeated createRequest calls from queuing the
						// same push twice.
						if (!((List) notificationList).contains(pushRequest))
							((List) notificationList).add(pushRequest);
					}
				}
			}
			method.addRequestHeader("X-RIM-Push-ID", pushRequest.getBaseAddress());
			method.addRequestHeader("X-RIM-Push-Destination", pushRequest.getDestination());
			method.addRequestHeader("X-RIM-Push-Status", status);
		} else {
			method = new PostMethod(url.toString());
			method.addRequestHeader("User-Agent", "RIM MDS/5.0");
			method.addRequestHeader("Accept", "*/*");
			// A new codec is made for every POST; encodePdu uses it right away, and
			// checkResultNotification uses it later.
			this.codec = new PapPushService();
			byte[] procBuf = encodePdu();
			((PostMethod) method).setRequestEntity(new ByteArrayRequestEntity(procBuf));
		}
		return method;
	}

	/**
	 * Encodes a PAP result notification. On success it uses code 1000 with no description; on
	 * failure it uses the failure's getCode2 and the cause text. A quality-of-service element is
	 * added only when a delivery method is set. The XML is turned into bytes with the platform
	 * default charset.
	 */
	private byte[] encodePdu() {
		String code = "1000";
		String desc = null;
		if (pushRequest.getFailure() != null) {
			desc = pushRequest.getFailure().getCause().toString();
			code = pushRequest.getFailure().getCode2();
		}
		logPushResult(code);
		String pushId = pushRequest.getBaseAddress();
		Address destination = PushMessageFactory.buildAddress(pushRequest.getPushAddress());
		QualityOfService qos = null;
		String delivery = pushRequest.getDeliveryMethod();
		if (delivery != null)
			qos = PushMessageFactory.buildQualityOfService(null, delivery, null, null, null, null);
		Pap pap = PushMessageFactory.buildResultNotification(destination, qos, pushId, PapServiceBase.getSenderAddress(), IPProxyServiceApplication.getMDSName(), PapServiceBase.formatTimestamp(pushRequest.getTimestamp()), PapServiceBase.formatTimestamp(pushRequest.getDeliveredTime()), pushRequest.getMessageState(), code, desc);
		String response = codec.toXml(pap, true);
		return response.getBytes();
	}

	/**
	 * Tries each proxy in order and returns the first request that completes without an exception,
	 * whatever its status. It returns null when the list is empty or every attempt throws. Only
	 * HTTP proxies of type AuthenticatedProxy are set on the connection; other entries send
	 * through the unchanged host configuration.
	 */
	protected HttpMethodBase sendWithProxies(HostConfiguration hostConfiguration, HttpState state, List proxies, URL url) {
		HttpMethodBase method = null;
		Iterator iterator = proxies.iterator();
		while (iterator.hasNext()) {
			Proxy proxy = (Proxy) iterator.next();
			String username = null;
			String password = null;
			String hostname = null;
			int port = -1;
			// Works on a clone so the proxy setting does not leak into the caller's configuration,
			// which later attempts and the direct fallback reuse.
			HostConfiguration proxyHostConfiguration = (HostConfiguration) hostConfiguration.clone();
			if ((proxy.type() == Proxy.Type.HTTP) && ((proxy instanceof AuthenticatedProxy))) {
				AuthenticatedProxy authenticatedProxy = (AuthenticatedProxy) proxy;
				proxyHostConfiguration.setProxy(authenticatedProxy.getHostname(), authenticatedProxy.getPort());
				username = authenticatedProxy.getUsername();
				password = authenticatedProxy.getPassword();
				hostname = authenticatedProxy.getHostname();
				port = authenticatedProxy.getPort();
			}
			try {
				method = createRequest(url);
				// Automatic authentication is off so that a 407 comes back here and the scheme can
				// be chosen explicitly.
				method.setDoAuthentication(false);
				IPLayerRegistry.getHttpClient(false).executeMethod(proxyHostConfiguration, method, state);
				// Proxy asked for authentication: retry once with NTLM or Basic credentials
				if (method.getStatusCode() == 407) {
					// The challenge headers are parsed before the connection is released.
					Map challenges = AuthChallengeParser.parseChallenges(method.getResponseHeaders());
					method.releaseConnection();
					boolean ntlm = false;
					String scheme = null;
					Credentials credentials = null;
					// Challenge keys are lower case, and NTLM is preferred when the proxy offers
					// both schemes.
					if (challenges.containsKey("NTLM".toLowerCase())) {
						ntlm = true;
						scheme = "NTLM";
						String domain = null;
						// Accept both user@domain and domain\\user forms
						if (username != null) {
							int i = username.indexOf('@');
							if (i != -1) {
								domain = username.substring(i + 1);
								username = username.substring(0, i);
							} else {
								i = username.indexOf('\\');
								if (i != -1) {
									domain = username.substring(0, i);
									username = username.substring(i + 1);
								}
							}
						}
						if (domain == null)
							domain = getNtlmDomain();
						// The workstation name sent for NTLM is this host's canonical name.
						credentials = new NTCredentials(username, password, InetAddress.getLocalHost().getCanonicalHostName(), domain);
					} else {
						if (!challenges.containsKey("Basic".toLowerCase()))
							continue;
						scheme = "Basic";
						credentials = new UsernamePasswordCredentials(username, password);
					}
					// The credentials apply to this proxy host on any port, within the realm
					// reported by the chosen scheme.
					state.setProxyCredentials(new AuthScope(hostname, -1, AuthPolicy.getAuthScheme(scheme).getRealm()), credentials);
					method = createRequest(url);
					method.setDoAuthentication(true);
					// The client is chosen by the NTLM flag. The retry's result is returned as is,
					// so a second 407 reaches execute, which then tries a direct connection.
					IPLayerRegistry.getHttpClient(ntlm).executeMethod(proxyHostConfiguration, method, state);
				}
				return method;
			} catch (Exception exception) {
				if (method != null)
					method.releaseConnection();
			}
		}
		return null;
	}

	/**
	 * Looks in the JAAS entry "MDS_Default" for the NTLM login module and returns its
	 * defaultUserDomain option. It returns null when that entry or module is absent, or when
	 * reading the configuration throws a SecurityException.
	 */
	private String getNtlmDomain() {
		String domain = null;
		try {
			Configuration configuration = Configuration.getConfiguration();
			AppConfigurationEntry[] entries = configuration.getAppConfigurationEntry("MDS_Default");
			for (int i = 0; entries != null && i < entries.length; i++)
				if (entries[i].getLoginModuleName().equals("net.rim.security.auth.module.ntlm.NtlmLoginModule")) {
					Map options = entries[i].getOptions();
					domain = (String) options.get("defaultUserDomain");
					break;
				}
		} catch (SecurityException securityException) {
		}
		return domain;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
