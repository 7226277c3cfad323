/*
 * Runs one proxied HTTP exchange as a pipeline handler. onReceive takes the device's HttpRequest
 * and builds a proxy list, either from the device's stored LastProxy when it was saved for the
 * same URL or from the proxy resolver. connectViaProxies then takes a ProxyConnection from the
 * shared static HttpClient2, picks the next active proxy and sends. The client calls back through
 * onRequest, onRedirect, onResponse and onError: onError marks a failed proxy and resumes the same
 * iterator with the next one, and onResponse fires a write that onWrite turns into the device's
 * HttpResponse. The per-exchange fields request, responseSink, proxyIterator, channel, redirectUrl
 * and lastError are shared by these callbacks, so onReceive must run before any of them.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.DeviceConnection;
import net.rim.protocol.iplayer.connection.handler.HttpConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.AccessLoggerFactory;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLogLabels;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterContext;
import net.rim.protocol.iplayer.connection2.errors.IPLayerException;
import net.rim.protocol.iplayer.thread.AbstractConnectionThread;
import net.rim.security.tls.TlsContexts;
import net.rim.security.trust.TrustCertificateException;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.admin.ProtocolType;
import net.rim.transport.ConnectionSettings;
import net.rim.transport.TransportTimeoutException;
import net.rim.http.BasicRequest;
import net.rim.http.BasicResponse;
import net.rim.http.ProxyListener;
import net.rim.http.ExchangeSettings;
import net.rim.http.HttpClient2;
import net.rim.http.HttpHeaders;
import net.rim.http.HttpMethod2;
import net.rim.http.HttpRequest2;
import net.rim.http.HttpResponse2;
import net.rim.http.ProxyConnection;
import net.rim.http.RedirectException;
import net.rim.http.ResponseHandler;
import net.rim.utility.Pair;
import net.rim.utility.buffer.Buffers;
import net.rim.utility.buffer2.DataTransfer;
import net.rim.utility.buffer2.SuspendableSource;
import net.rim.utility.buffer2.TransferFactory;
import net.rim.utility.mime.MimeTypes;
import net.rim.web.cookie2.CookieStore2;
import net.rim.web.httpproxy.AuthenticatedProxy;
import net.rim.web.httpproxy.ProxyResolverHolder;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.server.servlets.SecurIDServlet;
import net.rim.web.utilities.base64.Base64;
import net.rim.shared.service.log.LogService;

/**
 * Acts both as a pipeline stage, through onReceive and onWrite, and as the response handler and
 * proxy listener that HttpClient2 calls while the exchange is in flight.
 */
public class HttpProxyHandler extends ConnectionHandlerBase implements ResponseHandler, ProxyListener {
    /**
     * Resource text used as the prefix of proxy warnings and as the message of the
     * ConnectException raised when every proxy fails.
     */
    private static final String invalidProxyMessage;
    /**
     * When true, copyResponse never strips Content-Location. It is read once in the static block.
     */
    private static boolean keepContentLocation;
    /**
     * Device request of the current exchange, set by onReceive; onRedirect rewrites it in place
     * for the next hop.
     */
    private HttpRequest request;
    /**
     * DataTransfer passed in with the received message; onRequest attaches it to the outgoing
     * request as its buffer.
     */
    private DataTransfer responseSink;
    /**
     * Candidate proxies from loadProxyList; it may hold entries that are not AuthenticatedProxy,
     * such as Proxy.NO_PROXY.
     */
    private List proxyList;
    /**
     * Kept across calls so each retry from onError resumes after the proxy that just failed
     * instead of starting over.
     */
    private Iterator proxyIterator;
    /**
     * Error kept on BES retries so that, when the proxies run out, the real cause is reported
     * instead of a generic ConnectException.
     */
    private Throwable lastError;
    /**
     * Defaults to true and is read only when the pool is first built, so later property changes
     * have no effect on it.
     */
    private static boolean proxyUseDirectIfFailed;
    /**
     * Refreshed on every getConnectionPool call, which happens once per connectViaProxies.
     */
    private static boolean isBes;
    /**
     * Connection for the current attempt; it is replaced on every connectViaProxies call and is
     * null until the first one.
     */
    private ProxyConnection channel;
    /**
     * Target of the last redirect that onRedirect accepted; onWrite copies it into
     * Content-Location.
     */
    private URL redirectUrl;
    private static Pattern uaProfilePattern;
    /**
     * One client shared by all handler instances, created lazily inside the synchronized
     * getConnectionPool.
     */
    private static HttpClient2 channelPool;
    
    /**
     * The first call builds and starts the client from properties, and later calls only refresh
     * pipelining and buffer size on its existing settings. Being synchronized ensures at most one
     * client is created when handlers race. An IOException from setup becomes a PollManager.
     */
    private static synchronized HttpClient2 getConnectionPool() throws PollManager {
        HttpProxyHandler.isBes = MDSMode.isBES();
        try {
            final RimPublicProperties ipProxyProperties = RimPublicProperties.getInstance();
            if (HttpProxyHandler.channelPool == null) {
                HttpProxyHandler.proxyUseDirectIfFailed = ipProxyProperties.getBooleanProperty("application.handler.http.proxyUseDirectIfFailed", true);
                final ExchangeSettings config = new ExchangeSettings();
                config.setRetriesDisabled(true);
                config.setPipeliningEnabled(ipProxyProperties.getBooleanProperty("application.handler.http.AuthenticationSupport", false));
                // Property is in KB. The default 2097151 gives 2147482624 bytes, the largest
                // whole-KB value whose product still fits in an int.
                config.setBufferSize(ipProxyProperties.getIntProperty("connection.MaxNumberOfKBytesToSend.streamed", 2097151) * 1024);
                final int privatePoolMax = ipProxyProperties.getIntProperty("firefly.channel.private.pool.max", 10);
                final int privatePoolMaxPerHostPort = ipProxyProperties.getIntProperty("firefly.channel.private.pool.maxPerHostPort", 3);
                final long privatePoolTtl = ipProxyProperties.getLongProperty("firefly.channel.private.pool.ttl", 300000L);
                final int publicPoolMax = ipProxyProperties.getIntProperty("firefly.channel.public.pool.max", 60);
                final int publicPoolMaxPerHostPort = ipProxyProperties.getIntProperty("firefly.channel.public.pool.maxPerHostPort", 8);
                final long publicPoolTtl = ipProxyProperties.getLongProperty("firefly.channel.public.pool.ttl", 120000L);
                final int maxRequests = ipProxyProperties.getIntProperty("firefly.max.request.throttle", 256);
                // The private pool maximum feeds the connection limit and the public pool maximum
                // feeds the request limit.
                config.setMaxConnections(privatePoolMax);
                config.setMaxRequests(publicPoolMax);
                // With proxyEnabled the totals drive connect retries and pipeline depth, 10 and 60
                // by default; otherwise the per host and port values do, 3 and 8.
                if (ipProxyProperties.getBooleanProperty("application.handler.http.proxyEnabled", false)) {
                    config.setConnectRetries(privatePoolMax);
                    config.setPipelineDepth(publicPoolMax);
                }
                else {
                    config.setConnectRetries(privatePoolMaxPerHostPort);
                    config.setPipelineDepth(publicPoolMaxPerHostPort);
                }
                // The pool TTL values become the request and read timeouts, 300000 and 120000 by
                // default.
                config.setRequestTimeout(privatePoolTtl);
                config.setReadTimeout(publicPoolTtl);
                config.setActiveCount(maxRequests);
                final ConnectionSettings transportConfig = new ConnectionSettings();
                transportConfig.setConnectionTimeout(ipProxyProperties.getLongProperty("application.handler.http.server.connect.timeout", 3000L));
                // Read and write timeouts share the server timeout value from HttpNioChannel
                // instead of a property.
                transportConfig.setReadTimeout(HttpNioChannel.serverConnectionTimeout);
                transportConfig.setWriteTimeout(HttpNioChannel.serverConnectionTimeout);
                transportConfig.setIdleTimeout(ipProxyProperties.getLongProperty("firefly.transport.shceduler.tick", 5000L));
                transportConfig.setReadBufferSize(ipProxyProperties.getIntProperty("firefly.transport.input.buffer.size", 4096));
                transportConfig.setWriteBufferSize(ipProxyProperties.getIntProperty("firefly.transport.output.buffer.size", 4096));
                transportConfig.setMaxPending(ipProxyProperties.getIntProperty("firefly.transport.max.connections", 2000));
                transportConfig.setMaxRequestSize(ipProxyProperties.getIntProperty("firefly.transport.ccdropto.connections", 1800));
                transportConfig.setPollIntervalMillis(ipProxyProperties.getIntProperty("firefly.transport.ss.backlog", 360));
                transportConfig.setMaxChunkSize(ipProxyProperties.getIntProperty("firefly.transport.thread.pool.size", 192));
                transportConfig.setBatchSize(ipProxyProperties.getIntProperty("firefly.transport.thread.pool.queue.size", 1000));
                config.setTransport(transportConfig);
                HttpProxyHandler.channelPool = new HttpClient2(config);
                HttpProxyHandler.channelPool.start();
            }
            else {
                // Later calls change only these two settings on the live configuration. Every
                // other value keeps what the first call read.
                final ExchangeSettings config = HttpProxyHandler.channelPool.getConfig();
                config.setPipeliningEnabled(ipProxyProperties.getBooleanProperty("application.handler.http.AuthenticationSupport", false));
                config.setBufferSize(ipProxyProperties.getIntProperty("connection.MaxNumberOfKBytesToSend.streamed", 2097151) * 1024);
            }
        }
        catch (IOException e) {
            // The IOException is not attached, so callers see only the PollManager.
            throw new PollManager();
        }
        return HttpProxyHandler.channelPool;
    }
    
    public HttpProxyHandler(final HttpConnectionHandler handler) {
        super(handler);
        this.proxyList = null;
        this.lastError = null;
    }
    
    @Override
    public final void onReceive(final FilterContext context, final Object message, final DataTransfer sink) {
        // The message must be an HttpRequest, or the cast throws. Setup failures go to
        // onWriteException instead of the client's onError.
        this.request = (HttpRequest)message;
        this.responseSink = sink;
        try {
            this.loadProxyList(this.deviceConnection.getDeviceConnection().getDeviceIdentificationString(), this.request.getURL());
            // A fresh iterator per received request starts the proxy walk at the head of the list.
            this.proxyIterator = this.proxyList.iterator();
            this.connectViaProxies();
        }
        catch (IOException e) {
            this.onWriteException(context, message, sink, e);
        }
        catch (PollManager pm) {
            this.onWriteException(context, message, sink, pm);
        }
    }
    
    // Picks the next active proxy from the list; fails when no proxy is usable and a direct connection is not allowed.
    private void connectViaProxies() throws IOException, PollManager {
        // Clearing first means getProxy stays null when no AuthenticatedProxy is chosen, and
        // onError and onResponse treat that as a direct connection.
        this.deviceConnection.setProxy((AuthenticatedProxy)null);
        // A new channel is requested on every call, including retries from onError, and this
        // handler receives its callbacks.
        this.channel = getConnectionPool().request(this.request.getURL(), this);
        if (this.deviceConnection.getHttpHandler().isModeEnabled()) {
            this.channel.configureProxy(true, this);
        }
        // A request flagged to trust all certificates forces a fresh connection rather than
        // reusing a pooled one.
        this.channel.setForceNew(this.request.getInstanceCertTrustAll());
        this.channel.setIdleTimeout(this.deviceConnection.getServerConnection().getTimeOut());
        if (this.deviceConnection.getHttpHandler().isModeEnabled()) {
            this.channel.setProxyConfig(new DeviceAuthenticator(this.deviceConnection, this.request.getURL()));
        }
        // Stays true when the list is empty, holds only non-AuthenticatedProxy entries, or holds
        // only inactive proxies.
        boolean proxiesFailed = true;
        while (this.proxyIterator.hasNext()) {
            final Proxy proxyFromIterator = (Proxy)this.proxyIterator.next();
            // Entries that are not AuthenticatedProxy, such as Proxy.NO_PROXY, are passed over,
            // and the request then goes without a proxy URL.
            if (!(proxyFromIterator instanceof AuthenticatedProxy)) {
                continue;
            }
            final AuthenticatedProxy aProxy = (AuthenticatedProxy)proxyFromIterator;
            // The proxy is stored before its active check, so after the loop the connection holds
            // the last proxy examined.
            this.deviceConnection.setProxy(aProxy);
            String proxyHostname = aProxy.getHostname();
            // For host "px" and port 8080 the nonce is "HOST@px:8080"; a null host gives
            // "HOST@:8080".
            String nonce = "HOST@" + ((proxyHostname != null) ? proxyHostname : "") + ":" + aProxy.getPort();
            this.deviceConnection.setAuthOpaque(proxyHostname);
            this.deviceConnection.setAuthNonce(nonce);
            if (!this.deviceConnection.getProxy().isActive()) {
                continue;
            }
            try {
                proxiesFailed = false;
                // The proxy is always addressed with the http scheme and an empty path, whatever
                // the request scheme.
                this.channel.setProxyUrl(new URL("http", this.deviceConnection.getProxy().getHostname(), this.deviceConnection.getProxy().getPort(), ""));
                if (this.deviceConnection.getHttpHandler().isEnabled()) {
                    // The connection key is the Proxy-Authorization value, which is null when
                    // neither a header nor credentials exist.
                    this.channel.setConnectionKey(this.getProxyAuthorization());
                }
            }
            catch (MalformedURLException e) {
                // On BES a proxy whose host and port can't form a URL is disabled so later
                // requests skip it. The loop then moves to the next candidate.
                if (HttpProxyHandler.isBes) {
                    this.deviceConnection.getProxy().setActive(false);
                }
                HttpLog.log(LogService.LEVEL_WARN, HttpProxyHandler.invalidProxyMessage + ": " + LogHelper.getResource("UNKNOWN_HOST") + " " + this.deviceConnection.getProxy().getHostname() + ":" + this.deviceConnection.getProxy().getPort());
                continue;
            }
            // Stops at the first usable proxy and leaves the iterator just past it for any retry.
            break;
        }
        // Fails only on BES with direct fallback off and no usable proxy, unless the list is
        // exactly [NO_PROXY], which still goes direct. For example, two inactive proxies fail
        // here, while a lone NO_PROXY entry is sent.
        if (HttpProxyHandler.isBes && !HttpProxyHandler.proxyUseDirectIfFailed && proxiesFailed && (this.proxyList.size() != 1 || !this.proxyList.get(0).equals(Proxy.NO_PROXY))) {
            if (this.lastError != null) {
                // The saved error is translated so TLS and timeout failures reach the device in
                // their mapped form.
                this.lastError = this.translateException(this.lastError);
            }
            else {
                this.lastError = new ConnectException(HttpProxyHandler.invalidProxyMessage);
            }
            this.chain.fireReceiveException(null, null, this.lastError);
        }
        else {
            // Reached with or without a proxy; the start time is stamped right before the send for
            // the transmission log.
            this.request.setStartTime();
            HttpLog.logTransmission(LogService.LEVEL_DEBUG, HttpLogLabels.sentToServerLabel, this.request, this.deviceConnection.getDeviceConnection().getDeviceIdentificationString(), this.deviceConnection.getDeviceConnection().getPort(), this.deviceConnection.getHttpHandler().isEnabled());
            this.channel.send();
        }
    }
    
    /**
     * Does nothing when no connection has been requested yet.
     */
    public void cancelRequest() {
        if (this.channel != null) {
            this.channel.cancel();
        }
    }
    
    /**
     * A stored LastProxy is reused only when its URL equals the request URL. In every other case
     * the resolver is asked with the MDSName property. URL.equals compares hosts by resolving
     * them, so this check can block on name lookup.
     */
    private void loadProxyList(final String deviceId, final URL requestURL) {
        if (deviceId != null && deviceId.length() > 0) {
            final DeviceStorageInterface store = DeviceStorage.getDeviceStorageFor(deviceId);
            final DeviceStorageRecord record = store.get("LastProxy");
            if (record != null) {
                // The record must hold a Pair of URL and AuthenticatedProxy, or the casts throw.
                final Pair p = (Pair)record.getData();
                final URL url = (URL)p.getFirst();
                final AuthenticatedProxy proxy = (AuthenticatedProxy)p.getSecond();
                if (proxy != null && requestURL.equals(url)) {
                    // An existing list is cleared and refilled rather than replaced, so it holds
                    // only the stored proxy.
                    if (this.proxyList == null) {
                        this.proxyList = new ArrayList();
                    }
                    else {
                        this.proxyList.clear();
                    }
                    this.proxyList.add(proxy);
                }
                else {
                    this.proxyList = new ArrayList(ProxyResolverHolder.getInstance().getResolver().findProxies(RimPublicProperties.getInstance().getProperty("MDSName"), requestURL));
                }
            }
            else {
                this.proxyList = new ArrayList(ProxyResolverHolder.getInstance().getResolver().findProxies(RimPublicProperties.getInstance().getProperty("MDSName"), requestURL));
            }
        }
        else {
            this.proxyList = new ArrayList(ProxyResolverHolder.getInstance().getResolver().findProxies(RimPublicProperties.getInstance().getProperty("MDSName"), requestURL));
        }
    }
    
    /**
     * Every value of every header is added one by one, so repeated headers such as Set-Cookie keep
     * all their values. The status code and phrase are set after the headers.
     */
    private void copyResponse(final HttpResponse2 response, final HttpResponse response2) {
        final HttpHeaders headers = response.getHeaders();
        final Iterator hdrNamesItr = headers.getHeaderNames().iterator();
        while (hdrNamesItr.hasNext()) {
            final String hdrName = (String)hdrNamesItr.next();
            final Iterator valuesItr = headers.getHeaders(hdrName).iterator();
            while (valuesItr.hasNext()) {
                final String hdrValue = (String)valuesItr.next();
                final HttpHeader h = new HttpHeader(hdrName, hdrValue);
                response2.addHeader(h);
            }
        }
        // Drops Content-Location for devices with a matching UAProf profile unless it points at the SecurID host.
        if (response.getStatusCode() == 200 && !this.channel.isReady() && !HttpProxyHandler.keepContentLocation) {
            final String dvid = this.deviceConnection.getDeviceConnection().getDeviceIdentificationString();
            if (dvid != null && dvid.length() > 0) {
                final DeviceStorageRecord record = DeviceStorage.getDeviceStorageFor(dvid).get("DeviceProfile");
                // The stored DeviceProfile must be a String, and matches() requires the whole
                // profile URL to fit the pattern.
                if (record != null && HttpProxyHandler.uaProfilePattern.matcher((String)record.getData()).matches()) {
                    final HttpHeader contentLocationHeader = response2.getHeader("Content-Location");
                    if (contentLocationHeader != null) {
                        // With no auth retries the header is always dropped. Otherwise it survives
                        // only when it starts with the SecurID host and port, compared in lower
                        // case, so "Auth.Host:8443/x" is kept for "auth.host:8443".
                        if (DeviceConnection.getAuthRetryCount() != 0) {
                            final String hostPort = SecurIDServlet.getSecurIDHostPort();
                            if (hostPort != null) {
                                final String compareTo = hostPort.toLowerCase();
                                final String contentLocationHeaderVal = contentLocationHeader.getValue();
                                if (contentLocationHeaderVal != null) {
                                    if (!contentLocationHeaderVal.toLowerCase().startsWith(compareTo)) {
                                        response2.removeHeader("Content-Location");
                                    }
                                }
                                else {
                                    response2.removeHeader("Content-Location");
                                }
                            }
                            else {
                                response2.removeHeader("Content-Location");
                            }
                        }
                        else {
                            response2.removeHeader("Content-Location");
                        }
                    }
                }
            }
        }
        response2.setStatus(response.getStatusCode());
        response2.setStatusPhrase(response.getStatusDescription());
    }
    
    @Override
    public final void onWrite(final FilterContext context, final Object message, final DataTransfer sink) {
        // Once the device channel is acknowledged the response is dropped and the channel
        // disconnected.
        final AbstractConnection chan = this.deviceConnection.getChannel();
        if (chan != null && chan.isAcknowledged()) {
            {
                chan.disconnect();
            }
            return;
        }
        this.deviceConnection.setSendContinue(false);
        // The message must be a MessageHolder. Its response field carries a prepared HttpResponse,
        // and its request field carries the HttpResponse2 whose headers and status are copied.
        final MessageHolder response_msg = (MessageHolder)message;
        HttpResponse response = null;
        DataTransfer responseData;
        if (response_msg.response != null) {
            response = response_msg.response;
            responseData = sink;
            // With no sink but an in-memory body, the content is wrapped in a source sized by the
            // device's buffer size. resume() starts the transfer into the new DataTransfer.
            if (responseData == null && response.getContent() != null) {
                responseData = new DataTransfer();
                final int rlen = AbstractConnectionThread.getBufferSize(this.deviceConnection.getDeviceConnection().getDeviceIdentificationString(), false);
                final SuspendableSource source = TransferFactory.createSource(Buffers.wrap(response.getContent()), rlen);
                responseData.setWriter(source);
                source.resume();
            }
        }
        else {
            // Without a prepared response, the device connection's own response object is filled
            // instead.
            response = this.deviceConnection.getResponse();
            responseData = sink;
        }
        if (response_msg.request != null) {
            this.copyResponse(response_msg.request, response);
        }
        // After a followed redirect, Content-Location is set to the final URL, replacing any
        // existing value or adding the header.
        if (this.redirectUrl != null) {
            final String redirect = this.redirectUrl.toExternalForm();
            HttpHeader redirect_header2 = null;
            if (response.hasHeader("Content-Location")) {
                redirect_header2 = response.getHeader("Content-Location");
            }
            if (redirect_header2 != null) {
                redirect_header2.setValue(redirect);
                response.putHeader(redirect_header2);
            }
            else if (redirect != null && redirect.length() > 0) {
                response.putHeader(new HttpHeader("Content-Location", redirect));
            }
        }
        response.setStartTime();
        HttpLog.logTransmission(LogService.LEVEL_DEBUG, HttpLogLabels.receivedFromServerLabel, response, this.request, this.deviceConnection.getDeviceConnection().getDeviceIdentificationString(), this.deviceConnection.getDeviceConnection().getPort(), this.deviceConnection.getHttpHandler().isEnabled());
        // The response and its body transfer continue down the pipeline toward the device.
        context.forwardWrite(response, responseData);
    }
    
    /**
     * A Proxy-Authorization header on the request wins. Otherwise Basic credentials are built from
     * the current proxy when the handler mode is enabled. User "a" with password "b" gives "Basic
     * YTpi". The result is null without a request, or when the user or password is missing or
     * empty.
     */
    public String getProxyAuthorization() {
        String proxyAuthorization = null;
        if (this.request != null) {
            final HttpHeader header = this.request.getHeader("Proxy-Authorization");
            if (header != null) {
                proxyAuthorization = header.getValue();
            }
            else {
                String user = null;
                String pass = null;
                if (this.deviceConnection.getProxy() != null && this.deviceConnection.getHttpHandler().isModeEnabled()) {
                    user = this.deviceConnection.getProxy().getUsername();
                    pass = this.deviceConnection.getProxy().getPassword();
                }
                if (user != null && user.length() > 0 && pass != null && pass.length() > 0) {
                    final String auth = Base64.encode(user + ":" + pass);
                    proxyAuthorization = "Basic " + auth;
                }
            }
        }
        return proxyAuthorization;
    }
    
    @Override
    public final void onRequest(final HttpRequest2 outRequest) {
        ((BasicRequest)outRequest).setBuffer(this.responseSink);
        final String method = this.request.getMethod();
        // A null or unrecognised method falls back to GET.
        HttpMethod2 methodEnum = HttpMethod2.GET;
        if (method != null) {
            if (method.equals("GET")) {
                methodEnum = HttpMethod2.GET;
            }
            else if (method.equals("POST")) {
                methodEnum = HttpMethod2.POST;
            }
            else if (method.equals("CONNECT")) {
                methodEnum = HttpMethod2.CONNECT;
            }
            else if (method.equals("DELETE")) {
                methodEnum = HttpMethod2.DELETE;
            }
            else if (method.equals("HEAD")) {
                methodEnum = HttpMethod2.HEAD;
            }
            else if (method.equals("OPTIONS")) {
                methodEnum = HttpMethod2.OPTIONS;
            }
            else if (method.equals("PUT")) {
                methodEnum = HttpMethod2.PUT;
            }
            else if (method.equals("TRACE")) {
                methodEnum = HttpMethod2.TRACE;
            }
        }
        outRequest.setVersion(methodEnum);
        boolean stripHeaders = false;
        // True when the request carries a profile header, or a device id header whose device has a
        // stored DeviceProfile. It controls setSpaceAfterColon below.
        boolean reditectToSecurID = false;
        if (this.request.getHeader("profile") != null) {
            reditectToSecurID = true;
        }
        if (!reditectToSecurID) {
            final HttpHeader devIdHeader = this.request.getHeader("x-rim-deviceid");
            if (devIdHeader != null) {
                // A device id header alone flips stripHeaders, which makes the filter below
                // forward x-rim headers.
                stripHeaders = true;
                final DeviceStorageInterface store = DeviceStorage.getDeviceStorageFor(devIdHeader.getValueAsString());
                if (store != null) {
                    final DeviceStorageRecord record = store.get("DeviceProfile");
                    if (record != null && record.getData() != null) {
                        reditectToSecurID = true;
                    }
                }
            }
        }
        // Copies all headers except Host and, without a device id header, the x-rim headers outside the allowed set.
        final Enumeration headerEnum = this.request.getHeaders();
        while (headerEnum.hasMoreElements()) {
            HttpHeader header = (HttpHeader)headerEnum.nextElement();
            final String name = header.getName().toLowerCase();
            if (name.equals("host") || (name.startsWith("x-rim") && !HttpRequest.encodingHeaders.contains(name) && !stripHeaders)) {
                continue;
            }
            outRequest.setHeader(header.getName(), header.getValue());
            // The first header of a name replaces and each chained duplicate is appended, so for
            // two Accept headers both values are sent.
            do {
                header = header.getNextHeader();
                if (header != null) {
                    outRequest.addHeader(header.getName(), header.getValue());
                }
            } while (header != null);
        }
        outRequest.setSpaceAfterColon(reditectToSecurID);
        final String ctype = outRequest.getContentType();
        boolean isSecureConnection = false;
        // The deferred flag of a DeviceConnection is passed as the secure argument to the size
        // limits.
        if (this.deviceConnection.getChannel() instanceof DeviceConnection) {
            isSecureConnection = ((DeviceConnection)this.deviceConnection.getChannel()).isDeferred();
        }
        if (ctype != null) {
            // Limits are in KB and converted to bytes. A result of zero or less leaves the request
            // without a maximum size.
            final int maxSize = MimeTypes.resolveReceiveLimit(ctype, this.deviceConnection.isReadable(), isSecureConnection) * 1024;
            if (maxSize > 0) {
                outRequest.setMaxSize(maxSize);
            }
        }
        else {
            final int maxSize = MimeTypes.defaultReceiveLimit(this.deviceConnection.isReadable(), isSecureConnection) * 1024;
            if (maxSize > 0) {
                outRequest.setMaxSize(maxSize);
            }
        }
    }
    
    /**
     * Returns true to let the client follow the redirect with the rewritten request, and false to
     * hand the redirect response to the device. Throws when the target is not allowed.
     */
    @Override
    public final boolean onRedirect(final HttpResponse2 inResponse, final URL url, final String sUrl) throws IOException, RedirectException {
        CookieStore2 cookieStore = null;
        final String deviceid = this.deviceConnection.getDeviceConnection().getDeviceIdentificationString();
        final Integer connectionId = this.deviceConnection.getChannel().getId();
        final boolean isSecure = this.deviceConnection.getHttpHandler().isEnabled();
        // The redirect response is copied into the device's response first, so cookies and logging
        // see its headers even when the redirect is not followed.
        final HttpResponse res = this.deviceConnection.getResponse();
        this.copyResponse(inResponse, res);
        HttpLog.logTransmission(LogService.LEVEL_DEBUG, HttpLogLabels.receivedFromServerLabel, res, this.request, deviceid, connectionId, isSecure);
        final String host = url.getHost();
        final int port = this.resolvePort(url.getPort());
        // When cookie handling is on, a per-device CookieStore2 is created on first use and saved
        // in device storage. When it is off, a redirect that sets cookies is not followed and is
        // left to the device.
        final boolean doCookies = this.deviceConnection.getHttpHandler().isOptionEnabled();
        if (doCookies) {
            if (deviceid != null && deviceid.length() > 0) {
                final DeviceStorageInterface ds = DeviceStorage.getDeviceStorageFor(deviceid);
                final DeviceStorageRecord record = ds.get("CookieStore");
                if (record == null) {
                    cookieStore = new CookieStore2(deviceid);
                    ds.add(new DeviceStorageRecord("CookieStore", cookieStore));
                }
                else {
                    cookieStore = (CookieStore2)record.getData();
                }
            }
        }
        else if (!doCookies && (inResponse.containsHeader("Set-Cookie") || inResponse.containsHeader("Set-Cookie2"))) {
            return false;
        }
        if (cookieStore != null) {
            cookieStore.parseSetCookieHeader(this.request, res);
        }
        // A redirect that changes scheme is never followed. Moving from https to http also marks
        // the response with x-rim-redirect-https.
        if (!isSecure) {
            if (sUrl.toLowerCase().startsWith("https://")) {
                HttpLog.log(LogService.LEVEL_DEBUG, LogHelper.getResource("NO_MDS_REDIRECT") + ' ' + sUrl);
                return false;
            }
        }
        else if (sUrl.toLowerCase().startsWith("http://")) {
            inResponse.setHeader("x-rim-redirect-https", "https-http warning");
            HttpLog.log(LogService.LEVEL_DEBUG, LogHelper.getResource("NO_MDS_REDIRECT") + ' ' + sUrl);
            return false;
        }
        HttpLog.log(LogService.LEVEL_DEBUG, LogHelper.getResource("REDIRECT_TO") + " " + url.toExternalForm());
        DeviceConnection.authorizeUrl(deviceid, url);
        final URL url2 = this.request.getURL();
        if (url2 == null) {
            throw new RedirectException(LogHelper.getResource("ILLEGAL_REDIRECTION_URL"));
        }
        // Any other protocol difference from the original request URL is rejected outright.
        if (!url.getProtocol().equals(url2.getProtocol())) {
            throw new RedirectException(LogHelper.getResource("ILLEGAL_REDIRECTION") + " [" + url2.getProtocol() + " !=  " + url.getProtocol() + "]");
        }
        if (this.request.hasHeader("Host")) {
            this.request.setMethod("GET");
            this.request.setContent(null);
            this.request.removeHeader("content-type");
            this.request.removeHeader("content-length");
            final StringBuilder buff = new StringBuilder();
            buff.append(host).append(':').append(port);
            final String hostPort = buff.toString();
            this.request.putHeader(new HttpHeader("Host", hostPort));
            if (this.deviceConnection.isHttpProxy()) {
                this.request.setRequestURI(url.toExternalForm());
            }
            else {
                this.request.setRequestURI(url.getFile());
            }
        }
        else {
            this.request.setRequestURI(url.toExternalForm());
        }
        if (cookieStore != null) {
            // Cookies for the new target are added after the URI and Host are rewritten, so they
            // match the redirected request.
            cookieStore.prepareCookieHeader(this.request, isSecure);
        }
        // Remembered so onWrite can report the final location.
        this.redirectUrl = url;
        HttpLog.logTransmission(LogService.LEVEL_DEBUG, HttpLogLabels.sentToServerLabel, this.request, deviceid, connectionId, isSecure);
        return true;
    }
    
    /**
     * Maps -1, meaning no explicit port, to 443 when the handler is enabled and to 80 otherwise.
     * Explicit ports pass through unchanged.
     */
    private int resolvePort(int port) {
        if (port == -1) {
            if (this.deviceConnection.getHttpHandler().isEnabled()) {
                port = 443;
            }
            else {
                port = 80;
            }
        }
        return port;
    }
    
    @Override
    public final void onResponse(final HttpResponse2 response) throws IOException {
        // Called once the server's response headers arrive. The body buffer is taken here and
        // forwarded with the response.
        final DataTransfer in = ((BasicResponse)response).getBuffer();
        final String ctype = response.getContentType();
        if (ctype != null) {
            boolean isSecureConnection = false;
            if (this.deviceConnection.getChannel() instanceof DeviceConnection) {
                isSecureConnection = ((DeviceConnection)this.deviceConnection.getChannel()).isDeferred();
            }
            // The send limit for the content type is in KB. Zero or less leaves no maximum.
            final int maxSize = MimeTypes.resolveSendLimit(ctype, this.deviceConnection.isReadable(), isSecureConnection) * 1024;
            if (maxSize > 0) {
                response.setMaxSize(maxSize);
            }
        }
        final List contentLengths = response.getHeaderValues("Content-Length");
        // Repeated Content-Length values collapse to the first, so ["10","10"] becomes a single
        // "10".
        if (contentLengths.size() > 1) {
            response.setHeader("Content-Length", (String)contentLengths.get(0));
        }
        if (this.deviceConnection.getProxy() != null) {
            // Success re-activates the proxy even if an earlier failure had disabled it.
            this.deviceConnection.getProxy().setActive(true);
            if (!this.deviceConnection.getHttpHandler().isEnabled()) {
                HttpLog.log(LogService.LEVEL_DEBUG, LogHelper.getResource("USE_HTTP_PROXY") + " " + this.deviceConnection.getProxy().getHostname() + ":" + this.deviceConnection.getProxy().getPort());
            }
            else {
                HttpLog.log(LogService.LEVEL_DEBUG, LogHelper.getResource("USE_HTTPS_PROXY") + " " + this.deviceConnection.getProxy().getHostname() + ":" + this.deviceConnection.getProxy().getPort());
            }
        }
        final Integer contentLength = response.getContentLength();
        // Duration runs from the connection's start time, and a missing Content-Length is logged
        // as 0.
        AccessLoggerFactory.getInstance().logAccess(this.deviceConnection.getConnectionDescription(), this.request.getMethod(), this.request.getURL(), response.getStatusCode(), System.currentTimeMillis() - this.deviceConnection.getStartTime(), (contentLength == null) ? 0 : contentLength.intValue(), response.getContentType(), this.deviceConnection.getProxyHostname());
        this.chain.fireWrite(new MessageHolder(response), in);
    }
    
    @Override
    public final void onError(final Throwable error) {
        // A failure through a proxy forgets the stored LastProxy so the next request resolves
        // afresh. On BES the proxy is also disabled.
        if (this.deviceConnection.getProxy() != null) {
            DeviceStorage.getDeviceStorageFor(this.deviceConnection.getDeviceConnection().getDeviceIdentificationString()).remove("LastProxy");
            try {
                if (HttpProxyHandler.isBes) {
                    this.deviceConnection.getProxy().setActive(false);
                }
                boolean retry = false;
                // Unknown host, no route, connection refused and any error other than SSLException
                // are retried with the next proxy. SSL errors are reported at once.
                if (error instanceof UnknownHostException) {
                    retry = true;
                    HttpLog.log(LogService.LEVEL_WARN, HttpProxyHandler.invalidProxyMessage + ": " + LogHelper.getResource("UNKNOWN_HOST") + " " + this.deviceConnection.getProxy().getHostname() + ":" + this.deviceConnection.getProxy().getPort());
                }
                else if (error instanceof NoRouteToHostException) {
                    retry = true;
                    HttpLog.log(LogService.LEVEL_WARN, HttpProxyHandler.invalidProxyMessage + ": " + LogHelper.getResource("UNKNOWN_HOST") + " " + this.deviceConnection.getProxy().getHostname() + ":" + this.deviceConnection.getProxy().getPort());
                }
                else if (error instanceof ConnectException) {
                    retry = true;
                    HttpLog.log(LogService.LEVEL_WARN, HttpProxyHandler.invalidProxyMessage + ": " + LogHelper.getResource("CONNECTION_REFUSED") + " " + this.deviceConnection.getProxy().getHostname() + ":" + this.deviceConnection.getProxy().getPort());
                }
                else if (!(error instanceof SSLException)) {
                    HttpLog.log(LogService.LEVEL_WARN, "Exception while trying to use http proxy: " + error.getClass().toString() + " " + this.deviceConnection.getProxy().getHostname() + ":" + this.deviceConnection.getProxy().getPort());
                    retry = true;
                }
                if (retry) {
                    if (HttpProxyHandler.isBes) {
                        this.lastError = error;
                    }
                    // Continues the shared iterator from the failed proxy, and falls back to a
                    // direct send when the list is exhausted and fallback is allowed.
                    this.connectViaProxies();
                }
                else {
                    final Throwable e = this.translateException(error);
                    this.chain.fireReceiveException(null, null, e);
                }
            }
            catch (Throwable exp) {
                // Errors raised while retrying are reported untranslated.
                this.chain.fireReceiveException(null, null, exp);
            }
        }
        else {
            // Errors on a direct connection are never retried.
            final Throwable e2 = this.translateException(error);
            this.chain.fireReceiveException(null, null, e2);
        }
    }
    
    /**
     * Maps failures to what the device should see. Certificate trust failures become TLS alerts
     * that respect the per-URL allowUntrustedServer setting, which is false by default. Other SSL
     * errors become alerts, and transport timeouts become an IPLayerException with code -1.
     * Everything else passes through unchanged.
     */
    private Throwable translateException(final Throwable error) {
        Throwable e = error;
        if (error instanceof TrustCertificateException) {
            boolean ssl_allowUntrustedServer = false;
            try {
                final URL url = this.deviceConnection.getRequest3().getURL();
                ssl_allowUntrustedServer = RimPublicProperties.getInstance().getMDSConfiguration().getConfig(ProtocolType.HTTPS, url.toString()).getMDSPropertyConverter().getBooleanProperty("application.handler.https.allowUntrustedServer", ssl_allowUntrustedServer);
            }
            catch (IOException e2) {}
            // If the configuration lookup throws an IOException, untrusted servers stay
            // disallowed.
            e = TlsContexts.toTlsAlertFromFailure((TrustCertificateException)error, ssl_allowUntrustedServer);
        }
        else if (error instanceof SSLException) {
            e = TlsContexts.toTlsAlertFromException((SSLException)error);
        }
        else if (error instanceof TransportTimeoutException) {
            e = new IPLayerException((byte)   -1, LogHelper.getResource("CONNECTION_TIMED_OUT"));
        }
        return e;
    }
    
    /**
     * Affects only the current connection and does nothing before the first connectViaProxies.
     * Retries take the server timeout again.
     */
    public void setReadTimeout(final long timeout) {
        if (this.channel != null) {
            this.channel.setIdleTimeout(timeout);
        }
    }
    
    static {
        // Runs once at class load, so later changes to these properties are not seen.
        invalidProxyMessage = LogHelper.getResource("INVALID_HTTP_PROXY");
        HttpProxyHandler.keepContentLocation = RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.keepContentLocationHeader", false);
        // Matches UAProf RDF profile URLs with a name segment and three numeric groups.
        // copyResponse tests the device's stored profile against it.
        HttpProxyHandler.uaProfilePattern = Pattern.compile("http://www\\.vendor\\.example/go/mobile/profiles/uaprof/([\\w%]+)/(\\d+).(\\d+)\\.(\\d+)\\.rdf");
    }
}
