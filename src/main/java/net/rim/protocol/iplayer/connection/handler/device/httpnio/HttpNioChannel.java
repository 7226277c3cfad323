/*
 * Relays an HTTP exchange between a device connection and a server-side TCP adapter through a
 * pipeline of request and response stages, with byte-count flow control towards the device. The
 * call order is fixed: accept wires timeouts, watermarks, the filter chain and a timeout sink,
 * start connects the server, and stop tears everything down. Data handed to write enters the
 * chain. Output leaving the chain arrives at handleWrite, which sends it to the device and adds
 * its size to unackedBytesSentToDevice. acknowledge subtracts acknowledged bytes and resumes a
 * suspended upstream read once the count falls to the low watermark. The request task lists and
 * the MDS pool key are static and shared by every connection.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Proxy;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.DeviceConnection;
import net.rim.protocol.iplayer.connection.handler.Disposable;
import net.rim.protocol.iplayer.connection.handler.HttpAuthHandler;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLogLabels;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.InboundHandler;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2.ContentTranscodingHandler;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2.ContentTypeFilter;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2.CookieHandler;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2.RequestPendingHandler;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2.StatusCodeHandler;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2.TransferEncodingHandler;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2.TrustStoreCleaner;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filters.AcceptHeaderFilter2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filters.AuthPassthroughFilter;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filters.ConnectionCloseFilter;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filters.ContentTimeFilter;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filters.CookieFilter;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filters.GatewayHeaderFilter;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filters.HostHeaderFilter;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filters.HttpsRedirectFilter;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filters.PriorityFilter;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filters.SecurIdAuthFilter;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filters.UcsTranscodeFilter;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filters.UrlAuthorizationFilter;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filters.UserAgentFilter;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline.FilterChainHandler;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline.FilteredResponseHandler;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline.HttpProxyHandler;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline.MultiGetHandler;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline.ProxyHeaderHandler;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline.RequestResponseHandler;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.connection2.ConnectionChannel;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.PacketSink;
import net.rim.protocol.iplayer.packet.control.FlowControlPacket;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;
import net.rim.protocol.iplayer.packet.tcp.TcpChannelAdapter;
import net.rim.protocol.iplayer.thread.AbstractConnectionThread;
import net.rim.protocol.iplayer.thread.ThreadMode;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.service.status.HealthMonitor;
import net.rim.utility.StampGenerator;
import net.rim.utility.buffer2.AbstractSink;
import net.rim.utility.buffer2.DataTransfer;
import net.rim.utility.buffer2.PolicyFactory;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.TransferFactory;
import net.rim.utility.formatting.HexFormatter;
import net.rim.utility.jobpool.JobPool;
import net.rim.utility.jobpool.JobThread;
import net.rim.utility.transport.tcp.Channel;
import net.rim.utility.transport.tcp.ChannelCallback;
import net.rim.web.httpproxy.AuthenticatedProxy;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.apache.mina.common.IoConnector;
import org.apache.mina.common.IoSession;
import org.ietf.jgss.GSSContext;

/**
 * HTTP handler that relays a device connection to a backend HTTP server
 * through a non-blocking filter chain, with flow control towards the device.
 */
public class HttpNioChannel
extends HttpAuthHandler
implements InboundHandler, Disposable, PacketSink, Channel
{
  /**
   * Fallback values for the properties read in the static block. The effective timeouts are fixed
   * once at class load, so changing these fields later has no effect.
   */
  protected static int defaultDeviceConnectionTimeout = 110000;
  protected static int defaultServerConnectionTimeout = 110000;

  /** how long a connection suspended for flow control may stay open
   * before it is closed.
   */
  protected static int defaultDeviceSuspendedTimeout = 600000;
  /**
   * Server-side partner of the suspended default above. suspendReads applies the suspended pair
   * while reads are held.
   */
  protected static int defaultServerSuspendedTimeout = 600000;

  /**
   * timeouts used on MultiGET child connections.
   */
  protected static int defaultDeviceMultiGetTimeout = 30000;
  /**
   * Server-side MultiGET fallback. accept applies it when childIndex is non-negative.
   */
  protected static int defaultServerMultiGetTimeout = 30000;

  /**
   * Filled once in the static block. accept picks the normal pair or the MultiGET pair, and
   * suspendReads and resumeReads switch between the suspended pair and the normal pair.
   */
  public static int serverConnectionTimeout;
  public static int deviceConnectionTimeout;
  public static int serverSuspendedTimeout;
  public static int deviceSuspendedTimeout;
  public static int serverMultiGetTimeout;
  public static int deviceMultiGetTimeout;

  protected HttpRequest pendingRequest;
  /**
   * Set by accept from the PacketProtocol argument, which must be a TcpChannelAdapter or the cast
   * fails. start registers this object on it and connects it. stop does not clear it.
   */
  TcpChannelAdapter serverConnection;
  protected ThreadGroup threadGroup;

  /**
   * Supplies childIndex, sequence numbers and the lower layer id for flow control packets. stop
   * clears it, after which getChannel returns null and suspendDevice and resumeDevice send
   * nothing.
   */
  protected AbstractConnection parentChannel;
  /**
   * stop sets this to null under this object's lock, so code that writes to it checks it again
   * before flushing.
   */
  protected ConnectionChannel deviceConnection;

  /**
   * True only when the configured window size is positive and this connection is not a MultiGET
   * child. When false, acknowledge, suspendReads and resumeReads return without acting.
   */
  boolean flowControlEnabled;

  /**
   * Buffer size last used to scale the watermarks. Starting at -1 makes the first
   * updateFlowControl compute them, unless getBufferSize also returns -1.
   */
  int deviceThreadIndex = -1;

  /**
   * Shared by all instances and read at class load, with a default of 8000. getTimeout returns it,
   * and accept copies it into continueDelay.
   */
  private static long pendingMsgTimeout;
  /**
   * While true, touch sends a single 100 Continue once continueDelay has elapsed. It stays false
   * until setContinueDelay or setSendContinue turns it on.
   */
  private boolean sendContinue = false;
  private long continueDelay;
  /**
   * Cleared the first time isExpired reports expiry, so the handshake check can fire at most once
   * per connection.
   */
  private boolean handshakePending = true;
  private long handshakeTimeout;

  /**
   * Set to true only after stop closes the device connection without an IOException.
   */
  private Boolean stopped = new Boolean(false);

  /**
   * Per-connection request settings such as timeouts, cookie and auth flags, secure mode and byte
   * counts. It is created in the constructor and configured in accept.
   */
  HttpRequestContext httpHandler;

  /**
   * Built once in the static block and shared by every connection. accept wraps each list in a
   * FilterChainHandler or FilteredResponseHandler stage.
   */
  private static List preTranscodeRequestTasks;
  private static List postTranscodeRequestTasks;
  private static List preTranscodeResponseTasks;
  private static List postTranscodeResponseTasks;

  /**
   * Guards poolKey. poolKey is static, so all connections share one recorded host:port for
   * notifyMdsPoolAvailable.
   */
  private static final ReentrantLock poolLock = new ReentrantLock();
  private static String poolKey = null;

  /**
   * Null means no proxy. In that case isHttpProxy returns false and the proxy hostname and
   * credential getters return null.
   */
  private AuthenticatedProxy proxy = null;

  /**
   * Set through setRequest and returned by getRequest3. getResponse copies its excluded fields
   * into each new response.
   */
  protected HttpRequest request;

  /**
   * Filled in start from the server adapter. notifyMdsPoolAvailable joins it with port as a
   * host:port key.
   */
  private String hostAddress = "";
  private int port;

  private String info = "";

  /**
   * Holds "?" until accept replaces it with the device connection's port. It is used only in log
   * text.
   */
  String connectionId;

  /**
   * Wall-clock milliseconds, recorded in start.
   */
  long startTime;

  //flow control

  int lowReadWaterMark;
  /**
   * Computed by updateFlowControl. acknowledge compares unacknowledged bytes against
   * lowReadWaterMark to decide when to resume reads.
   */
  int highReadWaterMark;
  int lowWriteWaterMark;
  int highWriteWaterMark;

  /**
   * Starts as NEW, becomes INITTED at the end of accept and REQUEST_CONTROL in start. stop cancels
   * transfers only when the state is not COMPLETE.
   */
  ConnectionState state;

  //filter chain processing requests and responses
  FilterChain2 filterChain;

  /**
   * dataChannel is created in accept with the window buffer policy and is passed along on every
   * write. readChannel is the upstream source handed to handleWrite, and it is null until then and
   * again after stop.
   */
  DataTransfer dataChannel;
  DataTransfer readChannel;

  /**
   *  are we suspended?
   */
  boolean readSuspended;

  /**
   * to the device?
   */
  boolean suspendedToDevice;

  /**
   * how many unacked bytes are outstanding (really, they're not even unacked, they're just not sent yet).
   */
  int unackedBytesSentToDevice;

  int pendingBytes;

  //pluggable codec for HTTP
  HttpProxyHandler fireflyCodec;

  /**
   * The sink and its stream source that accept attaches to the device connection to watch for
   * stalled or timed-out messages.
   */
  Source2 deviceHandlerConfig;
  AbstractSink deviceHandler;

  /**
   * Stays -1 until accept copies the parent's child index. A value of 0 or more marks a MultiGET
   * child.
   */
  int childIndex = -1;

  static
  {
    // The property overrides the default of 8000. The value is fixed for the life of the class.
    pendingMsgTimeout = 0L;
    RimPublicProperties props = RimPublicProperties.getInstance();
    pendingMsgTimeout = props.getLongProperty("application.handler.http.PendingMsgTimeout", 8000L);

    // Each list keeps its tasks in the order add is called here, and the stage that wraps the list
    // receives them in that order.
    preTranscodeRequestTasks = new ArrayList();
    preTranscodeRequestTasks.add(UrlAuthorizationFilter.getInstance());
    preTranscodeRequestTasks.add(SecurIdAuthFilter.getInstance());
    preTranscodeRequestTasks.add(ContentTimeFilter.getInstance());
    preTranscodeRequestTasks.add(HostHeaderFilter.getInstance());
    preTranscodeRequestTasks.add(ConnectionCloseFilter.getInstance());
    preTranscodeRequestTasks.add(PriorityFilter.getInstance());
    preTranscodeRequestTasks.add(HttpsRedirectFilter.getInstance());
    preTranscodeRequestTasks.add(AcceptHeaderFilter2.getInstance());
    preTranscodeRequestTasks.add(GatewayHeaderFilter.getInstance());
    preTranscodeRequestTasks.add(UserAgentFilter.getInstance());
    preTranscodeRequestTasks.add(net.rim.protocol.iplayer.connection.handler.device.httpnio.filters.ContentLengthFilter.getInstance());

    // Request tasks for the stage that accept places directly after transcodingCodecFilter.
    postTranscodeRequestTasks = new ArrayList();
    postTranscodeRequestTasks.add(net.rim.protocol.iplayer.connection.handler.device.httpnio.filters.AcceptHeaderFilter.getInstance());
    postTranscodeRequestTasks.add(AuthPassthroughFilter.getInstance());
    postTranscodeRequestTasks.add(CookieFilter.getInstance());
    postTranscodeRequestTasks.add(UcsTranscodeFilter.getInstance());

    // Response tasks for the stage that accept places after the post-transcode request stage.
    // postTranscodeResponseTasks goes into the stage placed before the transcoding stage.
    preTranscodeResponseTasks = new ArrayList();
    preTranscodeResponseTasks.add(RequestPendingHandler.getInstance());
    preTranscodeResponseTasks.add(net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2.ContentLengthFilter.getInstance());
    preTranscodeResponseTasks.add(ContentTypeFilter.getInstance());
    preTranscodeResponseTasks.add(CookieHandler.getInstance());
    preTranscodeResponseTasks.add(StatusCodeHandler.getInstance());
    preTranscodeResponseTasks.add(CookieHandler.getInstance());
    preTranscodeResponseTasks.add(ContentTranscodingHandler.getInstance());

    postTranscodeResponseTasks = new ArrayList();
    postTranscodeResponseTasks.add(net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2.ContentLengthFilter.getInstance());
    postTranscodeResponseTasks.add(TransferEncodingHandler.getInstance());
    postTranscodeResponseTasks.add(net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2.AcceptHeaderFilter.getInstance());
    postTranscodeResponseTasks.add(TrustStoreCleaner.getInstance());

    // Each timeout is read once here, with the protected defaults above as fallbacks.
    serverConnectionTimeout = props.getIntProperty("application.handler.http.server.connection.timeout", defaultServerConnectionTimeout);
    deviceConnectionTimeout = props.getIntProperty("application.handler.http.device.connection.timeout", defaultDeviceConnectionTimeout);
    serverSuspendedTimeout = props.getIntProperty("application.handler.http.server.suspended.connection.timeout", defaultServerSuspendedTimeout);
    deviceSuspendedTimeout = props.getIntProperty("application.handler.http.device.suspended.connection.timeout", defaultDeviceSuspendedTimeout);
    serverMultiGetTimeout = props.getIntProperty("application.handler.http.server.multiget.connection.timeout", defaultServerMultiGetTimeout);
    deviceMultiGetTimeout = props.getIntProperty("application.handler.http.device.multiget.connection.timeout", defaultDeviceMultiGetTimeout);

    // Sets HTTP logging once at class load. It stays off unless the property is true.
    HttpLog.setLogging(props.getBooleanProperty("application.handler.http.logging", false));
  }

  public HttpNioChannel()
  {
    // The context is created here so that accept can configure it. handshakeTimeout is read per
    // instance with a default of 500, and zero or a negative value turns off the handshake expiry
    // in isExpired.
    state = ConnectionState.NEW;
    httpHandler = new HttpRequestContext();
    handshakeTimeout = RimPublicProperties.getInstance().getLongProperty("IPPP.connection.HandshakeResponseTimeout", 500l);
    this.connectionId="?";
  }

  /**
   * for debugging: logs when state changes.
   */
  public void setState(ConnectionState newState)
  {
    // The message is built only at LEVEL_ALL. The transition itself is not checked, so any state
    // may follow any other.
    if(LogHelper.isLoggingEnabled(LogService.LEVEL_ALL))
    {
      HttpLog.log(LogService.LEVEL_ALL, "HTTPNIO state " + state + " --> " + newState + ", CONNECTIONID=" + this.connectionId);
    }
    this.state = newState;
  }

  public ConnectionState getState()
  {
    return state;
  }

  protected String getDeviceIdentificationString2()
  {
    // Returns null before accept and after stop. updateFlowControl passes the result to
    // getBufferSize.
    if(deviceConnection == null) return null;

    return deviceConnection.getDeviceIdentificationString();
  }


  @Override
  public void accept(Connection2 device, PacketProtocol server, AbstractConnection parentChannel)
  throws IOException
  {
    final RimPublicProperties props = RimPublicProperties.getInstance();
    // timeoutMillis is inherited. The same property is also passed to httpHandler.setTimeStamp
    // below.
    this.timeoutMillis = props.getLongProperty(
            "application.handler.http.AuthenticationTimeout",
            3600000L);

    // The casts require a TcpChannelAdapter server and a ConnectionChannel device. Any other type
    // raises ClassCastException before any state changes.
    serverConnection = (TcpChannelAdapter) server;
    this.parentChannel = parentChannel;
    deviceConnection = (ConnectionChannel) device;

    // Must follow the assignment of parentChannel, because isChild, used from here on, reads
    // childIndex.
    childIndex = this.parentChannel.getChildIndex(); //childIndex >= 0 means, we are a child

    storage = DeviceStorage.getDeviceStorageFor(deviceConnection.getDeviceIdentificationString());

    // Example: a window size of 5 on a parent gives true, while the same size on a child, or a
    // size of 0, gives false.
    flowControlEnabled = props.getIntProperty("IPPP.queue.flowcontrol.window.size", 5) > 0 &&
            !isChild(); //we're fc'd if we have flow on, and are not a multiget

    //config from props
    httpHandler.setAlternateMode(props.getBooleanProperty("application.handler.https.allowUntrustedServer", false));
    
    // A MultiGET child uses the MultiGET timeouts on the request context, the device side and the
    // server side alike. A parent uses the normal connection timeouts.
    if(isChild())
    {
      httpHandler.setTimeOut(serverMultiGetTimeout);  //this is how long to wait for the server if we're some multiget child
      deviceConnection.setTimeOut(deviceMultiGetTimeout); //how long to wait for the device to WRITE, for a child thread
      serverConnection.setTimeOut(serverMultiGetTimeout);
    }
    else
    {
      httpHandler.setTimeOut(serverConnectionTimeout);  //this is how long to wait for the server
      deviceConnection.setTimeOut(deviceConnectionTimeout); //how long to wait for the device to WRITE, for a parent thread
      serverConnection.setTimeOut(serverConnectionTimeout);
    }

    //for auth, figure out if flags are set
    httpHandler.setOptionEnabled(props.getBooleanProperty("application.handler.http.CookieSupport", false));
    httpHandler.setModeEnabled(props.getBooleanProperty("application.handler.http.AuthenticationSupport", false));
    httpHandler.setTimeStamp(props.getLongProperty("application.handler.http.AuthenticationTimeout", 3600000l));

    // Replaces the "?" placeholder with the device port, so later log lines can be matched to this
    // connection.
    connectionId = String.valueOf(deviceConnection.getPort());

    //construct filter chain
    dataChannel = new DataTransfer();
    //add flow control
    WindowFactory bbf = new WindowFactory(this);
    // The buffer policy must be set before initDataChannel registers its listener and before any
    // data is written through dataChannel.
    dataChannel.setBufferPolicy(bbf);

    filterChain = new  FilterChain2(this, null);

    // With compression on, a parent begins its chain with multiGetCodecFilter followed by
    // ipppDecoderFilter. In every other case ipppDecoderFilter comes first. The stages added below
    // are appended in the same order either way.
    if(httpHandler.isCompressionEnabled() && !isChild())
    {
      //in this case, the "main" thread tries to reassemble all the various multi-GET'ed responses
      filterChain.addFirst("multiGetCodecFilter", new MultiGetHandler(this));
      filterChain.addLast("ipppDecoderFilter", new RequestResponseHandler(this));
    }
    else
    {
      //in this case, we aren't multi-get so "main" just sends single response
      filterChain.addFirst("ipppDecoderFilter", new RequestResponseHandler(this));
    }
    
    // Resulting tail order: response post-transcode, request pre-transcode, transcoding, request
    // post-transcode, response pre-transcode, firefly codec. fireflyCodec is kept in a field
    // because stop, suspendReads and resumeReads call it directly.
    filterChain.addLast("responseTasksFilter(PostTranscode)", new FilteredResponseHandler(postTranscodeResponseTasks, this));
    filterChain.addLast("requestTasksFilter(PreTranscode)", new FilterChainHandler(preTranscodeRequestTasks, this));
    filterChain.addLast("transcodingCodecFilter", new ProxyHeaderHandler(this));
    filterChain.addLast("requestTasksFilter(PostTranscode)", new FilterChainHandler(postTranscodeRequestTasks, this));
    filterChain.addLast("responseTasksFilter(PreTranscode)", new FilteredResponseHandler(preTranscodeResponseTasks, this));
    fireflyCodec = new HttpProxyHandler(this);
    filterChain.addLast("fireflyCodecFilter", fireflyCodec);

    // Needs the dataChannel created above.
    initDataChannel();

    continueDelay = pendingMsgTimeout;

    // Sets the watermarks before any data flows, because acknowledge compares against them.
    updateFlowControl();
    //set up our "sink" that listens in for stalled/timedout messages.
    deviceHandler = new ConnectionTimeoutPolicy(this);
    deviceHandlerConfig = (Source2) TransferFactory.newSourceBuilder(deviceHandler)
      .withPolicy(PolicyFactory.STREAM_FACTORY).build();
    deviceConnection.attach(deviceHandler, deviceHandlerConfig);

    setState(ConnectionState.INITTED);

    // Runs last, after the state is INITTED and every handler and sink exists.
    super.accept(device, server, parentChannel);
  }

  public void updateFlowControl()
  {
    // Recomputes only when the buffer size changes. A repeated call with the same size leaves the
    // four watermarks untouched.
    int newIndex = AbstractConnectionThread.getBufferSize(getDeviceIdentificationString2(), false);
    if(newIndex == deviceThreadIndex)
    {
      return;
    }

    deviceThreadIndex = newIndex;

    String firstSized = IPLayerRegistry.getProperties().getProperty("IPPP.queue.flowcontrol.window.size", IPLayerRegistry.DISCONNECT_POOL_SIZE_TEXT);
    String maxSize = IPLayerRegistry.getProperties().getProperty("IPPP.queue.flowcontrol.window.max", null);
    // parseInt throws NumberFormatException for a non-numeric property value. That exception
    // leaves deviceThreadIndex already updated while the watermarks keep their old values.
    int lowBase = Integer.parseInt(firstSized);
    // Floors the base window at 5. A configured 3 becomes 5.
    if(lowBase < 5) lowBase = 5;

    if(maxSize == null)
    {
      maxSize = String.valueOf(2*lowBase);
    }

    int highBase = Integer.parseInt(maxSize);
    // Example: with lowBase 5, a missing max or a max of 4 both give highBase 10, while a max of
    // 12 stays 12.
    if(highBase <= lowBase)
    {
      highBase = 2*lowBase;
    }

    // Example: lowBase 5, highBase 10 and a buffer size of 3 give low marks of 15 and high marks
    // of 30. A buffer size of 0 makes all four marks 0.
    lowReadWaterMark = lowBase * deviceThreadIndex;
    highReadWaterMark = highBase * deviceThreadIndex;

    lowWriteWaterMark = lowBase * deviceThreadIndex;
    highWriteWaterMark = highBase * deviceThreadIndex;
  }

  /**
   * registers the write window listener on the data channel.
   */
  private void initDataChannel()
  {
    dataChannel.addListener( new WriteWindowListener(this));
  }

  /**
   * asks the device to suspend sending on this connection.
   */
  final void suspendDevice()
  {
    AbstractConnection ac = getChannel();
    // Sends a packet only on the change from resumed to suspended, so repeated calls emit one
    // packet. The call does nothing once the parent has been cleared by stop.
    if(!this.suspendedToDevice && ac != null)
    {
      ac.resetStatus();

      this.suspendedToDevice = true;
      if(LogHelper.isLoggingEnabled(LogService.LEVEL_ALL))
      {
        SharedLogger.log(LogService.LEVEL_ALL, "HTTPNIO - asking device to SUSPEND");
      }

      // The packet carries the device id, the connection port and the parent's current sequence
      // number. It is queued with priority on the registry receive queue rather than written
      // directly.
      FlowControlPacket flow_ctrl = new FlowControlPacket();
      flow_ctrl.setFlowState((byte) 0); //suspend
      flow_ctrl.setID(StampGenerator.getStamp());
      flow_ctrl.setDeviceIdentificationString(getDeviceConnection().getDeviceIdentificationString());
      flow_ctrl.setConnectionId(getDeviceConnection().getPort());
      flow_ctrl.setSequenceNumber(getChannel().getSequenceNumber());
      flow_ctrl.setPriority(true);

      // The lower layer id is set only when the parent is a DeviceConnection.
      if(getChannel() instanceof DeviceConnection)
      {
        flow_ctrl.setLowerLayerId(((DeviceConnection)getChannel()).getLowerLayerId());
      }

      IPLayerRegistry.getReceiveQueue().add(flow_ctrl);
    }
  }

  /**
   * asks the device to resume sending on this connection.
   */
  final void resumeDevice()
  {
    AbstractConnection ac = getChannel();
    // Mirrors suspendDevice. A packet is sent only on the change from suspended to resumed, and
    // only while a parent is present.
    if(ac != null && this.suspendedToDevice)
    {
      ac.resetStatus();
      this.suspendedToDevice = false;
      if(LogHelper.isLoggingEnabled(LogService.LEVEL_ALL))
      {
        SharedLogger.log(LogService.LEVEL_ALL, "HTTPNIO - asking device to RESUME, CONNECTIONID=" + connectionId);
      }

      FlowControlPacket flow_ctrl = new FlowControlPacket();
      // The packet is built the same way as in suspendDevice, apart from this flow state.
      flow_ctrl.setFlowState((byte) 1); //resume
      flow_ctrl.setID(StampGenerator.getStamp());
      flow_ctrl.setDeviceIdentificationString(getDeviceConnection().getDeviceIdentificationString());
      flow_ctrl.setConnectionId(getDeviceConnection().getPort());
      flow_ctrl.setSequenceNumber(getChannel().getSequenceNumber());
      flow_ctrl.setPriority(true);

      if(ac instanceof DeviceConnection)
      {
        flow_ctrl.setLowerLayerId(((DeviceConnection)getChannel()).getLowerLayerId());
      }

      IPLayerRegistry.getReceiveQueue().add(flow_ctrl);
    }
  }

  /**
   * reports whether the device was asked to suspend.
   */
  @Override
  public boolean isClosed()
  {
    return suspendedToDevice;
  }

  /**
   * reports whether reading is suspended.
   */
  @Override
  public boolean isWritable()
  {
    return this.readSuspended;
  }

  private void initReadChannel()
  {
    readChannel.addListener( new ReadWindowListener(this));
  }

  @Override
  public void acknowledge(IPLayerPacket packet)
  {
    // Children and connections with flow control off ignore acknowledgements, so their byte count
    // is never reduced.
    if(!flowControlEnabled)
    {
      return;
    }

    int bytesSent = 0;
    boolean needToResumeRead = false;
    synchronized(this)
    {
      // The packet's listener argument must be an Integer byte count, or the cast fails. The
      // subtraction happens under this object's lock, as does the addition in touch.
      bytesSent = ((Integer)packet.getIPLayerPacketListenerArg()).intValue();
      unackedBytesSentToDevice -= bytesSent;

      //are we resuming a channel?
      if(unackedBytesSentToDevice <= lowReadWaterMark)
      {
        if(LogHelper.isLoggingEnabled(LogService.LEVEL_ALL))
        {
          LogHelper.log(LogService.LEVEL_ALL, "HTTPNIO - numUnackedBytesSentToDevice("
            + unackedBytesSentToDevice
            + ") < lowReadWaterMark (" + lowReadWaterMark + "), CONNECTIONID=" + connectionId);
        }
        if(readChannel != null && this.readSuspended)
        {
          AbstractConnection ac = getChannel();
          if(ac != null)
          {
            ac.resetStatus();
          }
          this.readSuspended = false;
          needToResumeRead = true;
        }
      }
    } //end sync block
    // resumeRead is called after the synchronized block ends, so this object's monitor is not held
    // while the read channel runs.
    if(needToResumeRead)
    {
      readChannel.resumeRead();
    }
  }


  /** Schedules a stop of this connection on the job pool when a close
   * packet arrives.
   */
  @Override
  public void packetDropped(IPLayerPacket closePacket)
  {
    // If the default pool refuses the task, the failure is only logged and the connection is not
    // stopped along this path.
    StopConnectionLoggingTask task = new StopConnectionLoggingTask(this);
    if(!JobPool.getDefault().tryExecute(task))
    {
      LogHelper.log(LogService.LEVEL_ERROR,"Could not spawn stopJob");
    }
  }

  @Override
  public void start()
  throws IOException
  {
    HttpLog.log(
        HttpLogLabels.channelStartingKey + ":" +
        deviceConnection.getDeviceIdentificationString());
    // Captures the server address and port for notifyMdsPoolAvailable and builds the info string,
    // before the state changes.
    hostAddress = serverConnection.getHostAddress();
    port = serverConnection.getPortNumber();
    info = hostAddress + ":" + port + ":" + deviceConnection.getDeviceIdentificationString() + ";" ;

    HttpLog.log(
        HttpLogLabels.channelStartedKey + deviceConnection.getDeviceIdentificationString() );
    setState(ConnectionState.REQUEST_CONTROL);
    startTime = System.currentTimeMillis();
     // Holding the adapter's monitor keeps setChannel and connect together for any other code that
     // locks the adapter. The channel is registered before connect runs.
     synchronized(serverConnection) {
        serverConnection.setChannel(this);
        serverConnection.connect();
     }

    // The superclass start runs only after the server connect has been issued.
    super.start();
  }

  /**
   * stops this connection asynchronously on the job pool.
   */

  public void scheduleStop()
  {
    // Stops asynchronously. When the default pool refuses the task, stop is not called and only an
    // error is logged.
    StopConnectionTask task = new StopConnectionTask(this);
    if(!JobPool.getDefault().tryExecute(task))
    {
      LogHelper.log(LogService.LEVEL_ERROR,"Could not spawn stopJob");
    }
  }


  /**
   * Cancels pending transfers, releases the connections and closes
   * the device connection.
   */
  @Override
  public void stop()
  throws IOException
  {
    if(LogHelper.isLoggingEnabled(LogService.LEVEL_ALL))
    {
      LogHelper.log(LogService.LEVEL_ALL, "End of HTTP processing");
    }

    Connection2 conn = null;

    try
    {
      try
      {
        // A COMPLETE exchange skips the cancels. Any other state cancels the upstream read, the
        // data transfer and the codec's pending request.
        if(state != ConnectionState.COMPLETE)
        {
          if(readChannel != null)
          {
            readChannel.cancel();
          }
          if(dataChannel != null)
          {
            dataChannel.cancel();
          }
          if(fireflyCodec != null)
            fireflyCodec.cancelRequest();
        }
      }
      finally
      {
        // Because this runs in a finally block, the fields are cleared even if a cancel throws.
        synchronized(this)
        {
          if(deviceConnection != null)
          {
            // The device connection is captured and cleared under the lock, so a second stop finds
            // null and skips close. super.stop still runs on every call.
            conn = deviceConnection;
          }

          deviceConnection = null;
          parentChannel = null;

          //nullify everything, to help GC.
          readChannel = null;
          dataChannel = null;
          fireflyCodec = null;
        }
      }
    }
    finally
    {
      if(conn != null)
      {

        try
        {
          conn.close();
          // stopped becomes true only after close succeeds. An IOException from close is logged at
          // LEVEL_ALL only and does not propagate.
          stopped = true;
        }
        catch (IOException ex)
        {
          if(LogHelper.isLoggingEnabled(LogService.LEVEL_ALL))
          {
            LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ALL, ex);
          }
        }   
      }

      if(LogHelper.isLoggingEnabled(LogService.LEVEL_ALL))
      {
        LogHelper.log(LogService.LEVEL_ALL, "HTTP processing stopped");
      }
      // Runs even when the cancels or close threw.
      super.stop();
    }
  }

  public DeviceStorage getDeviceStorage()
  {
    return storage;
  }

  public PacketProtocol getServerConnection()
  {
    return serverConnection;
  }

  public Connection2 getDeviceConnection()
  {
    return deviceConnection;
  }


  public AbstractConnection getChannel()
  {
    return parentChannel;
  }

  @Override
  public long getTimeout()
  {
    // Returns the class-wide pending message timeout, not a per-connection value.
    return pendingMsgTimeout;
  }

  public void setContinueDelay(long continueDelay)
  {
    // Example: 8000 enables the 100 Continue with an 8000 delay, while 0 or a negative value
    // disables it.
    this.continueDelay = continueDelay;
    this.sendContinue = this.continueDelay > 0;
  }

  public void setSendContinue(boolean sendContinue)
  {
    this.sendContinue = sendContinue;
  }

  @Override
  public boolean isExpired(long timeTransmitted)
  {
    //never expired when the request context disables it
    if(httpHandler.isMarkerSet()) return false;

    //this stuff happens once on accept
    if(handshakePending && handshakeTimeout > 0)
    {
      long currentTime = Calendar.getInstance().getTimeInMillis();
      if(currentTime - timeTransmitted > handshakeTimeout)
      {
        handshakePending = false;
        return true;
      }
    }

    return false;
  }

  @Override
  public void touch(long timeTransmitted)
  {
    // Both times are epoch milliseconds. Nothing is sent until the elapsed time is strictly
    // greater than continueDelay.
    if(sendContinue)
    {
      long currentTime = Calendar.getInstance().getTimeInMillis();
      if (currentTime - timeTransmitted > continueDelay)
      {
        // send a 100 Continue to device for the pending response as no response
        // was received from mds for the request
        HttpResponse continueResponse = this.getResponse();
        continueResponse.resetState();
        continueResponse.setVersion("HTTP/1.1");
        continueResponse.setStatus(100);
  
        ByteArrayOutputStream continueRaw= new ByteArrayOutputStream();
        DataOutputStream continueOut = new DataOutputStream(continueRaw);
        try
        {
          LogHelper.log("Send: HTTP/1.1 100 Continue: to device for host: " + serverConnection.getHostAddress() + ":" + serverConnection.getPortNumber());
          // If serialization throws an IOException, the exception is swallowed and nothing is
          // written, but sendContinue is still cleared afterwards, so the 100 Continue is never
          // retried.
          continueResponse.sendTransmission(continueOut);
  
          byte[] data = continueRaw.toByteArray();
  
          if(deviceConnection != null)
          {
            try
            {
              deviceConnection.write(data);
              // deviceConnection is checked again because stop can clear it between the write and
              // the flush. Write errors are logged and do not stop the connection.
              if(deviceConnection != null)
              {
                deviceConnection.flush();
              }
            }
            catch(Exception ex)
            {
              LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR,ex);
            }
          }
  
          synchronized(this) {
            // The continue bytes count against flow control just as the data written in
            // handleWrite does.
            unackedBytesSentToDevice += data.length;
          }
  
        } catch(IOException ex)
        {}
        // send once
        this.sendContinue = false;
      }
    }
  }

  public void setProxy(AuthenticatedProxy proxy)
  {
    this.proxy = proxy;
  }

  public AuthenticatedProxy getProxy()
  {
    return this.proxy;
  }

  public boolean isHttpProxy()
  {
    // Returns false when there is no proxy or when the proxy is of any type other than HTTP.
    return proxy != null && proxy.type() == Proxy.Type.HTTP;
  }

  public String getProxyHostname()
  {
    return proxy == null ? null : proxy.getHostname();
  }

  public void notifyMdsPoolAvailable(int poolSize)
  {
    //no need to send notifications if MDS is not there.
    if (!MDSMode.isBES())
    {
      // Returns immediately outside BES mode. In BES mode, request must already have been set
      // through setRequest.
      return;
    }
    HttpHeader header = request.getHeader("User-Agent");
    //if the User Agent is MDSRutime, then this is the request coming from MDS. If different,
    //then this is a response and we need to use key to do the comparison
    if(header!=null && "MDSRuntime".equals(header.getValueAsString()))
    {
      try
      {
        // The originating request records its host:port as the shared key under the lock and
        // reports availability with status 0.
        poolLock.lock();
        poolKey = hostAddress + ':' + port;
      }
      finally
      {
        poolLock.unlock();
      }
      HealthMonitor.getInstance().connect("MDSIS_POOL_AVAILABLE", 0, poolSize);
      return;
    }
    int statusCode = 0;
    String key = hostAddress + ':' +port;
    boolean sendMessage = true;
    try
    {
      poolLock.lock();
      //Let MDS know that pool is available only if this thread is the one that started all.
      sendMessage = key.equalsIgnoreCase(poolKey);
    }
    finally
    {
      poolLock.unlock();
    }
    // Other connections report only when their host:port matches the recorded key, ignoring case.
    // While no key has been recorded, equalsIgnoreCase(null) is false and nothing is sent. The
    // reported status is 0 here as well.
    if (sendMessage)
    {
      HealthMonitor.getInstance().connect("MDSIS_POOL_AVAILABLE", statusCode, poolSize);
    }
  }

  @Override
  public HttpRequest getRequest()
  {
    // Returns a new empty request on every call, not the stored one. getRequest3 returns the
    // stored request.
    return new HttpRequest();
  }

  @Override
  public HttpResponse getResponse()
  {
    final HttpResponse response = new HttpResponse();
    // The excluded fields are copied only when a request has been set. The device output stream is
    // always left null.
    if (request != null)
    {
      response.setExcludeFields(request.getExcludeFields());
    }
    response.setDeviceOutputStream(null);
    return response;
  }

  public HttpRequest getRequest3()
  {
    return this.request;
  }

  /**
   * Set the current request for the connection.
   * 
   * @param request the current request sent by the device
   */
  public void setRequest(HttpRequest request)
  {
    // request must not be null. It is marked secure whenever the request context is enabled.
    this.request = request;
    this.request.setSecure(getHttpHandler().isEnabled());
  }

  /**
   * we are always readable.
   * @see Channel#isReadable()
   */
  @Override
  public boolean isReadable()
  {
    return true;
  }

  @Override
  public void disconnect() throws IOException
  {
    // Disconnecting is the same as a full stop.
    stop();
  }

  /**
   * passes data written to this channel into the filter chain.
   */
  @Override
  public void write(Object o)
  {
    // Relies on the dataChannel and filterChain from accept. After stop, dataChannel is null and
    // is passed along as null.
    filterChain.fireReceive(o, dataChannel);
  }

  /**
   * sends data coming out of the filter chain to the device.
   */
  @Override
  public void handleWrite(Object o, DataTransfer upstreamSource)
  {
    byte [] data = (byte []) o;

    try
    {
      // Null data is turned into an IOException so that it reaches the catch below, which logs it
      // and stops the connection. A payload that is not a byte array throws ClassCastException,
      // which is not caught here.
      if(data == null)
      {
        throw new IOException("unexpected NULL data to HTTPNIO receiveFromDownstream()");
      }

      //assume unacked bytes ALREADY sent
      unackedBytesSentToDevice += data.length;

      //we need to update bytes received
      httpHandler.addBytesReadReceived(data.length);

      // Empty arrays are counted, adding 0, but not written. Write or flush failures are logged
      // and the method goes on.
      if(deviceConnection != null && data.length > 0)
      {
        try
        {
          deviceConnection.write(data);
          if(deviceConnection != null)
          {
            deviceConnection.flush();
          }
        }
        catch(Exception ex)
        {
          LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR,ex);
        }
      }

      //resume reading from the upstream source, or stop when there is none
      if(upstreamSource != null )
      {
        // A non-null upstream source becomes readChannel, gains a ReadWindowListener and resumes
        // reading. A null source means no more data will come, so the connection stops.
        this.readChannel = upstreamSource;
        initReadChannel();
        this.readChannel.resumeRead();
      }

      else
      {
        try
        {
          stop();
        } catch(IOException e)
        {
          LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
        }
      }
    } catch(IOException ex)
    {

      LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, ex);

      try
      {
        stop();
      } catch(Throwable th)
      {
        LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, th);
      }
    }
  }

  /**
   * Reports a failure in the filter chain to the device and stops this connection.
   *
   * @param data the original data object passed on {@link #write(Object)}
   * @param readChannel the upstream source, cancelled if present
   * @param th the failure
   */
  @Override
  public void handleReceiveException(Object data, DataTransfer readChannel, Throwable th)
  {
    try
    {
      //close down the upstream source so resources are freed
      if(readChannel != null)
      {
        // Cancelling the upstream source ends its transfer before the device is told about the
        // error.
        readChannel.cancel();
        readChannel = null;
      }
  
      // An IOException is passed to the device unchanged. Any other Throwable is wrapped in a new
      // IOException first.
      if(th instanceof IOException)
      {
        {
          deviceConnection.handleError( (IOException) th);
        }
      }
      else
      {
        String exceptionMessage = th.getMessage();
        if(exceptionMessage == null)
        {
          // Example: a Throwable with no message, such as a bare NullPointerException, is reported
          // using its toString text, which is its class name.
          exceptionMessage = th.toString();
        }
  
        try
        {
          IOException ioex = new IOException(exceptionMessage);
          deviceConnection.handleError(ioex);
        }
        catch(Throwable ex)
        {
          LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, ex);
        }
      }
    }
    finally
    {
      try
      {
        // Stops in every case, even if reporting to the device threw.
        stop();
      } catch(IOException throwForOldtimers)
      {
        LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, throwForOldtimers);
      }
    }
  }

  /**
   * we always say "no".
   */
  @Override
  public boolean isConnected()
  {
    // Always false, whatever the state of either connection.
    return false;
  }


  /**
   * not implemented! not applicable, we're a stream
   */
  @Override
  public void setCallback(ChannelCallback callback)
  {
    // Always throws an unchecked exception, so callers must not set a callback on this channel.
    throw new RuntimeException("Not applicable for this type of Channel.");
  }

  /**
   * called when the device wants this connection to suspend.
   * So, suspend via readsuspend.
   */
  @Override
  public void suspendReads(boolean haltAllIO)
  {
    if(LogHelper.isLoggingEnabled(LogService.LEVEL_ALL))
    {
      LogHelper.log(LogService.LEVEL_ALL, "device wants suspend of HTTPNIO's data");
    }

    // Acts only with flow control on and after handleWrite has supplied a readChannel. While
    // suspended, the server read and the device both use the suspended timeouts.
    if(flowControlEnabled && readChannel != null)
    {
      this.fireflyCodec.setReadTimeout(serverSuspendedTimeout);
      getDeviceConnection().setTimeOut(deviceSuspendedTimeout);
      readChannel.suspendRead();
    }
  }

  /**
   * called when the device wants this connection to resume.
   */
  @Override
  public void resumeReads(boolean hold)
  {
    if(LogHelper.isLoggingEnabled(LogService.LEVEL_ALL))
    {
      LogHelper.log(LogService.LEVEL_ALL, "device wants resume of HTTPNIO's data");
    }

    if(flowControlEnabled && readChannel != null)
    {
      // Restores the normal timeouts that accept set for a parent connection before reading
      // resumes.
      this.fireflyCodec.setReadTimeout(serverConnectionTimeout);
      getDeviceConnection().setTimeOut(deviceConnectionTimeout);
      this.readChannel.resumeRead();
    }
  }

  /**
   * not implemented! Not applicable for this filter
   */
  @Override
  public void flushPending()
  {
    //none
  }

  /**
   * not implemented! Not applicable for this filter
   */
  @Override
  public IoSession getSession()
  {
    throw new RuntimeException("Not applicable for this type of Channel.");
  }

  /**
   * not implemented! Not applicable for this filter
   */
  @Override
  public void setConnector(IoConnector connector)
  {
    throw new RuntimeException("Not applicable for this type of Channel.");
  }


  /**
   * returns the per-connection HTTP request state.
   */
  public HttpRequestContext getHttpHandler()
  {
    return this.httpHandler;
  }

  /**
   * reading resumes when unacknowledged bytes to the device fall to this
   */
  public int getLowReadWaterMark()
  {
    return lowReadWaterMark;
  }

  public int getHighReadWaterMark()
  {
    return highReadWaterMark;
  }

  public int getLowWriteWaterMark()
  {
    return lowWriteWaterMark;
  }

  public int getHighWriteWaterMark()
  {
    return highWriteWaterMark;
  }

  /**
   * ignored.
   */
  @Override
  public void setTimeOut(long timeout)
  {
    
  }

  public String getAuthNonce()
  {
    return this.authHost;
  }

  public void setAuthNonce(String authHost)
  {
    // Reads and writes the inherited authHost field.
    this.authHost = authHost;
  }

  public void setAuthOpaque(String opaque)
  {
    // Stores the value in the inherited proxyHostname field.
    this.proxyHostname = opaque;
  }

  public GSSContext getNegotiationContext()
  {
    return this.clientContext;
  }

  public void setNegotiationContext(GSSContext ctx)
  {
    this.clientContext = ctx;
  }

  public GSSContext getProxyContext()
  {
    return this.proxyContext;
  }

  public void setProxyContext(GSSContext ctx)
  {
    this.proxyContext = ctx;
  }

  public GSSContext getServerContext()
  {
    return this.serverContext;
  }

  public void setServerContext(GSSContext ctx)
  {
    this.serverContext = ctx;
  }

  public String getAuthRealm()
  {
    // Returns the inherited defaultKerberosRealm. getAuthScheme below returns defaultNtlmDomain.
    return this.defaultKerberosRealm;
  }

  public String getAuthScheme()
  {
    return this.defaultNtlmDomain;
  }

  public String getProxyUsername()
  {
     return proxy == null ? null : proxy.getUsername();
  }

  public String getProxyPassword()
  {
    return proxy == null ? null : proxy.getPassword();
  }

  public void setLastResponse(HttpResponse resp)
  {
    this.response = resp;
  }

  public HttpResponse getLastResponse()
  {
    return this.response;
  }

  public boolean isAuthenticated()
  {
    return this.credentialsFromConfig;
  }

  public int getMaxRetries()
  {
    // The getters and setters in this group map onto inherited fields: max retries to retryCount,
    // retry count to errorCount and connect retries to attemptCount.
    return this.retryCount;
  }

  public int getRetryCount()
  {
    return this.errorCount;
  }

  public int getConnectRetries()
  {
    return this.attemptCount;
  }

  public void setMaxRetries(int retryCount)
  {
    this.retryCount = retryCount;
  }

  public void setRetryCount(int errorCount)
  {
    this.errorCount = errorCount;
  }

  public void setConnectRetries(int attemptCount)
  {
    this.attemptCount = attemptCount;
  }

  @Override
  public ThreadMode getThreadPolicy()
  {
    // Reports an event-driven thread policy, as opposed to a dedicated thread per connection.
    return ThreadMode.EVENT_DRIVEN;
  }

  public static boolean handleNotModified(HttpResponse response_p, HttpRequest request_p)
  {
    boolean status = false;
    // Only a 200 response is examined. Any other status returns false and leaves the response
    // untouched.
    if(response_p.getStatusAsInt() == 200)
    {
      String req_etag = null;

      try{
        // An empty or null body yields no ETag, and so does a missing SHA-1, so the method returns
        // false.
        MessageDigest shaALG = MessageDigest.getInstance("SHA-1");
        byte [] responseBody = response_p.getContent();
        if(shaALG != null && responseBody != null && responseBody.length > 0)
        {
         byte [] thumbPrint = shaALG.digest(responseBody);
         req_etag = HexFormatter.format(thumbPrint).toString();

         StringBuilder etag_builder = new StringBuilder();
         etag_builder.append('"');
         int len = thumbPrint.length;
         for(int i = 0; i<len; ++i)
          {
            // Each byte becomes two uppercase hex digits. Example: 0x0A gives "a", uppercased to
            // "A", then padded to "0A". A 20-byte digest therefore gives 40 digits, or 42
            // characters with the quotes.
            String s = Integer.toHexString(((int) thumbPrint[i] & 0xff)).toUpperCase();
            switch(s.length())
            {
              case 1:
                etag_builder.append('0');
                etag_builder.append(s);
                break;
              case 2:
                etag_builder.append(s);
            }
          }

          etag_builder.append('"');
          req_etag = etag_builder.toString();
        }
      }
      catch(NoSuchAlgorithmException e)
      {
        //no etag without SHA-1
      }

      if(req_etag != null)
      {
        final HttpHeader etagHeader = request_p.getHeader("x-rim-if-None-Match");
        // When the request's x-rim-if-None-Match header equals the quoted digest exactly, the
        // response becomes a 304 with no body and no Content-Type or Content-Length.
        if (etagHeader != null && req_etag.equals(etagHeader.getValue()) )
        {
          status = true;
          response_p.setStatus(304);
          response_p.setContent(null);
          if(response_p.hasHeader("Content-Type"))
            response_p.removeHeader("Content-Type");
          if(response_p.hasHeader("Content-Length"))
            response_p.removeHeader("Content-Length");
        }
        // The computed ETag is added to every 200 response with a non-empty body, whether or not
        // it was turned into a 304.
        response_p.putHeader(new HttpHeader("x-rim-etag",req_etag));
      }
    }
    return status;
  }

  public long getStartTime(){
    return startTime;
  }

  public String getConnectionDescription()
  {
    // Returns "-:-" before accept and after stop, when no parent is set.
    return parentChannel == null ? "-:-" : parentChannel.getLowerLayerName();
  }


  public boolean isChild()
  {
    // False before accept, because childIndex starts at -1.
    return childIndex >= 0;
  }

  public int getChildIndex()
  {
    return childIndex;
  }

  public void setThreadDescription(HttpRequest request)
  {
    final Thread t = Thread.currentThread();
    if(t instanceof JobThread)
    {
      if(request != null)
      {
        final JobThread jobt = (JobThread)t;
        final StringBuilder sb = new StringBuilder();
        sb.append(request.getMethod());
        sb.append(' ');
        sb.append(this.getHttpHandler().isEnabled() ? "https://" : "http://");
        sb.append(request.getRemoteHost());
        sb.append(request.getRequestURI());
        jobt.setJobName(sb.toString());
      }
    }
  }

  /**
   * not implemented! not applicable
   */
  @Override
  public void dispose()
  {

  }

  public Boolean getStopped()
  {
    // Returns true only after stop has closed the device connection successfully.
    return stopped;
  }

}
