/*
 * Represents one proxied device connection. openStreams builds two piped stream pairs and a
 * StreamConnection transport over them, and process, run on a thread through run, creates a
 * protocol handler through the inherited createHandler and attaches it to the transport and remote
 * address. Before running the handler, process applies the optional securId gate, loopback
 * rejection and authorization checks, and routes each kind of failure either to
 * transport.handleError or to sendError, which writes a plain-text HTTP error onto sendStream.
 * Static settings loaded once in the class initializer are shared by all instances and by the
 * static authorizeUrl helpers. Callers set the remote address and handler type and call open
 * before process.
 */
package net.rim.ippp.push2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.auth.OptionsBase;
import net.rim.ippp.admin.DeviceMappingCache;
import net.rim.ippp.channel.nio.ChannelHandler;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandProcessor;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.core.server.device.lowerlayer.logging.ResourceKeys;
import net.rim.ippp.core.server.device.lowerlayer.security.MdsSecurityException;
import net.rim.ippp.core.server.device.lowerlayer.security.SecurIdRequiredException;
import net.rim.ippp.transport2.ProtocolElement;
import net.rim.ippp.transport2.TcpProxyChannel;
import net.rim.ippp.transport2.UdpProxyChannel;
import net.rim.ippp.push.protocol.HttpProtocolHandler;
import net.rim.ippp.push.protocol.Initializable;
import net.rim.ippp.push.protocol.ProtocolHandler;
import net.rim.ippp.connection.Connection2;
import net.rim.ippp.connection.StreamConnection;
import net.rim.shared.SharedLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.authorization.AuthorizationCommandResult;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.authorization.PullAuthorizationCommand;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.streaming.VectorPipedInputStream;
import net.rim.utility.streaming.VectorPipedOutputStream;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.server.servlets.SecurIDServlet;

/**
 * A connection between a device and a lower layer.
 */
public class DeviceConnection
       extends AbstractConnection
{
    /**
     * Built by process from the handler type; close and a channel-type mismatch in process set it
     * back to null, so it is null before process runs and after close.
     */
    public ProtocolHandler         handler;
    public Thread                  thread;
    /**
     * Set from the port argument of open and passed to the StreamConnection constructor.
     */
    public Integer                 sessionId;
    /**
     * close uses this key to find and remove this connection's receive queue in
     * LowerLayerRegistry; the no-argument constructor sets it to an empty key.
     */
    public String                  connectionKey;
    /**
     * Stored by open and handed to StreamConnection as its first constructor argument.
     */
    public String                  handlerName;
    /**
     * Target of the connection; process, checkLoopbackAccess, checkDeviceAuthorization and write3
     * read host and port from it when it is a TcpProxyChannel or UdpProxyChannel.
     */
    public ProtocolElement         remoteAddress;

    public boolean                 active          = true;
    /**
     * -1 means no number has been handed out yet, which isUnused reports; nextSequenceNumber keeps
     * it in 0..255 afterwards.
     */
    public int                     sequenceNumber  = -1;
    /**
     * Milliseconds since the epoch of the last touch; basis for getElapsedTime and
     * getTimeoutDeadline.
     */
    public long                    lastActivity;
    /**
     * Null means no timeout applies, so checkTimedOut never sets timedOut until setTimeout is
     * called.
     */
    public Long                    timeout         = null;
    /**
     * Once checkTimedOut sets it, it stays true; only setTimedOut can clear it.
     */
    public boolean                 timedOut        = false;
    public int                     priority;
    /**
     * In bytes; openStreams sets it to the configured kilobyte count times 1024.
     */
    public int                     maxBufferSize;
    public Connection2             transport;

    /**
     * Two piped pairs wired in openStreams: bytes written to requestStream (getOutputStream)
     * arrive on receiveStream, which the transport reads, and bytes the transport writes to
     * sendStream arrive on responseStream (getInputStream).
     */
    public VectorPipedInputStream  receiveStream;
    public VectorPipedOutputStream sendStream;
    public VectorPipedInputStream  responseStream;
    public VectorPipedOutputStream requestStream;

    /**
     * closeOnExit makes process call close in its finally block; started is set as soon as process
     * begins.
     */
    public boolean closeOnExit, started;
    public String  handlerType;

    /**
     * Left null when the service broker cannot supply "AUTHORIZATION"; every authorization check
     * in this class is then skipped.
     */
    public static AuthorizationService authorizationService;

    /**
     * Maps a PIN to a user email, used as the subject of authorization commands when one is known.
     */
    public static DeviceMappingCache nameResolver;

    /**
     * Running total of the delays passed to addDelay.
     */
    private long accumulatedDelay;

    /**
     * securIdEnabled turns on applySecurIdAuthentication in process; simulatorMode skips
     * checkLoopbackAccess.
     */
    private static boolean securIdEnabled, simulatorMode;
    /**
     * Minutes a stored authentication record stays valid after its timestamp; defaults to 60.
     */
    private static int     securIdTimeout;
    /**
     * listenHost and listenPort identify this server's own web listener;
     * applySecurIdAuthentication compares request URLs against them and uses listenAddress as the
     * Host of rewritten requests.
     */
    private static String  securIdBaseUrl, listenHost, listenAddress;
    private static int     listenPort;
    /**
     * Path prefix that marks a request as aimed at the login pages on this server.
     */
    private static String  securIdPath;

    public String      srpUid;

    private static final String loopbackAddressRegex = "127\\.\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){2}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";
    private static Pattern loopbackAddressPattern = Pattern
            .compile(loopbackAddressRegex);
    /**
     * Runs once at class load; any failure other than a missing authorization service is rethrown
     * as a RuntimeException, so the class fails to initialize.
     */
    static
    {
        try
        {
            try
            {
                // A PushServiceException here leaves authorizationService null instead of failing
                // class initialization.
                authorizationService = (AuthorizationService)IPProxyServiceApplication.getServiceBroker()
                                                                                      .acquireService("AUTHORIZATION");
            }
            catch(PushServiceException e)
            {
                authorizationService = null;
            }
            nameResolver = DeviceMappingCache.getInstance();

            // Only the exact value "1" enables simulator mode; an unset property reads as "0".
            simulatorMode = System.getProperty("SimulatorMode", "0").equals("1") ? true
                                                                                   : false;

            RimPublicProperties props = RimPublicProperties.getInstance();
            securIdEnabled = props.getBooleanProperty("SecurID.AuthenticationSupport",
                                                      false);
            securIdTimeout = props.getIntProperty("SecurID.InactivityTimeout", 60);
            String tmpListenHost = props.getProperty("WebServer.listen.host");
            // An unset or "localhost" listen host is replaced by this machine's canonical name in
            // lower case so it can be compared with hosts in incoming request URLs; if the lookup
            // fails the value stays as it was.
            if((tmpListenHost == null)
                    || (tmpListenHost.equalsIgnoreCase("localhost")))
            {
                try
                {
                    tmpListenHost = InetAddress.getLocalHost().getCanonicalHostName()
                                               .toLowerCase();
                }
                catch(UnknownHostException e)
                {
                    // leave tmpListenHost as whatever it was
                }
            }
            listenHost = tmpListenHost;
            // Defaults to 8080; a non-numeric value throws here and is rethrown by the catch
            // below.
            listenPort = Integer.parseInt(props
                                                     .getProperty("WebServer.listen.port",
                                                                  "8080"));
            listenAddress = listenHost + ":" + listenPort;
            StringBuffer url = new StringBuffer("http://");
            url.append(listenAddress).append("/securID/");
            securIdBaseUrl = url.toString();
            securIdPath = "/securID/";
        }
        catch(Exception e)
        {
            throw new RuntimeException(e.getMessage());
        }

    }

    /**
     * Uses an empty connection key, which close then looks up in the registry.
     */
    public DeviceConnection()
    {
        setConnectionKey("");
    }

    /**
     * Constructs a DeviceConnection instance with this key.
     * 
     * @param key
     *            The key to use while registering this connection
     */
    public DeviceConnection(String key)
    {

        setConnectionKey(key);
    }

    /**
     * Closes the device connection, terminating any possible receive threads.
     * 
     * @exception java.io.IOException
     *                if an error occurs whilst closing this device connection
     */
    @Override
    public synchronized void close() throws IOException
    {
        // Latency is logged and the handler stopped only when a handler exists; the finally block
        // runs regardless, so the receive queue is removed and the handler cleared even when stop
        // fails.
        try
        {
            if(handler != null)
            {

                // Log the latency of this connection

                long latency = getElapsedTime();

                // The latency is the time since the last touch, so it measures from the last
                // recorded activity to close, not from open.
                SharedLogger
                        .log(4, SharedLogger
                                             .getResource("MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_AVG")
                                + new Long(latency));
                StatisticsLogger.logValue("DeviceConnectionLatency",
                                          new Long(latency));

                handler.stop();
            }
        }
        catch(IOException e)
        {
            // An IOException is rethrown as is, while any other Throwable is wrapped in an
            // IOException carrying its toString text.
            e.fillInStackTrace();
            throw e;
        }
        catch(Throwable e)
        {
            throw new IOException(e.toString());
        }
        finally
        {
            // The queue is removed only when the registry holds this key; getConnectionsOrCreate
            // supplies the map if it does not exist yet.
            if(LowerLayerRegistry.getConnectionsOrCreate().containsKey(getConnectionKey()))
            {
                LowerLayerRegistry.getReceiveQueues().removeQueue(getConnectionKey());
            }
            // Clearing the handler makes a second close skip the latency log and stop.
            handler = null;
        }
    }

    /** Returns the kind of the connection. */
    @Override
    public String getConnectionKind()
    {
        // createHandler inserts this value into the handler package name, so handlers are looked
        // up as ...connection.handler.device.<type>.Handler.
        return "device";
    }

    /**
     * Returns the type of the connection.
     * 
     * @return the handlerType
     */
    @Override
    public String getHandlerType()
    {
        // Lower-cased by createHandler and checkDeviceAuthorization; an empty value makes
        // createHandler choose "defaulthandler".
        return handlerType;
    }

    /**
     * Returns the session id for this connection.
     * 
     * @return the sessionId
     */
    @Override
    public Integer getSessionId()
    {
        return sessionId;
    }

    /**
     * Returns the connection key of this connection.
     * 
     * @return The key associated with the connection
     */
    public String getConnectionKey()
    {
        return connectionKey;
    }

    /**
     * Returns the transport object for this connection.
     */
    @Override
    public Connection2 getTransport()
    {
        return transport;
    }

    /**
     * Returns the device connection's input stream.
     * 
     * @return The response stream.
     */
    @Override
    public InputStream getInputStream()
    {
        // Reading end of the pipe the transport writes through sendStream.
        return responseStream;
    }

    /** Returns the device connection's max buffer size. */
    @Override
    public int getMaxBufferSize()
    {
        return maxBufferSize;
    }

    /**
     * Returns the device connection's output stream.
     * 
     * @return The request stream.
     */
    @Override
    public OutputStream getOutputStream()
    {
        // Writing end whose bytes reach the transport through receiveStream; write3 writes here.
        return requestStream;
    }

    /** Returns the remote address of this connection. */
    @Override
    public ProtocolElement getRemoteAddress()
    {
        return remoteAddress;
    }

    /**
     * Advances the sequence number for this connection, wrapping from 255 back to 0.
     */
    @Override
    public int nextSequenceNumber()
    {
        // Wraps after 255, so successive calls give for example 254, 255, 0, 1; from the initial
        // -1 the first call returns 0.
        sequenceNumber = sequenceNumber + 1;
        if(sequenceNumber > 255)
        {
            sequenceNumber = 0;
        }
        return sequenceNumber;
    }

    /** Returns the timestamp of the last activity time for this connection. */
    @Override
    public long getLastActivity()
    {
        return lastActivity;
    }

    public long getElapsedTime()
    {
        // Milliseconds since the last touch; close logs this value as the connection latency.
        return System.currentTimeMillis() - lastActivity;
    }

    /** Opens the streams for this connection. */
    @Override
    public void open(int port, String handlerName)
    {

        // handlerName must be stored before openStreams, since the StreamConnection built there
        // receives it.
        this.handlerName = handlerName;
        openStreams(port);
    }

    /** Open the streams for this connection. */
    public void openStreams(int port)
    {

        // The port argument becomes the session id passed to the transport.
        setSessionId(new Integer(port));
        try
        {
            receiveStream = new VectorPipedInputStream("");
            sendStream = new VectorPipedOutputStream("");
            requestStream = new VectorPipedOutputStream("");
            responseStream = new VectorPipedInputStream("");
            // Wires the two pipes: requestStream feeds receiveStream and sendStream feeds
            // responseStream.
            requestStream.connect(receiveStream);
            sendStream.connect(responseStream);

            // create the new actual connection 2 to be used in handler
            transport = new StreamConnection(handlerName, getSessionId(),
                                             receiveStream, sendStream);
            // With the default "128" this gives 128 * 1024 = 131072 bytes.
            setMaxBufferSize(Integer.parseInt(LowerLayerRegistry.getProperties()
                                                                .getProperty("IPPP.connection.MaxNumberOfKBytesToSend",
                                                                             "128"))
                    * 1024);
        }
        catch(IOException e)
        {
            // A failure while creating or connecting the pipes is only logged; on a fresh
            // connection transport then stays unassigned.
            LogHelper.logStackTraceOfThrowable(4, e);
        }
    }

    /**
     * Returns a boolean value indicating whether this is an active connection.
     */
    @Override
    public boolean isActive()
    {
        return active;
    }

    /**
     * Returns a boolean value indicating whether this is a started connection.
     */
    @Override
    public boolean isStarted()
    {
        return started;
    }

    /**
     * Returns the next sequence number for this connection without taking the sequence number.
     * 
     * @return an integer sequence number
     */
    @Override
    public int peekSequenceNumber()
    {
        // Advances and then steps back, so the counter ends where it started; at 5 it returns 6
        // and leaves 5, and on a fresh connection it returns 0 and leaves -1.
        int ss = nextSequenceNumber();
        sequenceNumber--;
        return ss;
    }

    /** Refreshes the last activity timestamp for this connection */
    @Override
    public void touch()
    {
        // Called at the start of process; the timeout deadline and latency are measured from here.
        lastActivity = System.currentTimeMillis();
    }

    public void setLastActivity(long lastActivity)
    {
        this.lastActivity = lastActivity;
    }

    /**
     * Calculate and return the deadline time based on last activity and current timeout value.
     * 
     * @return millisecond time of deadline
     */
    public long getTimeoutDeadline()
    {
        // Requires setTimeout to have been called first; lastActivity 10000 with timeout 3000
        // gives a deadline of 13000.
        return lastActivity + timeout.longValue();
    }

    public void setTimeout(long timeout)
    {
        this.timeout = new Long(timeout);
    }

    public long getTimeout()
    {
        return this.timeout.longValue();
    }

    /**
     * Check to see if connection has timed out and set its state if it has timed out.
     * 
     * @return true if connection has timed out
     */
    public synchronized boolean checkTimedOut()
    {
        // Synchronized so the check and the flag update happen together; once timed out it returns
        // true without rechecking, and with no timeout it just returns the current flag.
        if(!timedOut && timeout != null)
        {
            // Reaching the deadline exactly counts as timed out: deadline 13000 and now 13000 set
            // the flag.
            if(System.currentTimeMillis() >= getTimeoutDeadline())
                timedOut = true;
        }
        return timedOut;
    }

    public void setTimedOut(boolean timedOut)
    {
        this.timedOut = timedOut;
    }

    /**
     * Runs the whole connection: touch, create and attach the handler, optional securId gate,
     * loopback check, authorization, then handler.run. Every exception is handled here, so it
     * returns false only when a channel-based address gets a handler that is not a ChannelHandler,
     * and true otherwise.
     */
    @Override
    public boolean process()
    {
        try
        {
            // Mark last received activity on connection
            touch();

            // Set before the handler is created, so isStarted reports true even if creation fails.
            started = true;
            handler = createHandler();
            // Channel-based addresses need a ChannelHandler because write3 casts the handler to
            // one; on a mismatch the handler is dropped and the finally block still closes when
            // closeOnExit is set.
            if(remoteAddress.isChannelBased() && !ChannelHandler.class.isInstance(handler))
            {
                handler = null;
                return false;
            }

            // Set the connection as connected and shake hands
            handler.attach(transport, remoteAddress);

            // PushSession instances skip the securId gate and both device authorization checks
            // below.
            if(securIdEnabled && !(this instanceof PushSession))
            {
                // May rewrite the handler's request to the login page, or throw
                // SecurIdRequiredException, which is answered with 403 below.
                applySecurIdAuthentication();
            }

            // Outside simulator mode, targets on this host are refused with a SecurityException.
            if(!simulatorMode)
                checkLoopbackAccess();

            // The device-wide check for service "ippp" comes first, using the transport name
            // lower-cased as the PIN.
            if(!(this instanceof PushSession))
            {
                // Check master device authorization for this handler
                String pin = transport.getName().toLowerCase();
                if(authorizationService != null
                        && !authorizationService.isDeviceAuthorized(pin, "ippp"))
                {
                    // Answered below with status 503 after the error is logged.
                    throw new MdsSecurityException(pin);
                }

                /*
                 * Check fine-grained service authorization for this handler
                 */
                if(handler instanceof Initializable)
                {
                    ((Initializable)handler).init();
                }
                else
                {
                    // Handlers implementing Initializable run their own init instead of this
                    // per-target authorization check.
                    checkDeviceAuthorization();
                }
            }

            // The handler does its protocol work on this thread; process returns only after it
            // finishes or fails.
            handler.run();
        }

        // if socket is closed after interruption, then just silently return
        catch(InterruptedIOException ie)
        {
            // thread interrupted, silently close thread
        }
        catch(IOException ioe)
        {
            // I/O failures are reported through the transport; a failure while reporting is only
            // logged.
            try
            {
                transport.handleError(ioe);
            }
            catch(IOException e)
            {
                // log the error
                LogHelper.logStackTraceOfThrowable(4, e);
            }
        }
        catch(SecurIdRequiredException sidex)
        {
            try
            {
                // Sends a 403 with this message on sendStream and then closes the transport.
                sendError(new SecurityException("SecurID Authentication Required"));

                transport.close();
            }
            catch(IOException e)
            {
                LogHelper.logStackTraceOfThrowable(4, e);
            }
        }
        catch(MdsSecurityException se)
        {
            try
            {
                // log the error using the user friendly errors
                PaneLogAttribute attribute = new PaneLogAttribute();
                attribute.setAttribute(ResourceKeys.categoryKey,
                          ResourceKeys.logValue);
                attribute.setAttribute(ResourceKeys.infoKey,se.getMessage());
                LogHelper.log(4, attribute);
                // Security failures from the device-wide check are answered with 503 instead of
                // the default 403.
                sendError(se, 503);
                transport.close();
            }
            catch(IOException e)
            {
                LogHelper.logStackTraceOfThrowable(4, e);
            }
        }
        catch(SecurityException se)
        {
            try
            {
                PaneLogAttribute attribute = new PaneLogAttribute();
                attribute.setAttribute(ResourceKeys.categoryKey,
                            ResourceKeys.logValue);
                attribute.setAttribute(ResourceKeys.infoKey,se.getMessage());
                // Loopback and per-target authorization failures are answered with 403 and the
                // transport is closed.
                sendError(se);
                transport.close();
            }
            catch(IOException e)
            {
                LogHelper.logStackTraceOfThrowable(4, e);
            }
        }
        catch(Throwable e)
        {
            // A null message is replaced by toString, so handleError always receives text; a
            // NullPointerException without a message yields "java.lang.NullPointerException".
            String errorMessage = e.getMessage();
            try
            {
                if(errorMessage == null)
                {
                    errorMessage = e.toString();
                }
                transport.handleError(new IOException(errorMessage));
            }
            catch(Throwable subE)
            {
                // log the error
                LogHelper.logStackTraceOfThrowable(4, subE);
            }
        }
        // in all cases, closes the open streams
        finally
        {
            try
            {
                // close runs only when closeOnExit was set; its failures are logged and do not
                // change the returned value.
                if(closeOnExit)
                {
                    close();
                }
            }
            catch(Throwable e)
            {
                LogHelper.logStackTraceOfThrowable(4, e);
            }
        }
        return true;
    }

    /**
     * Lets a Thread drive process; the boolean result is not used here.
     */
    public void run()
    {
        process();
    }

    /**
     * Applies SecurID authentication to the incoming request by checking whether authentication is required.
     * 
     * @throws SecurIdRequiredException
     *             on an authentication error
     */
    public void applySecurIdAuthentication() throws SecurIdRequiredException
    {

        // The PIN is the transport name lower-cased; its device storage holds a Calendar under
        // "SECURID_AUTHENTICATION_RECORD" marking the last authenticated activity.
        String clientPin = transport.getName().toLowerCase();

        // get the storage obj
        DeviceStorage store = DeviceStorage.getDeviceStorageFor(clientPin);
        DeviceStorageRecord record = store
                .get("SECURID_AUTHENTICATION_RECORD");

        boolean downloadCheck = false;
        OptionsBase handlerBase = null;
        HttpRequest request = null;
        // Only OptionsBase handlers expose an HTTP request to inspect or rewrite; any other
        // handler is refused unless a valid record exists.
        if(handler instanceof OptionsBase)
        {
            handlerBase = (OptionsBase)handler;
            request = handlerBase.getRequest();
            try
            {
                URL requestURL = request.getURL();
                int port = requestURL.getPort();
                if(port == -1)
                    port = requestURL.getDefaultPort();
                // Requests for the login pages on this server get the PIN header and are marked
                // downloadCheck, so they pass even without a valid record.
                if(requestURL.getHost().equalsIgnoreCase(listenHost)
                        && (port == listenPort)
                        && requestURL.getProtocol().equals("http")
                        && requestURL.getPath().startsWith(securIdPath))
                {
                    request.setHeader(new HttpHeader("X-XRIM-DEVICE-PIN",
                                                       clientPin));
                    downloadCheck = true;
                }
            }
            catch(IOException e)
            {
            }
        }
        /*
         * A registration that has not yet expired is refreshed; an expired
         * one is removed.
         */
        if(record != null)
        {
            // The record is valid while its stamp plus securIdTimeout minutes is after now:
            // stamped 10:00 with 60 minutes, a request at 10:30 restamps it to 10:30, while one at
            // 11:05 removes it.
            Calendar timeStamp = (Calendar)record.getData();
            timeStamp.add(Calendar.MINUTE, securIdTimeout);
            Calendar now = Calendar.getInstance();
            if(timeStamp.after(now))
            {
                // Update time
                record.setData(now);
                return;
            }
            else
            {
                // Expire existing session
                store.remove("SECURID_AUTHENTICATION_RECORD");
            }
        }

        /* Requests for the SecurID pages themselves are let through */
        if(downloadCheck == true)
            return;

        // An unregistered GET is redirected internally: a copy of the request is aimed at the
        // login.jsp for the request's language on this server, and the original URL is saved under
        // "SECURID_ORIGINAL_URL"; any other method is refused.
        if(handlerBase != null && request != null)
        {
            if(request.getMethod().equalsIgnoreCase("GET"))
            {
                HttpRequest newRequest = handlerBase.createRequest();
                newRequest.copyHeadersFrom(request, true);
                newRequest.setMethod("GET");
                // A copied request without a version is sent as HTTP/1.1.
                if(newRequest.getVersion() == null)
                {
                    newRequest.setVersion("HTTP/1.1");
                }
                // The old Host is removed and replaced by listenAddress, so the rewritten request
                // goes to this server's web listener.
                newRequest.removeHeader("Host");
                newRequest.setRequestURI("/securID/"
                        + SecurIDServlet.getLanguageForSecurID(newRequest)
                        + "/login.jsp");
                newRequest.setHeader(new HttpHeader("Host", listenAddress));
                newRequest.setHeader(new HttpHeader("X-XRIM-DEVICE-PIN",
                                                      clientPin));
                try
                {
                    // If the original URL cannot be built, nothing is stored, but the redirect
                    // still happens.
                    store.add(new DeviceStorageRecord(
                                                      "SECURID_ORIGINAL_URL",
                                                      request
                                                              .getURL(handlerBase.getDefaultHost())
                                                              .toExternalForm()));
                }
                catch(IOException e)
                {
                    // do nothing
                }
                // The handler now serves the login page instead of the original request when
                // process calls handler.run.
                handlerBase.setRequest(newRequest);
            }

            // PIN is not registered and the request is not HTTP GET
            else
                throw new SecurIdRequiredException();
        }
        else
        {
            // Reached when the handler is not an OptionsBase or has no request.
            throw new SecurIdRequiredException();
        }
    }

    /**
     * Rejects connections whose remote host is the local host.
     * 
     * @throws SecurityException
     *             on an authorization rule violation
     */
    public void checkLoopbackAccess() throws SecurityException
    {
        // Other address types keep host "" and port 0, which fail all three tests below, so they
        // pass.
        String remoteHostName = "";
        int remotePort = 0;

        if(remoteAddress instanceof TcpProxyChannel)
        {
            remoteHostName = ((TcpProxyChannel)remoteAddress).getHost();
            remotePort = ((TcpProxyChannel)remoteAddress).getPort();
        }
        else if(remoteAddress instanceof UdpProxyChannel)
        {
            remoteHostName = ((UdpProxyChannel)remoteAddress).getHost();
            remotePort = ((UdpProxyChannel)remoteAddress).getPort();
        }

        if("localhost".equalsIgnoreCase(remoteHostName)
                || loopbackAddressPattern.matcher(remoteHostName).matches()
                || resolvesToLocalHost(remoteHostName))
        {
            StringBuffer sb = new StringBuffer();
            sb.append(LogHelper.getResource("NOT_AUTHORIZED"));
            sb.append(' ');
            sb.append(remoteHostName);
            sb.append(':');
            sb.append(remotePort);
            throw new SecurityException(sb.toString());
        }
    }

    /**
     * Returns true if the host name resolves to a loopback or wildcard address.
     */
    private static boolean resolvesToLocalHost(String hostName)
    {
        // Empty or null names return false without a DNS lookup.
        if(hostName == null || hostName.length() == 0)
            return false;
        try
        {
            // One loopback or wildcard address among all results is enough; a name that does not
            // resolve returns false.
            InetAddress[] addresses = InetAddress.getAllByName(hostName);
            for(int i = 0; i < addresses.length; i++)
            {
                if(addresses[i].isLoopbackAddress()
                        || addresses[i].isAnyLocalAddress())
                    return true;
            }
        }
        catch(UnknownHostException e)
        {
            // unresolvable hosts are left to the connection attempt
        }
        return false;
    }

    /**
     * Checks if this connection is allowed according to IP proxy authorization rules.
     * 
     * @throws SecurityException
     *             on an authorization rule violation
     */
    public void checkDeviceAuthorization() throws SecurityException
    {
        // With no authorization service every target is allowed.
        if(authorizationService == null)
            return;

        String pin = transport.getName().toLowerCase();
        try
        {
            // The lower-cased handler type names the service being authorized; an empty type is
            // treated as "tcp".
            String proto = getHandlerType().toLowerCase();
            if((proto == null) || proto.length() == 0)
            {
                proto = "tcp";
            }

            // Builds "host:port/" with the host lower-cased, so "Mail.Host" on port 25 becomes
            // "mail.host:25/"; other address types leave it empty.
            StringBuffer addr = new StringBuffer();
            if(remoteAddress instanceof TcpProxyChannel)
            {
                addr.append(((TcpProxyChannel)remoteAddress).getHost()
                            .toLowerCase()).append(':').append(((TcpProxyChannel)remoteAddress).getPort())
                        .append('/');
            }
            else if(remoteAddress instanceof UdpProxyChannel)
            {
                addr.append(((UdpProxyChannel)remoteAddress).getHost()
                            .toLowerCase()).append(':').append(((UdpProxyChannel)remoteAddress).getPort())
                        .append('/');
            }

            // The resolved email is the authorization subject when one is known; otherwise the PIN
            // is used.
            String userName = nameResolver.getEmail(pin);
            PullAuthorizationCommand authCmd = null;
            if(userName != null)
            {
                authCmd = new PullAuthorizationCommand(userName, proto,
                                                       addr.toString());
            }
            else
            {
                authCmd = new PullAuthorizationCommand(pin, proto,
                                                       addr.toString());
            }

            // A false result becomes a SecurityException naming the service and target, which
            // process answers with 403.
            AuthorizationCommandResult authResult = (AuthorizationCommandResult)((CommandProcessor)authorizationService)
                    .process(authCmd, false);
            if(!authResult.getResult())
            {
                StringBuffer sb = new StringBuffer();
                sb.append(LogHelper.getResource("NOT_AUTHORIZED")).append(' ').append(LogHelper
                                                                                            .getResource("SERVICE")
                                                                                            .toLowerCase()).append(' ')
                        .append(proto).append(' ').append(addr.toString());
                throw new SecurityException(sb.toString());
            }
        }
        catch(CommandException ce)
        {
            // Command failures are turned into SecurityException so callers handle a single
            // exception type.
            throw new SecurityException(ce.getMessage());
        }
    }

    /**
     * Checks if an URL request is allowed according to the authorization rules.
     * 
     * @param pin
     *            The originating PIN
     * @param urlText
     *            The URL 'http://xxxxxx:port/path?query#reference'
     * 
     * @throws SecurityException
     *             on a rule violation
     */
    public static void authorizeUrlText(String pin, String urlText)
            throws SecurityException
    {
        // A malformed URL is refused with the NOT_AUTHORIZED text followed by the raw text.
        URL url;
        try
        {
            url = new URL(urlText);
            authorizeUrl(pin, url);
        }
        catch(MalformedURLException e)
        {
            /* this will contain NOT_AUTHORIZED */
            throw new SecurityException(LogHelper.getResource("NOT_AUTHORIZED") + " " + urlText);
        }
    }

    /**
     * Checks if a HTTP URL request is allowed according to the authorization rules.
     * 
     * @param pin
     *            The originating PIN
     * @param url
     *            The URL 'http://host:port/path?query#reference'
     * 
     * @throws SecurityException
     *             on a rule violation
     */
    public static void authorizeUrl(String pin, URL url)
            throws SecurityException
    {
        // Nothing to check without a PIN or with authorization disabled
        if((pin == null) || (pin.length() == 0))
            return;
        // With no authorization service, or with authorization disabled, the URL is allowed
        // without a command.
        if(authorizationService == null)
            return;
        if(!authorizationService.isAuthorizationEnabled())
            return;

        try
        {
            // The email is the subject when known; otherwise the PIN is used.
            String userName = nameResolver.getEmail(pin);
            if(userName == null)
                userName = pin;

            StringBuffer addr = new StringBuffer();
            int urlPort = url.getPort();
            if(urlPort == -1)
            {
                urlPort = url.getDefaultPort();
            }
            addr.append(url.getHost()).append(':').append(urlPort).append(url
                                                                                        .getPath());
            PullAuthorizationCommand authCmd = new PullAuthorizationCommand(userName,
                                                                        url
                                                                                .getProtocol(), addr
                                                                                .toString());
            AuthorizationCommandResult authResult = (AuthorizationCommandResult)((CommandProcessor)authorizationService)
                    .process(authCmd, false);

            // The rejection message carries the full URL text.
            if(!authResult.getResult())
            {
                /* this will contain NOT_AUTHORIZED */
                throw new SecurityException(LogHelper.getResource("NOT_AUTHORIZED") + " " + url.toString());
            }
        }
        catch(CommandException ce)
        {
            throw new SecurityException(ce.getMessage());
        }
    }

    /** Sets the close on exit flag for this connection. */
    @Override
    public void setCloseOnExit(boolean closeOnExit)
    {
        this.closeOnExit = closeOnExit;
    }

    /**
     * Sets the type for this connection.
     * 
     * @param handlerType
     *            the handlerType to set
     */
    @Override
    public void setHandlerType(String handlerType)
    {
        this.handlerType = handlerType;
    }

    /**
     * Sets the session id for this connection.
     * 
     * @param sessionId
     *            the sessionId to set
     */
    public void setSessionId(Integer sessionId)
    {
        this.sessionId = sessionId;
    }

    /**
     * Sets the connection key for this connection.
     * 
     * @param connectionKey
     *            the connection key to set
     */
    public void setConnectionKey(String connectionKey)
    {
        this.connectionKey = connectionKey;
    }

    /** Sets the max buffer size for this connection. */
    @Override
    public void setMaxBufferSize(int maxBufferSize)
    {
        this.maxBufferSize = maxBufferSize;
    }

    /** Sets the remote address of this connection. */
    @Override
    public void setRemoteAddress(ProtocolElement remoteAddress)
    {
        this.remoteAddress = remoteAddress;
    }

    /** Sets the active state of this connection. */
    @Override
    public void setActive(boolean active)
    {
        this.active = active;
    }

    /** Set the priority of this connection. */
    @Override
    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public void addDelay(long delay)
    {
        // Adds to the running total; negative values reduce it.
        this.accumulatedDelay += delay;
    }

    public long getAccumulatedDelay()
    {
        return this.accumulatedDelay;
    }

    @Override
    public boolean isUnused()
    {
        // True until nextSequenceNumber is first called; peekSequenceNumber on a fresh connection
        // leaves the counter at -1, so it stays unused.
        return sequenceNumber == -1;
    }

    public void sendError(SecurityException ex) throws IOException
    {
        // Defaults to 403 Forbidden.
        sendError(ex, HttpURLConnection.HTTP_FORBIDDEN);
    }

    public void sendError(SecurityException ex, int errorCode)
            throws IOException
    {
        // Nothing is sent when there is no exception or the streams were never opened.
        if(ex != null && sendStream != null)
        {
            HttpResponse response;
            // HTTP handlers supply their own response object; any other handler gets a plain
            // HttpResponse.
            if(handler != null && handler instanceof HttpProtocolHandler)
                response = ((HttpProtocolHandler)handler).newResponse();
            else
                response = new HttpResponse();
            // An uncacheable HTTP/1.0 plain-text reply; Content-Length is the byte count of the
            // message in the platform charset, so "denied" gives 6.
            response.setVersion("HTTP/1.0");
            response.setStatus(errorCode);
            response.setHeader(new HttpHeader("Expires", "0"));
            response.setHeader(new HttpHeader("Cache-Control", "no-cache"));
            response.setHeader(new HttpHeader("Cache-Control",
                                                "must-revalidate"));
            response.setContentType("text/plain");
            String errorMessage = ex.getMessage();
            if(errorMessage != null)
            {
                byte[] content = errorMessage.getBytes();
                response.setContentLength(content.length);
                response.setContent(content);
            }
            else
            {
                response.setContentLength(0);
                response.setContent(null);
            }
            // Written to sendStream, so the caller reads it from responseStream through
            // getInputStream.
            response.sendTransmission(sendStream);
        }
    }

    @Override
    public void write3(byte[] bytes) throws IOException
    {
        // Null or empty arrays are ignored; other bytes are written and flushed to requestStream,
        // and for channel-based addresses the same bytes also go straight through the
        // ChannelHandler, which process required.
        if(this.getOutputStream() != null && bytes != null && bytes.length > 0)
        {
            this.getOutputStream().write(bytes);
            this.getOutputStream().flush();
        }
        if(this.remoteAddress.isChannelBased() && bytes != null && bytes.length > 0)
        {
            ((ChannelHandler)handler).writeBytes(bytes);
        }
    }

    public String lookupSrpUid(String pin)
    {
        // In the SIMULATOR mode no id is used; otherwise the first comma-separated entry of
        // SRP.UID is returned, so "a,b" gives "a".
        if("SIMULATOR".equals(System.getProperty("MDSMode")))
        {
            return null;
        }

        RimPublicProperties props = RimPublicProperties.getInstance();
        String srpUids = props.getProperty("SRP.UID");
        if(srpUids == null)
        {
            return null;
        }
        else
        {
            return new StringTokenizer(srpUids, ",").nextToken();
        }
    }

    public String getSrpUid()
    {
        return srpUid;
    }

    public void setSrpUid(String srpUid)
    {
        this.srpUid = srpUid;
    }
}
