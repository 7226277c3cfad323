package net.rim.ippp.servicebook;

import java.net.URL;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.server.core.gateway.http.handlers.notification.client.NotificationClient;
import net.rim.ippp.app.core.protocol.mds.handlers.servicebook.ServiceRecordInfo;
import net.rim.ippp.server.core.gateway.routing.HostRoute;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.internal.core.services.sbpusher.logging.Log;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Client for push notification to push service books.
 */
public class PushServiceBookConfig extends NotificationClient
{
    /**
     * @param notification
     * The <code>Notification</code> to pass to the server.
     */
    public PushServiceBookConfig(ServiceRecordInfo notification)
    {
        // createMethod casts the notification back to ServiceRecordInfo; this constructor's
        // parameter type guarantees that cast holds.
        super(notification);
    } //// PushServiceBookConfig

    /**
     * Performs the notification. Returns the final status from the
     * notification.
     *
     * @return the final status of the notification attempt
     * @throws CommandException
     */
    @Override
    public CommandResult execute() throws CommandException
    {
        try
        {
            // A malformed URL throws here and is wrapped in a CommandException by the generic
            // catch below.
            URL url = new URL(notification.getUrl());
            HttpClient httpclient = httpClient;
            HostConfiguration hostConfig = new HostConfiguration();
            // getPort() returns -1 when the URL gives no explicit port.
            hostConfig.setHost(url.getHost(), url.getPort(), url.getProtocol());

            HostRoute[] routes = resolveBesRoutes(url);

            // True only for https URLs.
            boolean stressClient = "https".equals(url.getProtocol());

            HttpState state = new HttpState();
            // Try the requests, using retries when necessary
            HttpMethodBase method = sendWithRetries(hostConfig, state, httpclient, stressClient, routes, url);
            // The fallback runs when every route is exhausted or the proxy demands authentication.
            if (method == null || method.getStatusCode() == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED)
            {
                // If we fail to connect to the BES (exhaustion of routes) or the proxy requires authentication,
                // try a direct connection instead
                Log.logWithLevel(4, Log.localize("SB_TRY_DIRECT_CONNECTION"));
                HostRoute hrt = new HostRoute();
                // Depends on resolveBesRoutes returning at least one route. The fallback keeps the
                // first route's bypass pattern on a fresh route.
                hrt.setBypassPattern(routes[0].getBypassPattern(), false);
                // The cast holds because createMethod always builds a PostMethod.
                method = (PostMethod) sendWithRetries(hostConfig, state, httpclient, stressClient, new HostRoute[] { hrt }, url);
            }

            Log.logWithLevel(4, Log.localize("SB_NOTIFICATION_RESPONSE") + ": " + method.getStatusLine());

            // checkResponse decides failure. Reaching the return below means success, with an
            // empty result.
            checkResponse(method);
        }
        catch (CommandException e)
        {
            // Rethrown as is, so it is not wrapped a second time by the catch below.
            throw e;
        }
        catch (Exception e)
        {
            throw new CommandException(e);
        }

        return new CommandResult();
    } //// execute

    /**
     * Create a request method
     *
     * @param url
     *            The URL to the method for this action
     * @return the HTTP method
     * @throws Exception
     */
    @Override
    public HttpMethodBase createMethod(URL url) throws Exception
    {
        PostMethod method = new PostMethod(url.toString());
        method.setFollowRedirects(false);
        method.addRequestHeader("User-Agent", "PushGateway/4.0");
        method.addRequestHeader("Accept", "*/*");

        logNotification(null);

        method.addRequestHeader("X-RIM-Push-ID", notification.getPushId());
        method.addRequestHeader("X-RIM-Push-Destination", notification.getDestination());
        // The POST body is the service record's name string.
        method.setRequestBody(((ServiceRecordInfo) notification).getName());
        return method;
    } //// createMethod

    private static HttpClient httpClient;
    static
    {
        MultiThreadedHttpConnectionManager mngr = new MultiThreadedHttpConnectionManager();
        // One pool shared by all instances. With the default of 20 connections in total, each host
        // gets 10. An odd setting rounds down, e.g. 21 gives 10 per host.
        int maxConns = RimPublicProperties.getInstance().getIntProperty("push.notification.maxconns", 20);
        mngr.setMaxConnectionsPerHost(maxConns / 2);
        mngr.setMaxTotalConnections(maxConns);
        httpClient = new HttpClient(mngr);
    } //// static
} //// PushServiceBookConfig
