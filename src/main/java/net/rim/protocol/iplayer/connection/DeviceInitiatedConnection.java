/*
 * Models one connection that a device opens through the proxy, from stream setup to security
 * checks to handler shutdown. initialize builds two piped stream pairs. Bytes written to this
 * object's output stream reach the DeviceConnection, and bytes the DeviceConnection writes come
 * out of this object's input stream. connect (also reached through run) expects initialize and
 * setProtocolConnection to have been called first. It picks a handler and checks, in order, the
 * SecurID session, that the target is not a loopback host, and traffic and pull authorization, and
 * only then starts the handler. Refusals go back to the device as an HTTP error response or an
 * IOException. The class-wide authorization service, device mappings and SecurID web server
 * address are loaded once in the static initializer.
 */
package net.rim.protocol.iplayer.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.connection.handler.AuthorizationHandler;
import net.rim.protocol.iplayer.connection.handler.ConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.HttpConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.http.Core;
import net.rim.protocol.iplayer.device.DeviceConnection;
import net.rim.protocol.iplayer.device.DeviceConnectionInterface;
import net.rim.protocol.iplayer.exception.SecurIDNotAuthenticatedException;
import net.rim.protocol.iplayer.exception.ServiceUnavailableException;
import net.rim.protocol.iplayer.logging.IPLayerLogConstants;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.protocolconnection.IPPPTCPConnection;
import net.rim.protocol.iplayer.packet.protocolconnection.IPPPUDPConnection;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;
import net.rim.shared.SharedLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandProxy;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.authorization.AuthorizationCommandResult;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.authorization.PullAuthorizationCommand;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.streaming.VectorPipedInputStream;
import net.rim.utility.streaming.VectorPipedOutputStream;
import net.rim.utility.transport.tcp.nio.ChannelCallback;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.server.servlets.SecurIDServlet;

/**
 * run() only calls connect(). Sequence numbers handed out per packet stay within 0 to 255, and the
 * timeout logic applies only once setTimeout has been called.
 */
public class DeviceInitiatedConnection extends Connection
{
    /**
     * Set by connect from getConnectionHandler. It is set back to null by disconnect, and also
     * when a channel connection gets a handler that cannot act as a ChannelCallback.
     */
    protected ConnectionHandler connectionHandler;
    protected Thread connectionHandlerThread;
    protected Integer connectionId;
    protected String connectionKey;
    protected String deviceIdentificationString;
    protected ProtocolConnection protocolConnection;
    protected boolean responseRequired = true;
    /**
     * -1 means no sequence number has been handed out yet, which is exactly what isFirstPacket
     * tests.
     */
    protected int sequenceNumber = -1;
    protected long startTime;
    /**
     * Stays null until setTimeout is called. While it is null, getIsTimedOut never latches, but
     * getAbsoluteTimeout and getTimeout unbox it and so need it set.
     */
    protected Long timeout = null;
    /**
     * Once set by getIsTimedOut this stays true until setIsTimedOut clears it.
     */
    protected boolean isTimedOut = false;
    protected int version;
    /**
     * A byte budget, filled in by init from a kilobyte property.
     */
    protected int numberOfBytesLeftToSend;
    protected DeviceConnectionInterface deviceConnection;
    /**
     * Pipe ends shared with the DeviceConnection: outputStream feeds connectionHandlerVpins, and
     * connectionHandlerVpouts feeds inputStream.
     */
    protected VectorPipedInputStream connectionHandlerVpins;
    protected VectorPipedOutputStream connectionHandlerVpouts;
    protected VectorPipedInputStream inputStream;
    protected VectorPipedOutputStream outputStream;
    protected boolean started;
    /**
     * When true, connect calls disconnect in its finally block, whatever the outcome.
     */
    protected boolean closeWhenDone;
    protected String connectionHandlerName;
    /**
     * Null when the service could not be acquired. Every authorization step in this class then
     * lets the connection through.
     */
    static AuthorizationService authorizationService;
    static DeviceMappings deviceMappings;
    private long size;
    private static boolean securIDAuthenticationEnabled;
    private static int securIDInactivityTimeout;
    private static boolean allowLocalhostConnection;
    private static String securIDLoginURL;
    private static String securIDHost;
    private static int securIDPort;
    private static String securIDHostPort;
    private static String securIDPath;
    protected String lowerLayerId;
    private static final String LOOPBACK_IP_PATTERN = "127\\.\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){2}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";
    private static Pattern ipPattern = Pattern.compile(LOOPBACK_IP_PATTERN);

    /**
     * Any failure here other than a failed service lookup is rethrown as a RuntimeException, so
     * the class fails to load.
     */
    static
    {
        try
        {
            try
            {
                DeviceInitiatedConnection.authorizationService = (AuthorizationService)IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");
            }
            catch (final ServiceException se)
            {
                DeviceInitiatedConnection.authorizationService = null;
            }
            DeviceInitiatedConnection.deviceMappings = DeviceMappings.getInstance();
            // Loopback targets are allowed only when the SimulatorMode system property is exactly
            // "1"; otherwise connect runs checkLocalHost.
            DeviceInitiatedConnection.allowLocalhostConnection = System.getProperty("SimulatorMode", "0").equals("1");
            final RimPublicProperties properties = RimPublicProperties.getInstance();
            DeviceInitiatedConnection.securIDAuthenticationEnabled = properties.getBooleanProperty("SecurID.AuthenticationSupport", false);
            DeviceInitiatedConnection.securIDInactivityTimeout = properties.getIntProperty("SecurID.InactivityTimeout", 60);
            String host = properties.getProperty("WebServer.listen.host");
            // An unset host or "localhost" is replaced by the machine's canonical name in lower
            // case. If that lookup fails, the value stays null or "localhost" and is used as is.
            if (host == null || host.equalsIgnoreCase("localhost"))
            {
                try
                {
                    final InetAddress addr = InetAddress.getLocalHost();
                    host = addr.getCanonicalHostName().toLowerCase();
                }
                catch (final UnknownHostException ex)
                {
                    // There's not really anything one can do in this situation
                }
            }
            DeviceInitiatedConnection.securIDHost = host;
            DeviceInitiatedConnection.securIDPort = Integer.parseInt(properties.getProperty("WebServer.listen.port", "8080"));
            DeviceInitiatedConnection.securIDHostPort = DeviceInitiatedConnection.securIDHost + ":" + DeviceInitiatedConnection.securIDPort;
            final StringBuffer securIDLoginURLBuf = new StringBuffer("http://");
            securIDLoginURLBuf.append(DeviceInitiatedConnection.securIDHostPort);
            securIDLoginURLBuf.append("/securID/");
            DeviceInitiatedConnection.securIDLoginURL = securIDLoginURLBuf.toString();
            // The same path is used both to recognise requests aimed at the SecurID pages and to
            // build the redirect URI.
            DeviceInitiatedConnection.securIDPath = "/securID/";
        }
        catch (final Exception e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }

    public DeviceInitiatedConnection()
    {
        this.connectionHandlerName = null;
        this.isTimedOut = false;
        this.lowerLayerId = null;
        // A connection created without a key uses the empty string as its key.
        this.setConnectionKey("");
    }

    public DeviceInitiatedConnection(final String key)
    {
        this.connectionHandlerName = null;
        this.isTimedOut = false;
        this.lowerLayerId = null;
        this.setConnectionKey(key);
    }

    /**
     * Logs the latency and stops the handler only when a handler exists. The finally block still
     * destroys the receiving queue when the key is registered, and always clears the handler. A
     * second call therefore does only the queue cleanup. Errors that are not IOExceptions are
     * wrapped in an IOException carrying their toString text.
     */
    @Override
    public synchronized void disconnect() throws IOException
    {
        try
        {
            if (this.connectionHandler != null)
            {
                // Elapsed time is measured from the last resetStartTime, which connect does first,
                // so it covers the whole life of the handler.
                final long elapsedTime = this.getElapsedTime();

                // Monitor statistics settings
                SharedLogger.log(4, SharedLogger.getResource("MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_AVG")+ elapsedTime);

                StatisticsLogger.logValue("DeviceConnectionLatency",new Long(elapsedTime));
                this.connectionHandler.stop();
            }
        }
        catch (final IOException ioe)
        {
            // Resets the stack trace to this point before the IOException is rethrown.
            ioe.fillInStackTrace();
            throw ioe;
        }
        catch (final Throwable t)
        {
            throw new IOException(t.toString());
        }
        finally
        {
            // The queue is destroyed only for keys still present in the shared connections map.
            if (IPLayerSharedData.getConnections().containsKey(this.getConnectionKey()))
            {
                IPLayerSharedData.getReceivingQueueManager().destroyQueue(this.getConnectionKey());
            }
            this.connectionHandler = null;
        }
    }

    @Override
    public String getConnectionHandlerCategory()
    {
        return "device";
    }

    @Override
    public String getConnectionHandlerName()
    {
        return this.connectionHandlerName;
    }

    @Override
    public Integer getConnectionId()
    {
        return this.connectionId;
    }

    public String getConnectionKey()
    {
        return this.connectionKey;
    }

    @Override
    public DeviceConnectionInterface getDeviceConnection()
    {
        return this.deviceConnection;
    }

    @Override
    public InputStream getInputStream()
    {
        return this.inputStream;
    }

    @Override
    public int getNumberOfBytesLeftToSend()
    {
        return this.numberOfBytesLeftToSend;
    }

    @Override
    public OutputStream getOutputStream()
    {
        return this.outputStream;
    }

    @Override
    public ProtocolConnection getProtocolConnection()
    {
        return this.protocolConnection;
    }

    /**
     * Increments, then wraps past 255 to 0. Starting from -1, successive calls return 0, 1, ...,
     * 255, 0.
     */
    @Override
    public int getSequenceNumber()
    {
        ++this.sequenceNumber;
        if (this.sequenceNumber > 255)
        {
            this.sequenceNumber = 0;
        }
        return this.sequenceNumber;
    }

    @Override
    public long getStartTime()
    {
        return this.startTime;
    }

    public long getElapsedTime()
    {
        return System.currentTimeMillis() - this.startTime;
    }

    @Override
    public void initialize(final int connectionId, final String deviceIdentificationString)
    {
        this.deviceIdentificationString = deviceIdentificationString;
        this.init(connectionId);
    }

    /**
     * Any IOException while wiring the pipes is only logged. The later steps in the try, including
     * creating deviceConnection and setting the byte budget, are then skipped.
     */
    protected void init(final int connectionId)
    {
        this.setConnectionId(new Integer(connectionId));
        try
        {
            this.connectionHandlerVpins = new VectorPipedInputStream("");
            this.connectionHandlerVpouts = new VectorPipedOutputStream("");
            this.outputStream = new VectorPipedOutputStream("");
            this.inputStream = new VectorPipedInputStream("");
            // Cross-connects the pipes so this object and the DeviceConnection each read what the
            // other writes.
            this.outputStream.connect(this.connectionHandlerVpins);
            this.connectionHandlerVpouts.connect(this.inputStream);

            this.deviceConnection = new DeviceConnection(this.deviceIdentificationString, this.getConnectionId(),
                    this.connectionHandlerVpins, this.connectionHandlerVpouts);
            // The property is given in kilobytes; the default of 128 gives a budget of 131072
            // bytes. A non-numeric value throws NumberFormatException, which this catch does not
            // handle.
            this.setNumberOfBytesLeftToSend(Integer.parseInt(IPLayerSharedData.getProperties().getProperty("IPPP.connection.MaxNumberOfKBytesToSend", "128")) * 1024);
        }
        catch (final IOException ioe)
        {
            IPLayerLogger.logStackTraceOfThrowable(4, ioe);
        }
    }

    @Override
    public boolean isResponseRequired()
    {
        return this.responseRequired;
    }

    @Override
    public boolean isStarted()
    {
        return this.started;
    }

    /**
     * Returns what the next getSequenceNumber call will return, by advancing and then stepping
     * back. For example, at 255 it wraps to 0, returns 0, and leaves the field at -1.
     * isFirstPacket then reports true until the next real call.
     */
    @Override
    public int peekSequenceNumber()
    {
        final int seq = this.getSequenceNumber();
        // This allows the same number to be read twice since it was
        // read without being meant to be used
        --this.sequenceNumber;
        return seq;
    }

    @Override
    public void resetStartTime()
    {
        this.startTime = System.currentTimeMillis();
    }

    public void setStartTime(final long startTime)
    {
        this.startTime = startTime;
    }

    /**
     * Throws NullPointerException through unboxing if setTimeout was never called.
     */
    public long getAbsoluteTimeout()
    {
        return this.startTime + this.timeout;
    }

    public void setTimeout(final long timeout)
    {
        this.timeout = new Long(timeout);
    }

    public long getTimeout()
    {
        return this.timeout.longValue();
    }

    /**
     * Latches to true once the current time reaches startTime plus timeout. For example, with
     * start 1000 and timeout 500, every call from time 1500 on returns true until
     * setIsTimedOut(false).
     */
    public synchronized boolean getIsTimedOut()
    {
        if (!this.isTimedOut && this.timeout != null && System.currentTimeMillis() >= this.getAbsoluteTimeout())
        {
            this.isTimedOut = true;
        }
        return this.isTimedOut;
    }

    public void setIsTimedOut(final boolean isTimedOut)
    {
        this.isTimedOut = isTimedOut;
    }

    /**
     * Returns false only when a channel connection gets a handler that is not a ChannelCallback.
     * Every other path returns true, including every caught failure, so the return value does not
     * signal that checks passed.
     */
    @Override
    public boolean connect()
    {
        try
        {
            // The clock restarts and the connection is marked started before any check runs, so
            // even a refused connection counts as started.
            this.resetStartTime();
            this.started = true;

            this.connectionHandler = this.getConnectionHandler();

            // Channel connections need the handler to implement ChannelCallback, because write
            // forwards channel data to writeToChannel.
            if (this.protocolConnection.isChannel() && !ChannelCallback.class.isInstance(this.connectionHandler))
            {
                this.connectionHandler = null;
                return false;
            }

            // The handler must be initialized before the checks, because the SecurID check reads
            // and may replace the handler's HTTP request.
            this.connectionHandler.initialize(this.deviceConnection, this.protocolConnection);

            // Server-initiated connections skip the SecurID check and, further below, every
            // authorization step.
            if (DeviceInitiatedConnection.securIDAuthenticationEnabled && !(this instanceof ServerInitiatedConnection))
            {
                this.checkSecurIDAuthenticated();
            }

            if (!DeviceInitiatedConnection.allowLocalhostConnection)
            {
                this.checkLocalHost();
            }

            if (!(this instanceof ServerInitiatedConnection))
            {
                // Device identifiers are lower-cased before every authorization lookup.
                final String deviceId = this.deviceConnection.getDeviceIdentificationString().toLowerCase();
                if (DeviceInitiatedConnection.authorizationService != null)
                {
                    // A device whose traffic is refused gets a ServiceUnavailableException, which
                    // is answered with status 503 below.
                    if (!DeviceInitiatedConnection.authorizationService.allowTraffic(deviceId, "ippp"))
                    {
                        throw new ServiceUnavailableException(deviceId);
                    }
                }
                // A handler that implements AuthorizationHandler does its own authorization; any
                // other handler gets defaultAllowUser.
                if (this.connectionHandler instanceof AuthorizationHandler)
                {
                    ((AuthorizationHandler)this.connectionHandler).authorizeUser();
                }
                else
                {
                    this.defaultAllowUser();
                }
            }

            // The handler is started only after every check has passed.
            this.connectionHandler.start();

            return true;
        }
        catch (final InterruptedIOException iioe)
        {
            // This is not an error
            return true;
        }
        catch (final IOException ioe)
        {
            try
            {
                // An IOException is relayed to the device, but the device connection is not closed
                // here.
                this.deviceConnection.sendIOException(ioe);
            }
            catch (final IOException ex)
            {
                IPLayerLogger.logStackTraceOfThrowable(4, ex);
            }
        }
        catch (final SecurIDNotAuthenticatedException e)
        {
            try
            {
                // Sends a 403 with a fixed message, then closes the device connection.
                this.sendSecurityException(new SecurityException("SecurID Authentication Required"));
                this.deviceConnection.close();
            }
            catch (final IOException de)
            {
                IPLayerLogger.logStackTraceOfThrowable(4, de);
            }
        }
        catch (final ServiceUnavailableException e)
        {
            try
            {
                // The refusal message is logged, then sent with status 503 before the connection
                // is closed.
                final PaneLogAttribute logAttribute = new PaneLogAttribute();
                logAttribute.append(IPLayerLogConstants.Attribute_LAYER, IPLayerLogConstants.Layer);
                logAttribute.append(IPLayerLogConstants.Attribute_INFOMSG, e.getMessage());
                IPLayerLogger.log(4, logAttribute);
                this.sendSecurityException(e, 503);
                this.deviceConnection.close();
            }
            catch (final IOException de)
            {
                IPLayerLogger.logStackTraceOfThrowable(4, de);
            }
        }
        catch (final SecurityException e)
        {
            try
            {
                // Refusals from checkLocalHost, the authorization service or the handler go back
                // as a 403 carrying the exception message, followed by a close.
                final PaneLogAttribute logAttribute = new PaneLogAttribute();
                logAttribute.append(IPLayerLogConstants.Attribute_LAYER, IPLayerLogConstants.Layer);
                logAttribute.append(IPLayerLogConstants.Attribute_INFOMSG, e.getMessage());
                this.sendSecurityException(e);
                this.deviceConnection.close();
            }
            catch (final IOException de)
            {
                IPLayerLogger.logStackTraceOfThrowable(4, de);
            }
        }
        catch (final Throwable t)
        {
            // Falls back to toString when the throwable has no message, so the device always gets
            // some text.
            String message = t.getMessage();
            if (message == null)
            {
                message = t.toString();
            }
            try
            {
                this.deviceConnection.sendIOException(new IOException(message));
            }
            catch (final Throwable te)
            {
                IPLayerLogger.logStackTraceOfThrowable(4, te);
            }
        }
        finally
        {
            // Runs on every path, including the early return of false and all caught failures.
            if (this.closeWhenDone)
            {
                try
                {
                    this.disconnect();
                }
                catch (final Throwable t)
                {
                    IPLayerLogger.logStackTraceOfThrowable(4, t);
                }
            }
        }
        return true;
    }

    public void run()
    {
        this.connect();
    }

    /**
     * Lets the connection through when the device's SecurID record is still fresh, or when the
     * request itself targets the SecurID pages. Otherwise it either rewrites an HTTP GET into a
     * request for the login page or throws SecurIDNotAuthenticatedException.
     */
    protected void checkSecurIDAuthenticated() throws SecurIDNotAuthenticatedException
    {
        final String deviceId = this.deviceConnection.getDeviceIdentificationString().toLowerCase();

        // Access the storage
        final DeviceStorage storage = DeviceStorage.getDeviceStorageFor(deviceId);
        // The record holds a Calendar with the device's last accepted access time.
        DeviceStorageRecord record = storage.get("SECURID_AUTHENTICATION_RECORD");
        boolean requestToSecurIDServlet = false;
        Core handler = null;
        HttpRequest request = null;

        // The device is requesting the current SecurID page.
        if (this.connectionHandler instanceof Core)
        {
            handler = (Core)this.connectionHandler;
            request = handler.getHttpRequest();
            try
            {
                final URL reqUrl = request.getURL();
                // A URL without an explicit port reports -1, so the protocol default is used; for
                // http that is 80.
                int reqPort = reqUrl.getPort();
                if (reqPort == -1)
                {
                    reqPort = reqUrl.getDefaultPort();
                }

                // A request counts as aimed at the SecurID pages only when host, port, the plain
                // http scheme and the path prefix all match. Such a request is tagged with the
                // device PIN header. If getURL fails, the request is simply not treated as one.
                if (reqUrl.getHost().equalsIgnoreCase(DeviceInitiatedConnection.securIDHost) && reqPort == DeviceInitiatedConnection.securIDPort
                        && reqUrl.getProtocol().equals("http") && reqUrl.getPath().startsWith(DeviceInitiatedConnection.securIDPath))
                {
                    request.setHeader(new HttpHeader("X-XRIM-DEVICE-PIN", deviceId));
                    requestToSecurIDServlet = true;
                }
            }
            catch (final IOException e)
            {
            }
        }

        if (record != null)
        {
            // The session is valid while last access plus the inactivity minutes is after now. For
            // example, with last access at 10:00 and a 60-minute timeout, a request at 10:45
            // passes and moves the last access to 10:45. A request at 11:05 drops the record.
            final Calendar calendar = (Calendar)record.getData();

            // add inactivity timout to calendar
            calendar.add(Calendar.MINUTE, DeviceInitiatedConnection.securIDInactivityTimeout);

            // check if current time is before calendar
            final Calendar current = Calendar.getInstance();
            if (calendar.after(current))
            {
                // Reset last access time and allow filter through
                record.setData(current);
                return;
            }
            // If we got here then remove the dated SecurID AUTHENTICATION RECORD
            storage.remove("SECURID_AUTHENTICATION_RECORD");
        }

        // Requests to the SecurID pages pass even without a valid session, so the login page can
        // always be reached.
        if (requestToSecurIDServlet == true)
        {
            return;
        }

        // If here then regenerate the SecurID Page provided the
        // protocol connection is an HTTP Connection and it is a GET request.....
        if (handler == null || request == null || !request.getMethod().equalsIgnoreCase("GET"))
        {
            // No redirect to the SecurID page is possible for this request.
            throw new SecurIDNotAuthenticatedException();
        }
        // Reached only for a GET on a Core handler. The replacement request keeps the original
        // headers but gets a new Host header, the login URI in the language SecurIDServlet picks,
        // and the device PIN header.
        final HttpRequest newRequest = handler.createHttpRequest();

        // Copy Headers.
        newRequest.copyHeadersFrom(request, true);

        // Set new request's method as GET
        newRequest.setMethod("GET");

        // Default the HTTP version if none is set
        if (newRequest.getVersion() == null)
        {
            // A copied request that has no version gets HTTP/1.1.
            newRequest.setVersion("HTTP/1.1");
        }

        // Remove old Host header
        newRequest.removeHeader("Host");

        // Set the URI
        newRequest.setRequestURI(DeviceInitiatedConnection.securIDPath + SecurIDServlet.getLanguageForSecurID(newRequest) + "/login.jsp");
        // Set the Host
        newRequest.setHeader(new HttpHeader("Host", DeviceInitiatedConnection.securIDHostPort));
        newRequest.setHeader(new HttpHeader("X-XRIM-DEVICE-PIN", deviceId));

        // Before setting the new request store the current request into the DeviceStorage.
        try
        {
            // The original URL, with its scheme chosen by whether the handler's connection is
            // secure, is saved in device storage under SECURID_ORIGINAL_URL before the handler's
            // request is swapped.
            record = new DeviceStorageRecord("SECURID_ORIGINAL_URL", request.getURL(handler.isSecureConnection()).toExternalForm());
            storage.add(record);
        }
        catch (final IOException e)
        {/* never should get here */}

        // set the new request before leaving this method in the
        // HttpConnectionHandler object.
        handler.setHttpRequest(newRequest);
    }

    /**
     * Refuses targets named "localhost", dotted 127.x.x.x addresses, and names that resolve to a
     * loopback or wildcard address. Only TCP and UDP protocol connections supply a host. For any
     * other type the host stays "", which none of the tests match, so the check passes.
     */
    protected void checkLocalHost() throws SecurityException
    {
        final StringBuffer message = new StringBuffer();
        String hostIP = "";
        int port = 0;

        if (this.protocolConnection instanceof IPPPTCPConnection)
        {
            hostIP = ((IPPPTCPConnection)this.protocolConnection).getHostAddress();
            port = ((IPPPTCPConnection)this.protocolConnection).getPortNumber();
        }
        else if (this.protocolConnection instanceof IPPPUDPConnection)
        {
            hostIP = ((IPPPUDPConnection)this.protocolConnection).getHostAddress();
            port = ((IPPPUDPConnection)this.protocolConnection).getPortNumber();
        }

        // The cheap string tests run first; the DNS lookup happens only when both miss.
        if (!"localhost".equalsIgnoreCase(hostIP) && !DeviceInitiatedConnection.ipPattern.matcher(hostIP).matches()
                && !DeviceInitiatedConnection.resolvesToLocalHost(hostIP))
        {
            return;
        }

        message.append(IPLayerLogger.getResource("NOT_AUTHORIZED"));
        message.append(' ');
        message.append(hostIP);
        message.append(':');
        message.append(port);

        throw new SecurityException(message.toString());
    }

    private static boolean resolvesToLocalHost(final String host)
    {
        if (host == null || host.length() == 0)
        {
            return false;
        }
        try
        {
            for (final InetAddress address : InetAddress.getAllByName(host))
            {
                if (address.isLoopbackAddress() || address.isAnyLocalAddress())
                {
                    return true;
                }
            }
        }
        catch (final UnknownHostException e)
        {
            // The connection attempt itself reports an unresolvable host
        }
        return false;
    }

    /**
     * Assume that there was no authorization handler and perform default checks for this connection.
     *
     * @exception SecurityException if not authorized
     */
    public void defaultAllowUser() throws SecurityException
    {
        // With no authorization service every connection is allowed.
        if (DeviceInitiatedConnection.authorizationService == null)
        {
            return;
        }

        final String deviceId = this.deviceConnection.getDeviceIdentificationString().toLowerCase();

        try
        {
            // A missing or empty handler name is checked as the "tcp" service, always in lower
            // case.
            String service = this.getConnectionHandlerName();
            if (service == null || service.length() == 0)
            {
                service = "tcp";
            }
            service = service.toLowerCase();
            final StringBuffer restOfMessage = new StringBuffer();
            // The resource is "host:port/" with the host lower-cased. For example, host
            // "Example.org" and port 80 give "example.org:80/". For any other protocol connection
            // type the resource is empty.
            if (this.protocolConnection instanceof IPPPTCPConnection)
            {
                restOfMessage.append(((IPPPTCPConnection)this.protocolConnection).getHostAddress().toLowerCase()).append(':').append(((IPPPTCPConnection)this.protocolConnection).getPortNumber()).append('/');
            }
            else if (this.protocolConnection instanceof IPPPUDPConnection)
            {
                restOfMessage.append(((IPPPUDPConnection)this.protocolConnection).getHostAddress().toLowerCase()).append(':').append(((IPPPUDPConnection)this.protocolConnection).getPortNumber()).append('/');
            }
            // Authorization is asked for the mapped email address when there is one, and for the
            // device identifier otherwise.
            final String user = DeviceInitiatedConnection.deviceMappings.getEmail(deviceId);
            PullAuthorizationCommand command;

            if (user != null)
            {
                command = new PullAuthorizationCommand(user, service, restOfMessage.toString());
            }
            else
            {
                command = new PullAuthorizationCommand(deviceId, service, restOfMessage.toString());
            }

            // Both a refused result and a CommandException end in a SecurityException, so errors
            // during authorization deny access.
            final AuthorizationCommandResult result = (AuthorizationCommandResult)((CommandProxy)DeviceInitiatedConnection.authorizationService).execute(command, false);
            if (!result.getResult())
            {
                throw new SecurityException(IPLayerLogger.getResource("NOT_AUTHORIZED") + " " + IPLayerLogger.getResource("SERVICE").toLowerCase() + " " + service + " " + restOfMessage.toString());
            }
        }
        catch (final CommandException ce)
        {
            // Some kind of error occurred and not authorizing
            throw new SecurityException(ce.getMessage());
        }
    }

    /**
     * A string that does not parse as a URL is refused outright with the not-authorized message.
     */
    public static void isRequestAuthorized(final String deviceId, final String uri) throws SecurityException
    {
        try
        {
            DeviceInitiatedConnection.isRequestAuthorized(deviceId, new URL(uri));
        }
        catch (final MalformedURLException mue)
        {
            throw new SecurityException(IPLayerLogger.getResource("NOT_AUTHORIZED") + " " + uri);
        }
    }

    /**
     * Nothing is checked, and the request passes, when the device id is null or empty, the service
     * is missing, or pull authorization is turned off.
     */
    public static void isRequestAuthorized(final String deviceId, final URL url) throws SecurityException
    {
        // if no conditions to check then return
        if (deviceId == null || deviceId.length() == 0 || DeviceInitiatedConnection.authorizationService == null
                || !DeviceInitiatedConnection.authorizationService.getIsPullAuthorizationEnabled())
        {
            return;
        }

        try
        {
            // Change over device id to email and check if approved.
            final String user = DeviceInitiatedConnection.deviceMappings.getEmail(deviceId);
            final StringBuffer fullURL = new StringBuffer();
            final int port = url.getPort();
            fullURL.append(url.getHost()).append(':').append(port == -1 ? url.getDefaultPort() : port).append(url.getPath());
            PullAuthorizationCommand command;

            if (user != null)
            {
                command = new PullAuthorizationCommand(user, url.getProtocol(), fullURL.toString());
            }
            else
            {
                command = new PullAuthorizationCommand(deviceId, url.getProtocol(), fullURL.toString());
            }

            final AuthorizationCommandResult result = (AuthorizationCommandResult)((CommandProxy)DeviceInitiatedConnection.authorizationService).execute(command, false);
            if (!result.getResult())
            {
                throw new SecurityException(IPLayerLogger.getResource("NOT_AUTHORIZED") + " " + url.toString());
            }
        }
        catch (final CommandException ce)
        {
            // Some kind of error occurred and not authorizing
            throw new SecurityException(ce.getMessage());
        }
    }

    @Override
    public void setCloseWhenDone(final boolean closeWhenDone)
    {
        this.closeWhenDone = closeWhenDone;
    }

    @Override
    public void setConnectionHandlerName(final String handler)
    {
        this.connectionHandlerName = handler;
    }

    public void setConnectionId(final Integer connectionId)
    {
        this.connectionId = connectionId;
    }

    public void setConnectionKey(final String connectionKey)
    {
        this.connectionKey = connectionKey;
    }

    @Override
    public void setNumberOfBytesLeftToSend(final int numberOfBytesLeftToSend)
    {
        this.numberOfBytesLeftToSend = numberOfBytesLeftToSend;
    }

    @Override
    public void setProtocolConnection(final ProtocolConnection protocolConnection)
    {
        this.protocolConnection = protocolConnection;
    }

    @Override
    public void setResponseRequired(final boolean responseRequired)
    {
        this.responseRequired = responseRequired;
    }

    @Override
    public void setVersion(final int version)
    {
        this.version = version;
    }

    /**
     * Running total of packet sizes since construction; it is never reset.
     */
    public void addPacketSize(final long size)
    {
        this.size = this.size + size;
    }

    public long getContentSize()
    {
        return this.size;
    }

    /**
     * True before the first getSequenceNumber call, and again after a peek at a wrap from 255.
     */
    @Override
    public boolean isFirstPacket()
    {
        return this.sequenceNumber == -1;
    }

    public void sendSecurityException(final SecurityException se) throws IOException
    {
        this.sendSecurityException(se, 403);
    }

    /**
     * Does nothing when the exception is null or the pipes were never built. Otherwise it writes
     * an uncached HTTP/1.0 text response with the given status into the pipe that feeds this
     * object's input stream.
     */
    public void sendSecurityException(final SecurityException se, final int status) throws IOException
    {
        if (se == null)
        {
            return;
        }
        else if (this.connectionHandlerVpouts != null)
        {
            HttpResponse response = null;

            // An HTTP handler supplies its own response object; any other handler gets a plain
            // HttpResponse.
            if (this.connectionHandler != null && this.connectionHandler instanceof HttpConnectionHandler)
            {
                response = ((HttpConnectionHandler)this.connectionHandler).createHttpResponse();
            }
            else
            {
                response = new HttpResponse();
            }

            response.setVersion("HTTP/1.0");
            response.setStatus(status);
            response.setHeader(new HttpHeader("Expires", "0"));
            response.setHeader(new HttpHeader("Cache-Control", "no-cache"));
            response.setHeader(new HttpHeader("Cache-Control", "must-revalidate"));
            response.setContentType("text/plain");
            final String message = se.getMessage();
            if (message != null)
            {
                // The content length is the byte count in the platform default charset. For
                // example, "abc" gives 3. A null message gives an empty body of length 0.
                final byte[] b = message.getBytes();
                response.setContentLength(b.length);
                response.setContent(b);
            }
            else
            {
                response.setContentLength(0);
                response.setContent(null);
            }
            response.sendTransmission(this.connectionHandlerVpouts);
            return;
        }
    }

    /**
     * Null or empty content is never written. Other content is written and flushed to the pipe
     * read by the DeviceConnection. For channel connections it is also forwarded to the handler's
     * writeToChannel, which connect ensured is a ChannelCallback.
     */
    @Override
    public void write(final byte[] content) throws IOException
    {
        if (this.getOutputStream() != null && content != null && content.length > 0)
        {
            this.getOutputStream().write(content);
            this.getOutputStream().flush();
        }

        if (this.protocolConnection.isChannel())
        {
            if (content != null && content.length > 0)
            {
                ((ChannelCallback)this.connectionHandler).writeToChannel(content);
            }
        }
    }

    /**
     * Ignores deviceId. It returns null in SIMULATOR mode or when SRP.UID is unset; otherwise it
     * returns the first comma-separated entry, so "a,b" gives "a".
     */
    public String getLowerLayerIdForDevice(final String deviceId)
    {
        if ("SIMULATOR".equals(System.getProperty("MDSMode")))
        {
            return null;
        }
        // Only the first configured UID is returned
        final String lowerId = RimPublicProperties.getInstance().getProperty("SRP.UID");
        if (lowerId == null)
        {
            return null;
        }
        return new StringTokenizer(lowerId, ",").nextToken();
    }

    public String getLowerLayerId()
    {
        return this.lowerLayerId;
    }

    public void setLowerLayerId(final String lowerId)
    {
        this.lowerLayerId = lowerId;
    }
}
