package net.rim.web.server.service.push.command;

import java.io.ByteArrayInputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.net.Proxy;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.pap.pap20.Address;
import net.rim.protocol.pap.pap20.Pap;
import net.rim.protocol.pap.pap20.QualityOfService;
import net.rim.protocol.pap.pap20.ResultnotificationResponse;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.command.Command;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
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
import net.rim.web.server.service.push.PushMessageInfo;
import net.rim.web.server.service.push.exception.AuthorizationException;
import net.rim.web.server.service.push.exception.InvalidAddressException;
import net.rim.web.server.service.push.exception.PushServiceUnavailableException;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.HttpAuthenticator;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Sends one push result notification to the ASS for a PushMessageInfo. Non-PAP messages go as a
 * GET with status headers; PAP requests go as a POST with a PAP result notification body. Failures
 * surface only as CommandException.
 */
public class PushResultNotificationCommand implements Command {
    // The maximum number of concurrent connections our HttpClient will make.
    private static final String    MAX_CONN_PROP      = "push.notification.maxconns";

    /** Connection timeout, in milliseconds. */
    private static final int       TIMEOUT            = 60 * 1000;

    /** Shared client with a multi-threaded connection manager. */
    private static HttpClient      httpClient;
    static {
        // One pool serves every instance. The same limit applies per host and in total, so all
        // notifications together never hold more than maxConn connections (default 10).
        MultiThreadedHttpConnectionManager manager =
            new MultiThreadedHttpConnectionManager();
        int maxConn = RimPublicProperties.getInstance().getIntProperty(
            MAX_CONN_PROP, 10
        );
        manager.setMaxConnectionsPerHost(maxConn);
        manager.setMaxTotalConnections(maxConn);
        httpClient = new HttpClient(manager);
        // Allows 60 s both to connect and to wait for a free pooled connection.
        httpClient.setConnectionTimeout(TIMEOUT);
        httpClient.setHttpConnectionFactoryTimeout(TIMEOUT);
    }

    /**  Information about the message. */
    protected PushMessageInfo      messageInfo;

    /** Pap handler for message parsing */
    private PapPushService papHandler = null;

    /** Logged already */
    private boolean logged = false;

    /** Constructor **/
    public PushResultNotificationCommand(final PushMessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    /** Log the PUSH notification attempt, once. **/
    protected void logResult(final String result) {
        // getMethod, and so this method, runs on every proxy attempt. The flag keeps it to one log
        // line per command instance.
        if (!logged) {
            PaneLogAttribute log = new PaneLogAttribute();

            log.append(
                SharedLogger.getResource("PUSH_NOTIFY_URL"),
                messageInfo.getNotifyUrl()
            );
            log.append(
                SharedLogger.getResource("PUSH_NOTIFY_ID"),
                messageInfo.getOriginalPushId()
            );
            log.append(
                SharedLogger.getResource("PUSH_NOTIFY_DESTINATION"),
                messageInfo.getDestination()
            );
            // Without a result, the result entry is left out of the log line.
            if (result != null) {
                log.append(
                    SharedLogger.getResource("PUSH_NOTIFY_RESULT"),
                    result
                );
            }
            SharedLogger.log(LogService.LEVEL_DEBUG, log.toString());

            log.reset();

            logged = true;
        }
    }

    /**
     * Executes the sending of the notification to the ASS.
     * @see net.rim.shared.command.Command#execute()
     * @exception CommandException Sending the message failed in some way.
     * @return a command result
     */
    public CommandResult execute()
    throws CommandException {
        // connection to ASS
        HttpMethodBase method = null;
        
        try {
            final URL notifyUrl = new URL(messageInfo.getNotifyUrl());
            
            final HttpClient client = httpClient;
            // notifyViaProxy clones this per proxy, so this base configuration never carries a
            // proxy.
            final HostConfiguration hostConfig = new HostConfiguration();
            hostConfig.setHost(
                notifyUrl.getHost(), notifyUrl.getPort(),
                notifyUrl.getProtocol()
            );
            
            // Send out the request through the configured proxies. If none connected
            // or a 407 came back, retry once directly.
            List proxies = getProxies(notifyUrl);
            boolean isSecure = "https".equals(notifyUrl.getProtocol());
            // Shared by both rounds, so proxy credentials set in the first round are reused by the
            // forced retry.
            final HttpState state = new HttpState();
            method = notifyViaProxy(hostConfig, state, client, isSecure, proxies, notifyUrl);
            // A null means no proxy could connect; a 407 means proxy authentication still failed.
            if (method == null || method.getStatusCode() == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED) {
                if (method != null) {
                    // Return the pooled connection before the retry takes another, since the pool
                    // is capped at maxConn.
                    method.releaseConnection();
                }
                
                // try again without a proxy; method may be null again here, and the handlers
                // turn that into a no-connection CommandException.
                method = notifyViaProxy(hostConfig, state, client, isSecure, HttpProxySelector.noProxyList, notifyUrl);
            }
            
            if (!messageInfo.isPapRequest()) {
                handleRimResponse(method);
            } else {
                handlePapResponse(method);
            }
        } catch (CommandException commandException) {
            throw commandException;
        } catch (Exception exception) {
            throw new CommandException(exception);
        } finally {
            // ensure that the connection to the ASS is released
            if (null != method) {
                method.releaseConnection();
            }
        }

        // Success carries no values; every failure leaves as a CommandException.
        return new CommandResult();
    }

    /**
     * Retrieves the proxies used to contact the destination server at
     * the specified url.
     * 
     * @param url the destination to connect to through the proxy
     * @return the HttpProxies array used to contact the destination server
     */
    protected List getProxies(final URL url) {
        return ProxyResolverHolder.getInstance().getResolver().findProxies(
            RimPublicProperties.getInstance().getProperty("MDSName"), url);
    }

    /**
     * Handles the response to a RIM notification.
     * 
     * @param method The executed request to the ASS
     * @exception CommandException Connection response had errors.
     */
    protected void handleRimResponse (final HttpMethodBase method)
    throws Exception {
                
        if (null != method) {
            // 200 and 204 count as success; any other status throws.
            int status = method.getStatusCode();
            if (HttpStatus.SC_OK == status) {
                // need to read the response body for the commons-http library
                try {
                    // Read errors are ignored, so a 200 stays a success.
                    method.getResponseBodyAsString().getBytes();
                } catch (Exception ioException) {
                    // don't care here.
                }
            } else if (HttpStatus.SC_NO_CONTENT != status) {
                throw new CommandException(SharedLogger.getResource("PUSHSERVICE_NOTIFICATION_RESPONSE_STATUS") + status);
            }
        } else {
            throw new CommandException(SharedLogger.getResource("PUSHSERVICE_NOTIFICATION_NO_CONNECTION")
                    + messageInfo.getNotifyUrl());
        }
    }

    /**
     * Handles the response to a PAP notification.
     * 
     * @param method The executed request to the ASS
     * @exception CommandException Connection response had errors.
     */
    private void handlePapResponse (final HttpMethodBase method)
    throws Exception {
        
        if (null != method) {
            int status = method.getStatusCode();
            // Unlike handleRimResponse, only 200 is accepted here; a 204 throws.
            if (HttpStatus.SC_OK == status) {
                try {
                    // papHandler was set by the PAP branch of getMethod, which built this method.
                    byte[] b = method.getResponseBodyAsString().getBytes();
                    // parse and log error
                    ResultnotificationResponse response
                        = (ResultnotificationResponse)PapPushService.getControlEntity(
                            papHandler.parsePap(b));

                    // A code other than "1000" is only logged, never thrown. Parse failures do
                    // propagate and are wrapped by execute.
                    if (!"1000".equals(response.getCode())) {
                        StringBuffer msg =
                            new StringBuffer(
                                SharedLogger.getResource(
                                    "PUSHSERVICE_NOTIFICATION_NOT_ACCEPTED"
                                )
                            );
                        msg.append(' ').append(messageInfo.getPushId());
                        msg.append(" (").append(response.getCode());
                        if (response.getDesc() != null) {
                            msg.append(" \"").append(response.getDesc());
                            msg.append('"');
                        }
                        msg.append(')');
                        SharedLogger.log(
                            LogService.LEVEL_DEBUG, msg.toString()
                        );
                    }
                } catch (Exception e) {
                    throw e;
                } 
            }
            else {
                throw new CommandException(SharedLogger.getResource("PUSHSERVICE_NOTIFICATION_RESPONSE_STATUS") + status);
            }
        }
        else {
            throw new CommandException(SharedLogger.getResource("PUSHSERVICE_NOTIFICATION_NO_CONNECTION") + messageInfo.getNotifyUrl());
        }
    }

    /**
     * Returns the method to be used with this message.
     */
    protected HttpMethodBase getMethod(final URL notifyUrl)
    throws Exception {
        // Builds a fresh method on every call. notifyViaProxy calls this for each proxy and again
        // after a 407, so the logging and queueing here repeat per attempt.
        HttpMethodBase method;

        if (!messageInfo.isPapRequest()) {
            method = new GetMethod(notifyUrl.toString());
            method.setFollowRedirects(true);
            method.addRequestHeader("User-Agent", "RIM MDS/4.0");
            method.addRequestHeader("Accept", "*/*");
            String logResult = "";
            if (messageInfo.getError() == null) {
                // Status codes go out as decimal strings, e.g. "" + 200 gives "200".
                logResult += HttpStatus.SC_OK;
            } else {
                // The status is chosen from the error's cause, not the error itself. A missing or
                // unmatched cause reports 400.
                Throwable cause = messageInfo.getError().getCause();
                if (cause instanceof AuthorizationException) {
                    logResult += HttpStatus.SC_FORBIDDEN;
                } else if (cause instanceof InvalidAddressException) {
                    logResult += HttpStatus.SC_FORBIDDEN;
                } else if (cause instanceof PushServiceUnavailableException) {
                    logResult += HttpStatus.SC_SERVICE_UNAVAILABLE;
                } else {
                    logResult += HttpStatus.SC_BAD_REQUEST;
                }
            }
            this.logResult(logResult);
            // Coverage is tracked only for a single destination with coverage enabled.
            if (!messageInfo.hasGroupDest() && messageInfo.getUseCoverage()) {

                DeviceStorageInterface storage = DeviceStorage.getDeviceStorageFor(messageInfo.getPIN());
                // This is the same lock PushStateNotificationCommand holds while draining, so
                // queueing and draining from different threads never interleave.
                synchronized (storage) {

                    // retrieve our device coverage state
                    boolean inCoverage = true;
                    DeviceStorageRecord record = storage.get("DeviceCoverage");
                    // No coverage record yet counts as in coverage.
                    if (record != null) {
                        inCoverage = ((Boolean)record.getData()).booleanValue();
                    }

                    // append the device coverage state in the headers
                    method.addRequestHeader("x-rim-device-state", "" + inCoverage);

                    // while out of coverage, queue the notification for the device
                    if (!inCoverage) {
                        List<PushMessageInfo> list;
                        record = storage.get("CoverageNotificationList");
                        if (record == null) {
                            // The list is stored on first use and changed in place afterwards, so
                            // later adds need no new record.
                            list = new ArrayList<PushMessageInfo>();
                            storage.add(new DeviceStorageRecord("CoverageNotificationList", list));
                        } else {
                            list = (List<PushMessageInfo>)record.getData();
                        }
                        // The notification is still sent now. The queued entry is sent again when
                        // PushStateNotificationCommand drains the list.
                        if (!list.contains(messageInfo)) {
                            list.add(messageInfo);
                        }
                    }
                }
            }
            // append the original push-id in the headers
            method.addRequestHeader("X-RIM-Push-ID", messageInfo.getOriginalPushId());
            // append the destination address in the headers
            method.addRequestHeader("X-RIM-Push-Destination", messageInfo.getDestination());
            // send the push-status in the headers
            method.addRequestHeader("X-RIM-Push-Status", logResult);
        } else {
            method = new PostMethod(notifyUrl.toString());
            method.setFollowRedirects(false);
            method.addRequestHeader("User-Agent", "RIM MDS/4.0");
            method.addRequestHeader("Accept", "*/*");
            // Must be set before getPapBody, which serializes with it. handlePapResponse later
            // uses it to parse the reply.
            papHandler = new PapPushService();
            // send the PAP result notification in the body
            byte[] bytes = getPapBody();
            ((PostMethod)(method)).setRequestBody(
                new ByteArrayInputStream(bytes)
            );
        }

        return method;
    }

    /**
     * Create PAP result notification message
     * @exception Exception on failure
     * @return the message bytes
     */
    private byte[] getPapBody()
    throws Exception {
        // Without an error, the result is success "1000" with no description.
        String code = "1000";
        String desc = null;

        if (messageInfo.getError() != null) {
            desc = messageInfo.getError().getMessage();
            code = messageInfo.getError().getCode2();
        }

        // log the result
        logResult(code);

        // create a result notification message
        String pushRequestId = messageInfo.getOriginalPushId();
        Address destinationAddress =
            PushMessageFactory.buildAddress(messageInfo.getPapAddress());
        QualityOfService qos = null;
        String deliveryMethod = messageInfo.getDeliveryMethod();
        // QoS is sent only when a delivery method is known.
        if (deliveryMethod != null) {
            qos =
                PushMessageFactory.buildQualityOfService(
                    null, deliveryMethod, null, null, null, null
                );
        }
        Pap pap =
            PushMessageFactory.buildResultNotification(
                destinationAddress, qos, pushRequestId,
                PapServiceBase.getSenderAddress(),
                IPProxyServiceApplication.getMDSName(),
                PapServiceBase.formatTimestamp(messageInfo.getReceivedTime()),
                PapServiceBase.formatTimestamp(messageInfo.getProcessedTime()),
                messageInfo.getMessageState(), code, desc
            );

        // serialize the pap message
        return papHandler.toXml(pap, true).getBytes();
    }

    /**
     * Makes a connection to the ASS via a proxy and returns the connection.
     * The proxy to use is picked from the array of proxies passed in.
     * @param hostConfig  the HostConfiguration object which will be used to make the connection.
     * @param state  the HttpState object which will be used to make the connection.
     * @param client the client used to execute the request.
     * @param secure set to true if using a secure connection.
     * @param proxies the proxies to attempt use.
     * @param destination the destination URL.
     * @return the connection or null if the method failed to make a connection.
     * @exception Exception a more specific description of the problem.
     */
    protected HttpMethodBase notifyViaProxy(
        final HostConfiguration hostConfig,
        final HttpState state,
        final HttpClient client,
        final boolean secure,
        final List proxies,
        final URL destination
    ) throws Exception {
                
        // Tries proxies in order and returns the first exchange that completes, whatever its
        // status. Only UnknownHost, NoRouteToHost and Connect exceptions mark a proxy inactive and
        // move on; any other exception leaves at once.
        HttpMethodBase method = null;
        for (Object entry : proxies) {
            // Entries that are no authenticated HTTP proxy connect directly.
            AuthenticatedProxy proxy = entry instanceof AuthenticatedProxy
                && ((Proxy) entry).type() == Proxy.Type.HTTP ? (AuthenticatedProxy) entry : null;
            try {
                // Clone so each proxy setting stays off the shared hostConfig.
                HostConfiguration tempHostConfig = (HostConfiguration)hostConfig.clone();
                if (proxy != null) {
                    tempHostConfig.setProxy(proxy.getHostname(), proxy.getPort());
                }
                
                method = getMethod(destination);
                // Off so that a 407 comes back here, letting the scheme and credentials be chosen
                // from the proxy's challenge.
                method.setDoAuthentication(false);
                client.executeMethod(tempHostConfig, method, state);
                
                // check proxy authentication
                if (method.getStatusCode() == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED) {
                    // authentication is required. find the one to use
                    Credentials credentials = null;
                    Header[] authHeaders = method.getResponseHeaders();
                    AuthScheme scheme = HttpAuthenticator.selectAuthScheme(authHeaders);
                    String schemeName = scheme.getSchemeName();
                    // Released before the retry takes another connection from the capped pool.
                    method.releaseConnection();
                    // Missing properties give empty strings.
                    String proxyUser = RimPublicProperties.getInstance().getProperty(
                        "application.handler.http.proxyUser", "");
                    String proxyPass = RimPublicProperties.getInstance().getProperty(
                        "application.handler.http.proxyPass", "");
                    if ("Basic".equalsIgnoreCase(schemeName)) {
                        credentials = new UsernamePasswordCredentials(proxyUser, proxyPass);
                    } else if ("NTLM".equalsIgnoreCase(schemeName) || "Negotiate".equalsIgnoreCase(schemeName)) {
                        // user may be given as user@domain or domain\\user
                        String userDomain = null;
                        if (proxyUser != null) {
                            int ind = proxyUser.indexOf('@');
                            if (ind != -1) {
                                userDomain = proxyUser.substring(ind + 1);
                                proxyUser = proxyUser.substring(0, ind);
                            } else {
                                ind = proxyUser.indexOf('\\');
                                if (ind != -1) {
                                    userDomain = proxyUser.substring(0, ind);
                                    proxyUser = proxyUser.substring(ind + 1);
                                }
                            }
                        }
                        if (userDomain == null) {
                            userDomain = getDefaultNTLMDomain();
                        }
                        // The local canonical host name goes in as the NTLM workstation name.
                        credentials = new NTCredentials(proxyUser, proxyPass, InetAddress.getLocalHost()
                            .getCanonicalHostName(), userDomain);
                    } else {
                        // unsupported scheme, try the next proxy
                        continue;
                    }
                    // Scoped to the challenge realm and this proxy host, and kept in the shared
                    // state for later requests.
                    state.setProxyCredentials(scheme.getRealm(), proxy == null ? null : proxy.getHostname(), credentials);
                    // try again
                    method = getMethod(destination);
                    method.setDoAuthentication(true);
                    // A second 407 is still returned as a completed exchange; execute then retries
                    // once through the forced proxy.
                    client.executeMethod(tempHostConfig, method, state);
                }
                
                // we have a connection
                if (proxy != null) proxy.setActive(true);
                // Any completed exchange, even a 4xx or 5xx from the ASS, marks the proxy active.
                return method;
            } catch (UnknownHostException unknownHostException) {
                if (proxy != null) proxy.setActive(false);
                // need to release the connection
                if (method != null) {
                    method.releaseConnection();
                }
            } catch (NoRouteToHostException noRouteException) {
                if (proxy != null) proxy.setActive(false);
                // need to release the connection
                if (method != null) {
                    method.releaseConnection();
                }
            } catch (ConnectException connectException) {
                if (proxy != null) proxy.setActive(false);
                // need to release the connection
                if (method != null) {
                    method.releaseConnection();
                }
            } 
        }
        
        // Reached when every proxy failed to connect, or when none was given.
        return null;
    }
    
    /**
     * Get the default ntlm domain from the mds default realm.
     * 
     * @return String the name of the ntlm domain or null if no module is defined.
     */
    private String getDefaultNTLMDomain() {
        // Reads defaultUserDomain from the NTLM login module in the "MDS_Default" login
        // configuration. Returns null if no such module is listed or reading the configuration is
        // denied.
        String aDefaultUserDomain=null;
        try {
            AppConfigurationEntry[] appConfigurationEntry
                = Configuration.getConfiguration().getAppConfigurationEntry("MDS_Default");
            for (int i = 0; appConfigurationEntry != null && i < appConfigurationEntry.length ; i++) {
                if (appConfigurationEntry[i].getLoginModuleName()
                .equals("net.rim.security.auth.module.ntlm.NtlmLoginModule")) {
                    aDefaultUserDomain = (String)appConfigurationEntry[i].getOptions().get("defaultUserDomain");
                    break;
                }
            }
        } catch(SecurityException secException) {
            // Ignore
        }
        return aDefaultUserDomain;
    }
}
