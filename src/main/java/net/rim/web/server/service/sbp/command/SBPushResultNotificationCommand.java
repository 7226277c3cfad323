/*
 * Reports the result of a service book push back to the notify URL as an HTTP POST carrying the
 * message's XML body. execute parses the notify URL and tries the inherited notifyViaProxy with
 * the proxies chosen for that URL. If that returns no method or a 407 proxy-authentication
 * response, it retries with HttpProxySelector.noProxyList, then passes the final response to
 * handleRimResponse. All instances share one HttpClient, built when the class loads, whose
 * connection pool is sized from the push.notification.maxconns property. getMethod builds the POST
 * request for a given URL.
 */
package net.rim.web.server.service.sbp.command;

import java.net.URL;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.servicebookpusher.logging.SBPusherLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.web.httpproxy.HttpProxySelector;
import net.rim.web.server.service.push.command.PushResultNotificationCommand;
import net.rim.web.server.service.sbp.SBPMessageInfo;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import net.rim.shared.service.log.LogService;

public class SBPushResultNotificationCommand extends PushResultNotificationCommand {
    /**
     * Shared by every command; the multithreaded connection manager lets concurrent executions use
     * it at the same time.
     */
    private static HttpClient httpClient;

    static {
        MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
        // With the default of 20, each host may use at most 10 connections and the pool 20 in
        // total; integer division rounds an odd value down, so 7 gives 3 per host.
        int value = RimPublicProperties.getInstance().getIntProperty("push.notification.maxconns", 20);
        manager.setMaxConnectionsPerHost(value / 2);
        manager.setMaxTotalConnections(value);
        httpClient = new HttpClient(manager);
    }

    public SBPushResultNotificationCommand(SBPMessageInfo messageInfo) {
        super(messageInfo);
    }

    /**
     * @see net.rim.shared.command.Command#execute()
     */
    public CommandResult execute() throws CommandException {
        try {
            URL url = new URL(messageInfo.getNotifyUrl());
            HttpClient client = httpClient;
            HostConfiguration hostConfig = new HostConfiguration();
            hostConfig.setHost(url.getHost(), url.getPort(), url.getProtocol());
            List proxies = getProxies(url);
            HttpMethodBase method = null;

            boolean isSsl = "https".equals(url.getProtocol());
            // A new HttpState is created for each execution, and the proxy attempt and the direct
            // retry share it.
            HttpState state = new HttpState();
            method = notifyViaProxy(hostConfig, state, client, isSsl, proxies, url);
            // see if we have direct public connection as alternative
            // if rc is 407 proxy auth required
            if (method == null || method.getStatusCode() == HttpServletResponse.SC_PROXY_AUTHENTICATION_REQUIRED) {
                SBPusherLogger.log(LogService.LEVEL_DEBUG, SBPusherLogger.getResource("SB_TRY_DIRECT_CONNECTION"));
                // The direct attempt's result replaces the proxy result, whatever its status.
                method = (PostMethod) notifyViaProxy(hostConfig, state, client, isSsl, HttpProxySelector.noProxyList, url);
            }
            SBPusherLogger.log(LogService.LEVEL_DEBUG, SBPusherLogger.getResource("SB_NOTIFICATION_RESPONSE") + ": " + method.getStatusLine());
            handleRimResponse(method);
        } catch (CommandException e) {
            // CommandExceptions pass through unchanged; any other exception, such as
            // MalformedURLException from a bad notify URL, is wrapped in a CommandException.
            throw e;
        } catch (Exception e) {
            throw new CommandException(e);
        }

        return new CommandResult();
    }

    protected HttpMethodBase getMethod(URL url) throws Exception {
        PostMethod method = new PostMethod(url.toString());
        // Redirects are not followed, so a 3xx reply is itself the response that handleRimResponse
        // receives.
        method.setFollowRedirects(false);
        method.addRequestHeader("User-Agent", "RIM MDS/4.0");
        method.addRequestHeader("Accept", "*/*");
        logResult(null);
        method.addRequestHeader("X-RIM-Push-ID", messageInfo.getOriginalPushId());
        method.addRequestHeader("X-RIM-Push-Destination", messageInfo.getDestination());
        // The cast holds because the only constructor takes an SBPMessageInfo and passes it to
        // super.
        method.setRequestBody(((SBPMessageInfo)messageInfo).getXmlBody());
        return method;
    }
}
