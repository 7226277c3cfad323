/*
 * Holds the state of one device-side proxied connection and drives it from handler creation
 * through authorization, data transfer and teardown. A caller first sets the packet info and calls
 * sendMessage or init, which creates the connection handler and, depending on its thread policy,
 * either a piped stream connection or an event-driven channel. Then connect, run as a Job, accepts
 * the handler, runs the SecurID, restricted-host, role and pull-authorization checks, and starts
 * the handler, calling disconnect when the connection did not start. Sequence numbers, byte counts
 * and packet counts gathered along the way are logged as statistics by disconnect. The static
 * authorization service, device mappings and web-server listen address are shared by every
 * instance and by the static URL authorization helpers.
 */
package net.rim.protocol.iplayer.connection;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Calendar;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.packet.control.DataPacket;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.connection2.ConnectionChannelImpl;
import net.rim.protocol.iplayer.connection2.StreamConnectionImpl;
import net.rim.protocol.iplayer.connection.handler.ConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.Disposable;
import net.rim.protocol.iplayer.connection.handler.HttpConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.http.DeviceHttpHandler;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.response.SecurIdAuthRequired;
import net.rim.protocol.iplayer.response.SecurityFailure;
import net.rim.protocol.iplayer.thread.ConnectionMonitorThread;
import net.rim.protocol.iplayer.thread.ThreadMode;
import net.rim.protocol.iplayer.thread.ResponseCallback;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandHandler;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.admin.MappingRecord;
import net.rim.shared.service.authorization.AuthorizationCommandResult;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.authorization.PullAuthorizationCommand;
import net.rim.shared.service.authorization.PullIntegratedAuthCommand;
import net.rim.shared.service.authorization.RSAAuthorizationCommand;
import net.rim.shared.service.ServiceException2;
import net.rim.utility.StampGenerator;
import net.rim.utility.jobpool.Job;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.mime.MimeTypes;
import net.rim.utility.streaming.VectorPipedInputStream;
import net.rim.utility.streaming.VectorPipedOutputStream;
import net.rim.utility.transport.ip.HostnameUtil;
import net.rim.utility.transport.tcp.Channel;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.server.servlets.SecurIDServlet;

public class DeviceConnection
extends AbstractConnection
implements Job
{
  /**
   * Null until startConnection creates it and again after disconnect, so disconnect,
   * isHandlerExpired and touchHandler all treat null as nothing to do.
   */
  protected ConnectionHandler handler;
  protected ThreadMode threadMode;
  protected Thread thread;
  protected Integer connectionId;
  protected String lowerLayerName;
  protected String deviceId;
  protected PacketProtocol packetInfo;
  protected boolean responseRequired = true;
  protected boolean sendBlocked = false;
  protected boolean deferred = false;
  protected boolean queueEnabled;
  protected boolean srpEnabled;
  protected long lastSendTime;
  protected boolean timedOut;

  /**
   * Starts at -1, meaning no sequence number has been handed out yet; isNotifyOnly and
   * isFirstPacket test this value.
   */
  protected int sequence = -1;
  protected long startTime;
  /**
   * Stays null until setTimeout is called; getDeadline and getTimeout need it set, while
   * isPersistent checks for null first.
   */
  protected Long timeout = null;
  protected boolean persistent = false;
  protected int version;
  /**
   * A send limit in bytes: startConnection and connect store it through setStatus, and
   * getRetryCount returns it.
   */
  protected int bufferSize;
  protected Connection2 connection;
  /**
   * The four pipe ends are only created in POLLING mode; in EVENT_DRIVEN mode they stay null,
   * which sendError relies on to choose its output path.
   */
  protected VectorPipedInputStream sourceInput;
  protected VectorPipedOutputStream sourceOutput;
  protected VectorPipedInputStream inputStream;
  protected VectorPipedOutputStream outputStream;
  protected boolean started;
  protected boolean acknowledged;
  protected String handlerName;

  /**
   * A running total, because setContentSize adds each update to it rather than replacing it.
   */
  protected long contentSize = 0L;
  protected long sentBytes = 0L;
  protected long sentPackets = 0L;

  /**
   * Null when the service broker could not supply it, in which case the pull, Kerberos, integrated
   * and RSA checks are skipped or report false.
   */
  static AuthorizationService authorizationService;
  static DeviceMappings deviceMappings;
  private static boolean simulatorMode;
  private static String listenHost;
  private static int listenPort;
  private static String listenAddress;
  private static String securIdPath;

  protected String lowerLayerId;

  private static DecimalFormat decimalFormat;
  /**
   * Counts the sequence numbers handed out by getSequenceNumber; getStatus undoes its own
   * increment so that a peek is not counted.
   */
  private long packetCount = 0L;
  /**
   * Copied from startTime when connect begins, so the logged duration stays measured from connect
   * even after later resetStatus calls move startTime.
   */
  private long connectStart;

  public static String getSecurIdPath() {
    return securIdPath;
  }

  public static String getListenHost() {
    return listenHost;
  }

  public static int getListenPort() {
    return listenPort;
  }

  public static String getListenAddress() {
    return listenAddress;
  }

  public DeviceConnection()
  {
    setLowerLayerName("");
  }

  public DeviceConnection(String lowerLayerName)
  {
    setLowerLayerName(lowerLayerName);
  }

  @Override
  public synchronized void disconnect() {
    try {
      // A second call finds the handler already cleared by the finally block and logs nothing,
      // although the finally block still runs.
      if (this.handler == null) {
        return;
      }
      long latency = getElapsedTime();
      SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_AVG") + new Long(latency));

      // Push sizes are rounded to whole kilobytes, for example 2600 bytes gives 2600 / 1024 =
      // 2.54, rounded to 3, while device sizes keep the fractional kilobytes.
      if (isPush()) {
        StatisticsLogger.logValue("PushConnectionContentSize", Long.valueOf(Math.round(getContentSize() / 1024.0D)));
        StatisticsLogger.logValue("PushConnectionPacketCount", Long.valueOf(getPacketCount()));
      } else {
        StatisticsLogger.logValue("DeviceConnectionContentSize", Double.valueOf(getContentSize() / 1024.0D));
        StatisticsLogger.logValue("DeviceRequestContentSize", Double.valueOf(getSentBytes() / 1024.0D));
        StatisticsLogger.logValue("DeviceConnectionPacketCount", Long.valueOf(getPacketCount()));
        StatisticsLogger.logValue("DeviceRequestPacketCount", Long.valueOf(getSentPacketCount()));
        StatisticsLogger.logMaxValue("DeviceConnectionLatency", latency);
      }

      // Per-connection stats are only logged when a stream or channel connection was created by
      // startConnection.
      Connection2 connection = getRequest();
      if (connection != null) {
        DeviceMappings deviceMappings = DeviceMappings.getInstance();

        String str = connection.getDeviceIdentificationString();
        // Logs under the PIN mapped to the device identification string, falling back to the raw
        // string only when no mapping instance exists.
        if (deviceMappings != null) {
          str = deviceMappings.getPin(connection.getDeviceIdentificationString());
        }

        logConnectionStats(str, this.packetInfo
          .getHostAddress(), this.connectionId, System.currentTimeMillis() - this.connectStart, getSentBytes() / 1024.0D, 
          getSentPacketCount(), getContentSize() / 1024.0D, getPacketCount());
      }

      // Stopping the handler is the last step in the try block, so a failure while logging skips
      // it and goes straight to the catch blocks.
      this.handler.stop();
    }
    catch (IOException ioe)
    {
      ioe.fillInStackTrace();
      // Rethrows the IOException unchanged even though disconnect declares no checked exception;
      // any other Throwable is logged and rethrown wrapped in an IOException.
      throw sneakyThrow(ioe);
    } catch (Throwable t) {
      LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, t);
      throw sneakyThrow(new IOException(t.toString(), t));
    }
    finally
    {
      // Always releases the lower-layer queue and clears the handler, whether stop succeeded,
      // failed or was never reached.
      if (IPLayerRegistry.containsConnection(getLowerLayerName())) {
        IPLayerRegistry.getQueue().removeQueue(getLowerLayerName());
      }
      this.handler = null;
    }
  }

  @Override
  public String getConnectionType()
  {
    return "device";
  }

  @Override
  public String getHandlerName() {
    return this.handlerName;
  }

  @Override
  public Integer getId()
  {
    return this.connectionId;
  }

  @Override
  public String getLowerLayerName()
  {
    return this.lowerLayerName;
  }

  @Override
  public Connection2 getRequest()
  {
    return this.connection;
  }

  @Override
  public InputStream getInputStream()
  {
    return this.inputStream;
  }

  @Override
  public int getRetryCount()
  {
    // Returns the byte send limit stored by setStatus.
    return this.bufferSize;
  }

  @Override
  public OutputStream getOutputStream()
  {
    return this.outputStream;
  }

  @Override
  public PacketProtocol getPacketInfo()
  {
    return this.packetInfo;
  }

  public boolean isHandlerExpired()
  {
    if (this.handler != null)
    {
      // The handler judges expiry against this connection's start time, which resetStatus
      // refreshes.
      return this.handler.isExpired(this.startTime);
    }
    return false;
  }

  public void touchHandler()
  {
    if (this.handler != null)
    {
      this.handler.touch(this.startTime);
    }
  }

  @Override
  public int getSequenceNumber()
  {
    // Each call consumes one number and counts one packet; numbers run 0 to 255 and then wrap, so
    // after 255 the next call gives 0.
    this.packetCount += 1L;
    this.sequence += 1;
    if (this.sequence > 255)
    {
      this.sequence = 0;
    }
    return this.sequence;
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
  public void sendMessage(int connectionId, String deviceId, String handlerName) throws IOException
  {
    sendMessage(connectionId, deviceId, handlerName, null);
  }

  @Override
  public void sendMessage(int connectionId, String deviceId, String handlerName, ResponseCallback callback) throws IOException
  {
    this.deviceId = deviceId;
    this.handlerName = handlerName;

    startConnection(connectionId, callback);
  }

  protected void init(int connectionId) throws IOException {
    startConnection(connectionId, null);
  }

  protected void startConnection(int connectionId, ResponseCallback callback)
    throws IOException
  {
    // Boxed so that getId can hand the same Integer to the connection objects built below.
    setId(new Integer(connectionId));

    setActive(false);
    try
    {
      // When the handler cannot be created, the lower-layer queue is released before the error
      // propagates, so no queue is left for a connection that never existed.
      this.handler = createHandler();
    } catch (IOException ex) {
      IPLayerRegistry.getQueue().removeQueue(this.getLowerLayerName());
      throw ex;
    }
    this.threadMode = this.handler.getThreadPolicy();

    // Any other thread policy leaves the connection field unchanged.
    if (this.threadMode == ThreadMode.POLLING) {
      this.sourceInput = new VectorPipedInputStream("");
      this.sourceOutput = new VectorPipedOutputStream("");
      this.outputStream = new VectorPipedOutputStream("");
      this.inputStream = new VectorPipedInputStream("");

      // Two pipe pairs are cross-wired: bytes written to outputStream come out of sourceInput, and
      // bytes written to sourceOutput come out of inputStream, with the stream connection holding
      // the source ends.
      this.outputStream.connect(this.sourceInput);
      this.sourceOutput.connect(this.inputStream);

      this.connection = new StreamConnectionImpl(this.deviceId, getId(), this.sourceInput, this.sourceOutput);
    }
    else if (this.threadMode == ThreadMode.EVENT_DRIVEN)
    {
      // Without a caller-supplied callback, responses go to the shared connection monitor
      // instance.
      if (callback == null) {
        callback = ConnectionMonitorThread.getInstance2();
      }
      this.connection = new ConnectionChannelImpl(callback, this.deviceId, getId(), this);
    }

    // Initial limit in bytes, for example 128 KB gives 131072; connect later replaces it with the
    // default send limit for the handler.
    setStatus(1024 * MimeTypes.getMaxSendKBytes(false));
  }

  @Override
  public boolean isResponseRequired()
  {
    return this.responseRequired;
  }

  public boolean isSendBlocked()
  {
    return this.sendBlocked;
  }

  @Override
  public boolean isStarted()
  {
    return this.started;
  }

  @Override
  public int getStatus()
  {
    // Peeks at the next sequence number without consuming it: with sequence at 4 this returns 5
    // and leaves sequence and packetCount as they were.
    int seq = getSequenceNumber();
    this.sequence -= 1;

    this.packetCount -= 1L;
    return seq;
  }

  @Override
  public void resetStatus()
  {
    this.startTime = System.currentTimeMillis();
    // The cast relies on startConnection having built a ConnectionChannelImpl whenever the mode is
    // EVENT_DRIVEN.
    if (this.threadMode == ThreadMode.EVENT_DRIVEN)
      ((ConnectionChannelImpl)this.connection).refreshTimeout();
  }

  public void setStartTime(long startTime)
  {
    this.startTime = startTime;
  }

  public long getDeadline()
  {
    // Throws a NullPointerException if setTimeout was never called.
    return this.startTime + this.timeout.longValue();
  }

  public void setTimeout(long timeout)
  {
    this.timeout = new Long(timeout);
  }

  public long getTimeout()
  {
    return this.timeout.longValue();
  }

  @Override
  public synchronized boolean isPersistent()
  {
    // Once the deadline has passed, persistence latches to true and stays so until setPersistent
    // clears it.
    if (!this.persistent) {
      long time = System.currentTimeMillis();
      if ((this.timeout != null) && (time >= getDeadline())) {
        this.persistent = true;
      }
    }

    return this.persistent;
  }

  @Override
  public void setPersistent(boolean persist)
  {
    this.persistent = persist;
  }

  @Override
  public void connect()
  {
    try
    {
      // The start time is refreshed before anything else, so the send limit, the handler and the
      // statistics all measure from this connect.
      resetStatus();
      this.connectStart = this.startTime;
      setStatus(1024 * MimeTypes.defaultSendLimit(this.handler.isReadable(), isDeferred()));
      // The handler needs the connection and packet info set by startConnection and setPacketInfo,
      // so connect must follow them.
      this.handler.accept(this.connection, this.packetInfo, this);

      // A retry count of zero, which is also what a missing authorization service gives, turns the
      // SecurID check off; push connections never take it.
      int retryCount = getAuthRetryCount();
      if ((retryCount != 0) && (!(this instanceof PushConnection)))
      {
        checkSecurId(retryCount);
      }

      // In simulator mode restricted destination hosts are allowed.
      if (!simulatorMode) {
        checkNotAuthorized();
      }
      if (!(this instanceof PushConnection)) {
        String connectionId = this.connection.getDeviceIdentificationString().toLowerCase();
        // The device needs the "ippp" role; a failure here becomes a SecurityFailure, answered
        // with status 503 below.
        if ((authorizationService != null) && (!authorizationService.isPrincipalInRole(connectionId, "ippp")))
        {
          throw new SecurityFailure(connectionId);
        }

        // A Disposable handler is disposed instead of going through the pull authorization check.
        if ((this.handler instanceof Disposable)) {
          ((Disposable)this.handler).dispose();
        } else {
          checkPullAuthorization();
        }
      }

      // Marked started before handler.start, so a failure thrown by start itself does not make the
      // finally block disconnect, unless the connection is also acknowledged.
      this.started = true;

      // An InterruptedIOException from any step is caught first and silently ignored, because
      // otherwise the IOException handler below would report it as an error.
      this.handler.start();
    }
    catch (InterruptedIOException iioe)
    {
    }
    catch (IOException ioe)
    {
      try
      {
        // Plain I/O failures are passed back through the connection object rather than sent as an
        // HTTP error.
        this.connection.handleError(ioe);
      }
      catch (Exception ioe2)
      {
        // handleError declares no checked exception; only an IOException is logged here
        if (!(ioe2 instanceof IOException)) {
          throw ioe2;
        }
        LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, ioe2);
      }
    }
    catch (SecurIdAuthRequired proceed) {
      try {
        // Answers with a 403 carrying the message and closes the connection, so the device never
        // reaches the target.
        sendError(new SecurityException("SecurID Authentication Required"));
        this.connection.close();
      }
      catch (IOException ioe3) {
        LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, ioe3);
      }
    }
    catch (SecurityFailure proceed)
    {
      try {
        // The denial is logged before a 503 is sent and the connection closed.
        PaneLogAttribute pane = new PaneLogAttribute();
        pane.appendPair(ResourceKeys.statusKey, ResourceKeys.deniedStatus);
        pane.appendPair(ResourceKeys.infoKey, proceed.getMessage());
        LogHelper.log(LogService.LEVEL_DEBUG, pane);
        sendError(proceed, 503);
        this.connection.close();
      }
      catch (IOException ioe3) {
        LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, ioe3);
      }
    }
    catch (SecurityException se)
    {
      // Any other security rejection is answered with a 403 holding the exception message.
      LogHelper.log(LogService.LEVEL_DEBUG, this.deviceId + ' ' + se.getMessage());
      try {
        PaneLogAttribute pane = new PaneLogAttribute();
        pane.appendPair(ResourceKeys.statusKey, ResourceKeys.deniedStatus);
        pane.appendPair(ResourceKeys.infoKey, se.getMessage());
        sendError(se);
        this.connection.close();
      }
      catch (IOException ioe3) {
        LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, ioe3);
      }
    }
    catch (Throwable t) {
      // Some throwables carry no message, so the class name and details from toString stand in for
      // it in the IOException.
      String msg = t.getMessage();
      if (msg == null) {
        msg = t.toString();
      }
      try
      {
        this.connection.handleError(new IOException(msg));
      }
      catch (Throwable t2) {
        LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, t2);
      }
    }
    finally
    {
      // Disconnects when the connection never started, or when it was acknowledged and the handler
      // is not a Channel; a started, unacknowledged connection stays open for later traffic.
      if ((!this.started) || ((this.acknowledged) && (!(this.handler instanceof Channel))))
        try
        {
          disconnect();
        }
        catch (Throwable t3)
        {
          LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, t3);
        }
    }
  }

  @Override
  public void run() {
    // Lets the job pool run the whole connect sequence on one of its threads.
    connect();
  }

  protected void checkSecurId(int retryCount)
    throws IOException, SecurIdAuthRequired
  {
    // Device storage and the PIN lookup are keyed by the lower-cased identification string,
    // falling back to that string when no PIN is mapped.
    String transport = this.connection.getDeviceIdentificationString().toLowerCase();
    DeviceMappings dm = DeviceMappings.getInstance();

    String devicePin = dm.lookupPin(transport, false);
    if (devicePin == null) devicePin = transport;

    DeviceStorage ds = DeviceStorage.getDeviceStorageFor(transport);
    DeviceStorageRecord dsr = ds.get("SECURID_AUTHENTICATION_RECORD");
    boolean done = false;
    HttpRequest req = null;

    DeviceHttpHandler dhh = null;
    URL url = null;
    // Only DeviceHttpHandler requests can be redirected to the login page; other handler types go
    // on to the stored-record check and then throw SecurIdAuthRequired.
    if ((this.handler instanceof DeviceHttpHandler)) {
      dhh = (DeviceHttpHandler)this.handler;
      req = dhh.getRequest2();
      try
      {
        url = req.getURL();
        // Requests to the local web server pass without authentication but get the device PIN
        // header added.
        if (HostnameUtil.isLocalUrl(url))
        {
          req.setHeader(new HttpHeader("X-XRIM-DEVICE-PIN", devicePin));
          done = true;
        }
      }
      catch (IOException ioe)
      {
        // Rewraps the failure as a plain IOException holding only the message.
        throw new IOException(ioe.getMessage());
      }
    } else if ((this.handler instanceof HttpNioChannel))
    {
      // HttpNioChannel handlers skip the SecurID check entirely here.
      return;
    }

    // A stored record holds the last authenticated access time; while it is within the inactivity
    // window the device passes.
    if (dsr != null) {
      Calendar lastAccess = (Calendar)dsr.getData();

      int inactiveMinutes = RimPublicProperties.getInstance().getIntProperty("SecurID.InactivityTimeout", 60);

      // Field 12 is Calendar.MINUTE: a last access of 10:00 with the default 60 minutes runs to
      // 11:00, so a request at 10:30 passes and one at 11:05 does not.
      lastAccess.add(12, inactiveMinutes);
      Calendar expire = Calendar.getInstance();
      // On success the record is reset to the current time, which makes the window slide with each
      // request; an expired record is deleted.
      if (lastAccess.after(expire)) {
        dsr.setData(expire);
        return;
      }

      ds.remove("SECURID_AUTHENTICATION_RECORD");
    }

    // A local request stops here only after the stored-record check, so it still refreshes or
    // removes the record.
    if (done) return;

    // Only GET requests are redirected; any other method, or a handler without a request, throws
    // SecurIdAuthRequired.
    if ((dhh != null) && (req != null) && (req.getMethod().equalsIgnoreCase("GET")))
    {
      try
      {
        // With a retry count of 1 every GET is redirected; otherwise only URLs the RSA command
        // marks as needing SecurID are, and a SecurityException from that check also leads to the
        // redirect.
        if ((retryCount != 1) && (!checkRsaAuthorization(devicePin, url)))
        {
          return;
        }
      } catch (SecurityException ex) {
      }
      // Redirect the device to the SecurID login page
      HttpRequest newRequest = dhh.getRequest();

      // The replacement request keeps the device's headers and security setting but is forced to
      // GET on the local login page in the device's language.
      newRequest.copyHeadersFrom(req, true);
      newRequest.setSecure(dhh.isSecure());
      newRequest.setMethod("GET");
      if (newRequest.getVersion() == null) newRequest.setVersion("HTTP/1.1");

      newRequest.removeHeader("Host");
      // The Host header is replaced so the request goes to this server's own listen address rather
      // than the original target.
      newRequest.setRequestURI("/securID/" + SecurIDServlet.getLanguageForSecurID(newRequest) + "/login.jsp");
      newRequest.setHeader(new HttpHeader("Host", listenAddress));
      newRequest.setHeader(new HttpHeader("X-XRIM-DEVICE-PIN", devicePin));
      try
      {
        // The original URL and the PIN are stored so the login flow can find them afterwards; a
        // failure to read the URL only skips this step.
        ds.add(new DeviceStorageRecord("SECURID_ORIGINAL_URL", req.getURL().toExternalForm()));

        SecurIDServlet.setPinToProceed(SecurIDServlet.getLanguageForSecurID(newRequest), devicePin);
      } catch (IOException io) { }
      dhh.setRequest(newRequest);
    }
    else {
      // Callers without a redirectable GET request are told SecurID authentication is needed,
      // which connect answers with a 403.
      throw new SecurIdAuthRequired();
    }
  }

  protected void checkNotAuthorized()
  {
    String host = this.packetInfo.getHostAddress();
    int portNum = this.packetInfo.getPortNumber();
    // The message combines the NOT_AUTHORIZED resource text with host:port, and connect answers it
    // with a 403.
    if (HostnameUtil.isRestrictedHost(host)) {
      StringBuilder sb = new StringBuilder();
      sb.append(LogHelper.getResource("NOT_AUTHORIZED"));
      sb.append(' ');
      sb.append(host);
      sb.append(':');
      sb.append(portNum);
      throw new SecurityException(sb.toString());
    }
  }

  public void checkPullAuthorization()
  {
    // With no authorization service every pull connection is allowed.
    if (authorizationService == null) {
      return;
    }
    String transport = this.connection.getDeviceIdentificationString().toLowerCase();
    try
    {
      String appName = getHandlerName();
      if (appName != null) {
        appName = appName.toLowerCase();
      }
      // A missing, empty or DEFAULTHANDLER-prefixed handler name, in any case, is authorized as
      // "tcp".
      if ((appName == null) || (appName.length() == 0) || (appName.toUpperCase().startsWith("DEFAULTHANDLER")))
      {
        appName = "tcp";
      }
      StringBuilder request = new StringBuilder();
      // Builds the resource as lower-cased host, port and a slash, for example host Srv and port
      // 80 give "srv:80/".
      request.append(this.packetInfo.getHostAddress().toLowerCase()).append(':').append(this.packetInfo.getPortNumber()).append('/');

      PullAuthorizationCommand authCommand = null;
      // The mapped email is the subject when one exists; otherwise the device's transport string
      // is used.
      String email = deviceMappings.getEmail2(transport);
      if (email != null)
        authCommand = new PullAuthorizationCommand(email, appName, request.toString());
      else {
        authCommand = new PullAuthorizationCommand(transport, appName, request.toString());
      }

      // The command runs synchronously; a false result is turned into a SecurityException naming
      // the service and resource.
      AuthorizationCommandResult result = (AuthorizationCommandResult)((CommandHandler)authorizationService).runCommand(authCommand, false);

      if (!result.getResult())
        throw new SecurityException(LogHelper.getResource("NOT_AUTHORIZED") + " " + LogHelper.getResource("SERVICE").toLowerCase() + " " + appName + " " + request.toString());
    }
    catch (CommandException be)
    {
      // A failed command counts as a denial, not a bypass.
      throw new SecurityException(be.getMessage());
    }
  }

  public static void authorizeUrlString(String transport, String urlStr)
  {
    try
    {
      // A URL that cannot be parsed is denied rather than passed on.
      authorizeUrl(transport, new URL(urlStr));
    } catch (MalformedURLException mf) {
      throw new SecurityException(LogHelper.getResource("NOT_AUTHORIZED") + " " + urlStr);
    }
  }

  public static void authorizeUrl(String transport, URL url) {
    // The check runs only for a non-empty transport with a Kerberos-enabled service; otherwise the
    // URL is allowed.
    if ((transport == null) || (transport.length() == 0) || 
      (authorizationService == null) || (!authorizationService.isKerberosEnabled()))
    {
      return;
    }
    try {
      String email = deviceMappings.getEmail2(transport);
      if (email == null) email = transport;

      StringBuilder request = new StringBuilder();
      int port = url.getPort();

      // A URL without an explicit port uses its protocol default, for example an http URL with no
      // port gives host:80 followed by the path.
      request.append(url.getHost()).append(':').append(port == -1 ? url.getDefaultPort() : port).append(url.getPath());

      PullAuthorizationCommand authCommand = new PullAuthorizationCommand(email, url.getProtocol(), request.toString());

      AuthorizationCommandResult result = (AuthorizationCommandResult)((CommandHandler)authorizationService).runCommand(authCommand, false);

      if (!result.getResult())
        throw new SecurityException(LogHelper.getResource("NOT_AUTHORIZED") + " " + url.toString());
    }
    catch (CommandException be) {
      throw new SecurityException(be.getMessage());
    }
  }

  public static boolean isIntegratedAuthorized(String transport, URL url) {
    // Unlike authorizeUrl, missing inputs or a missing service mean not authorized.
    if ((transport == null) || (transport.length() == 0) || (url == null) || (authorizationService == null))
    {
      return false;
    }
    try
    {
      String email = deviceMappings.getEmail2(transport);
      if (email == null) email = transport;

      StringBuilder request = new StringBuilder();
      int port = url.getPort();

      request.append(url.getHost()).append(':').append(port == -1 ? url.getDefaultPort() : port).append(url.getPath());

      PullIntegratedAuthCommand authCommand = new PullIntegratedAuthCommand(email, url.getProtocol(), request.toString());

      AuthorizationCommandResult result = (AuthorizationCommandResult)((CommandHandler)authorizationService).runCommand(authCommand, false);

      // A denial and a command failure both return false instead of throwing.
      if (!result.getResult())
      {
        return false; }
    }
    catch (CommandException be) {
      return false;
    }
    return true;
  }

  @Override
  public void setAcknowledged(boolean acknowledged)
  {
    this.acknowledged = acknowledged;
  }

  @Override
  public boolean isAcknowledged()
  {
    return this.acknowledged;
  }

  public void setId(Integer connectionId)
  {
    this.connectionId = connectionId;
  }

  public void setLowerLayerName(String lowerLayerName)
  {
    this.lowerLayerName = lowerLayerName;
  }

  @Override
  public void setStatus(int bufferSize)
  {
    this.bufferSize = bufferSize;
  }

  @Override
  public void setPacketInfo(PacketProtocol packetInfo)
  {
    this.packetInfo = packetInfo;
  }

  @Override
  public void setResponseRequired(boolean response)
  {
    this.responseRequired = response;
  }

  public void setSendBlocked(boolean sendBlocked)
  {
    this.sendBlocked = sendBlocked;
  }

  /**
   * Set from bit 0 of the device's IPPP capabilities: the device queues packets.
   */
  public void setQueueEnabled(boolean queueEnabled)
  {
    this.queueEnabled = queueEnabled;
  }

  /**
   * Set from bit 1 of the device's IPPP capabilities: the device talks through SRP and expects a
   * handshake packet.
   */
  public void setSrpEnabled(boolean srpEnabled)
  {
    this.srpEnabled = srpEnabled;
  }

  /**
   * @return when data was last taken from the connection for the device
   */
  public long getLastSendTime()
  {
    return this.lastSendTime;
  }

  public void setLastSendTime(long lastSendTime)
  {
    this.lastSendTime = lastSendTime;
  }

  /**
   * Marks the connection as ended by its idle timeout.
   */
  public void setTimedOut(boolean timedOut)
  {
    this.timedOut = timedOut;
  }

  public boolean isHandshakeRequired()
  {
    return this.srpEnabled;
  }

  /**
   * @return whether the handshake is required and nothing has been sent to the device yet
   */
  public boolean isHandshakePending()
  {
    // packetCount rises with each sequence number handed out, so the handshake stops being pending
    // once the first one is taken.
    return isHandshakeRequired() && getPacketCount() == 0;
  }

  /**
   * @return whether this is a server (push) connection
   */
  public boolean isPush()
  {
    // Compares against the type from getConnectionType, which is "device" in this class, so it is
    // true only where that method reports "server".
    return "server".equals(getConnectionType());
  }

  /**
   * Sends the device an empty data packet for this connection, so that it knows the connection
   * is alive.
   */
  public void respond()
  {
    DataPacket dp = new DataPacket();
    dp.setID(StampGenerator.getStamp());
    dp.setDeviceIdentificationString(getRequest().getDeviceIdentificationString());
    dp.setConnectionId(getRequest().getPort());
    // Consumes a real sequence number, so this keep-alive counts toward packetCount and ends a
    // pending handshake.
    dp.setSequenceNumber(getSequenceNumber());
    dp.setData(new byte[0]);
    dp.setPriority(getRequest().isPriority());
    dp.setLowerLayerId(getLowerLayerId());
    IPLayerRegistry.getReceiveQueue().add(dp);
  }

  public void setDeferred(boolean deferred)
  {
    this.deferred = deferred;
  }

  public boolean isDeferred()
  {
    return this.deferred;
  }

  @Override
  public void setVersion(int version)
  {
    this.version = version;
  }

  @Override
  public int getVersion()
  {
    return this.version;
  }

  @Override
  public boolean isNotifyOnly()
  {
    // True only until the first sequence number is handed out.
    return this.sequence == -1;
  }

  public void sendError(SecurityException se) throws IOException
  {
    // Status 403 is the default for security rejections.
    sendError(se, 403);
  }

  public void sendError(SecurityException se, int errcode)
    throws IOException
  {
    if (se != null) {
      OutputStream os = null;
      HttpResponse resp = null;
      // An HTTP handler's own response object is reused, so the error replaces whatever response
      // it was building.
      if ((this.handler != null) && ((this.handler instanceof HttpConnectionHandler)))
      {
        resp = ((HttpConnectionHandler)this.handler).getResponse();
      } else {
        resp = new HttpResponse();
      }
      // Headers mark the error as already expired and not cacheable.
      resp.setVersion("HTTP/1.0");
      resp.setStatus(errcode);

      resp.setHeader(new HttpHeader("Expires", "0"));
      resp.setHeader(new HttpHeader("Cache-Control", "no-cache"));
      resp.setHeader(new HttpHeader("Cache-Control", "must-revalidate"));

      resp.setContentType("text/plain");

      byte[] bytes = null;
      String message = se.getMessage();
      if (message != null) {
        // The message is encoded with the platform default charset, and the content length is the
        // encoded byte count.
        bytes = message.getBytes();
        resp.setContentLength(bytes.length);
        resp.setContent(bytes);
      } else {
        resp.setContentLength(0);
        resp.setContent(null);
      }

      // In POLLING mode the response goes into the pipe that feeds inputStream; in EVENT_DRIVEN
      // mode it is serialized and written to the channel; in any other case nothing is sent.
      if (this.sourceOutput != null)
      {
        resp.sendTransmission(this.sourceOutput);
      } else if ((this.connection instanceof ConnectionChannelImpl))
      {
        // The response is serialized into memory first because the channel accepts a whole byte
        // array.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        os = new DataOutputStream(baos);
        resp.sendTransmission(os);
        bytes = baos.toByteArray();
        try
        {
          ((ConnectionChannelImpl)this.connection).write(bytes);
          if (this.connection != null)
            ((ConnectionChannelImpl)this.connection).flush();
        }
        catch (Exception e)
        {
          LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
        }
      }
    }
  }

  @Override
  public long getContentSize() {
    return this.contentSize;
  }

  public long getPacketCount() {
    return this.packetCount;
  }

  @Override
  public void setContentSize(long updateSize) {
    // Adds rather than replaces: calls with 100 and then 50 leave 150.
    this.contentSize += updateSize;
  }

  public long getSentBytes() {
    return this.sentBytes;
  }

  public long getSentPacketCount() {
    return this.sentPackets;
  }

  @Override
  public void write(byte[] bytes)
    throws IOException
  {
    // Null is ignored without counting, but an empty array is counted as a sent packet even though
    // nothing is written.
    if (bytes == null) {
      return;
    }
    this.sentBytes += bytes.length;
    this.sentPackets += 1L;
    // A packet info that is also a Channel takes the bytes directly; otherwise they go to the
    // output stream and are flushed at once.
    if ((this.packetInfo != null) && (this.packetInfo instanceof Channel))
    {
      if ((bytes != null) && (bytes.length > 0))
        ((Channel)this.packetInfo).write(bytes);
    }
    else if ((getOutputStream() != null) && 
      (bytes != null) && (bytes.length > 0))
    {
      getOutputStream().write(bytes);
      getOutputStream().flush();
    }
  }

  public String getSrpId(String transport)
  {
    String srpId = null;

    MappingRecord mr = DeviceMappings.getInstance().getRecord(transport);
    if (mr != null) {
      srpId = mr.getSrpId();
    }

    return srpId;
  }

  @Override
  public String getLowerLayerId()
  {
    return this.lowerLayerId;
  }

  @Override
  public void setLowerLayerId(String lowerLayerId)
  {
    this.lowerLayerId = lowerLayerId;
  }

  public boolean isFirstPacket() {
    // True before any sequence number is taken (-1) and while the current one is 0, which includes
    // the wrap after 255.
    return this.sequence <= 0;
  }

  private void logConnectionStats(String devicePin, String domainName, Integer connId, long duration, double sentKbs, long packetCountSent, double contentKbs, long packetCountReceived)
  {
    PaneLogAttribute pane = new PaneLogAttribute(ResourceKeys.logPrefix);
    pane.appendPair(ResourceKeys.devicePinKey, devicePin);
    pane.appendPair(ResourceKeys.domainNameKey, domainName);
    pane.appendPair("CONNECTION_TYPE", isPush() ? "PUSH_CONN" : "DEVICE_CONN");
    pane.appendObject("ConnectionId", connId);
    pane.appendLong("DURATION(ms)", duration);
    // Kilobyte values keep at most three fraction digits, for example 1.23456 is shown as 1.235.
    pane.appendPair("MFH_KBytes", decimalFormat.format(sentKbs));
    pane.appendPair("MTH_KBytes", decimalFormat.format(contentKbs));
    pane.appendLong("MFH_PACKET_COUNT", packetCountSent);
    pane.appendLong("MTH_PACKET_COUNT", packetCountReceived);

    LogHelper.log(LogService.LEVEL_INFO, pane);

    DeviceMappings dm = DeviceMappings.getInstance();
    MappingRecord mr = dm.getRecord(devicePin);
    // Per-user stats are kept only for mapped devices with the service enabled, and never for the
    // "bsmhandler" domain.
    if ((mr != null) && (mr.isServiceEnabled()) && 
      (!(domainName.equalsIgnoreCase("bsmhandler")))) {
      StatisticsLogger.logUserStats(devicePin, isPush(), domainName, duration, sentKbs, packetCountSent, contentKbs, packetCountReceived);
    }
  }

  @Override
  public synchronized ConnectionHandler getHandler()
  {
    return this.handler;
  }

  @Override
  public String getLogKeyValue()
  {
    // Produces a value such as deviceId:7, matching the key name returned by getLogKeyName.
    return this.deviceId + ":" + this.connectionId;
  }

  @Override
  public String getLogKeyName() {
    return "DEVICEPIN:CONNECTIONID";
  }

  public static byte[] fetchRemoteBytes(URL url, String transport) {
    byte[] bytes = null;
    if ((transport != null) && (url != null) && 
      (authorizationService != null))
    {
      bytes = authorizationService.fetchRemoteBytes(transport, url);
    }

    return bytes;
  }

  public static boolean isKerberosEnabled()
  {
    return (authorizationService != null) && (authorizationService.isKerberosEnabled());
  }

  public static boolean isDebugMode()
  {
    return (authorizationService != null) && (authorizationService.isDebugMode());
  }

  public static int getAuthRetryCount() {
    if (authorizationService == null) {
      return 0;
    }
    return authorizationService.getRetryCount();
  }

  private boolean checkRsaAuthorization(String devicePin, URL url)
  {
    String appName = getHandlerName();
    if (appName != null) {
      appName = appName.toLowerCase();
    }
    // Same handler-name defaulting as checkPullAuthorization, so both checks use the same
    // application name.
    if ((appName == null) || (appName.length() == 0) || (appName.toUpperCase().startsWith("DEFAULTHANDLER")))
    {
      appName = "tcp";
    }
    try
    {
      int port = url.getPort();
      StringBuilder request = new StringBuilder();
      request.append(url.getHost()).append(':').append(port == -1 ? url.getDefaultPort() : port).append(url.getPath());

      RSAAuthorizationCommand authCommand = null;
      String email = deviceMappings.getEmail2(devicePin);
      if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) LogHelper.log(LogService.LEVEL_ALL, "RSA w/o NIO, checkIfRsaAppliedForURL, call RSAAuthorizationCommand()," + "email =  " + email + " pin = " + devicePin + " url = " + request.toString());

      if (email != null)
        authCommand = new RSAAuthorizationCommand(email, appName, request.toString());
      else {
        authCommand = new RSAAuthorizationCommand(devicePin, appName, request.toString());
      }

      AuthorizationCommandResult result = (AuthorizationCommandResult)((CommandHandler)authorizationService).runCommand(authCommand, false);

      return result.getResult();
    }
    catch (CommandException be)
    {
      throw new SecurityException(be.getMessage());
    }
  }

  public static AuthorizationService getAuthorizationService()
  {
    return authorizationService;
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call sites and the cast is erased, so the checked
    // exception passes through undeclared; the return type lets callers write throw
    // sneakyThrow(...).
    throw (T) thrown;
  }

  static
  {
    try
    {
      try {
        // Any failure other than ServiceException2 is rethrown and ends up in the RuntimeException
        // below, failing class initialization.
        authorizationService = (AuthorizationService)IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");
      }
      catch (Exception ex)
      {
        // acquireService declares no checked exception; only a ServiceException2 is tolerated
        if (!(ex instanceof ServiceException2)) {
          throw ex;
        }
        // A missing authorization service is tolerated and only disables the checks that depend on
        // it.
        authorizationService = null;
      }

      deviceMappings = DeviceMappings.getInstance();

      simulatorMode = System.getProperty("SimulatorMode", "0").equals("1");
      RimPublicProperties rpp = RimPublicProperties.getInstance();
      String host = rpp.getProperty("WebServer.listen.host");
      // A missing or "localhost" host is replaced by the lower-cased canonical local name; if that
      // lookup fails, the original value is kept.
      if ((host == null) || (host.equalsIgnoreCase("localhost")))
        try {
          host = InetAddress.getLocalHost().getCanonicalHostName().toLowerCase();
        }
        catch (UnknownHostException uhe)
        {
        }
      listenHost = host;
      // The port defaults to 8080, and a non-numeric value fails class initialization through the
      // catch below.
      listenPort = Integer.parseInt(rpp.getProperty("WebServer.listen.port", "8080"));

      listenAddress = listenHost + ":" + listenPort;
      securIdPath = "/securID/";

      decimalFormat = new DecimalFormat();
      decimalFormat.setMaximumFractionDigits(3);
    } catch (Exception e) {
      // Any setup failure makes the class unusable, because an exception thrown from a static
      // initializer aborts loading of the class.
      throw new RuntimeException(e.getMessage());
    }
  }
}
