package net.rim.protocol.iplayer;

import java.util.Vector;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.protocol.ProtocolLayer;
import net.rim.protocol.http.content.transcoder.html.ImageFetchSession;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.connection2.errors.IPLayerException;
import net.rim.protocol.iplayer.thread.IPLayerThreadManager;
import net.rim.service.ServiceLevel;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.status.HealthMonitor;
import net.rim.utility.jobpool.LoggingThreadGroup;
import net.rim.utility.jobpool.ThreadGroupUtil;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.xml.EntityCatalog;
import net.rim.shared.service.log.LogService;

/**
 * The IPLayerProtocol class is the IPPP protocol layer. It registers the layer's statistics
 * and starts and stops the layer's main thread.
 **/
public class IPLayerProtocol extends ProtocolLayer {

  /**
   * Every layer thread must be created in this group; stop() reaches the layer's threads only by
   * interrupting all threads in it.
   */
  ThreadGroup threadGroup;
  /**
   * A new instance is built by each initialize(), and start() calls initialize() first, so a stop
   * followed by a start never reuses a thread that has already been started.
   */
  Thread mainThread;

  /**
   * Returns no dynamic statistics.
   *
   * @return <code>null</code>
   */
  @Override
  public Vector getInputNames() {
    // Callers get null here, not an empty vector, so they must check for it.
    return null;
  }

  /**
   * Returns a vector of static statistics to be recorded in statistics log.
   *
   * @return a <code>Vector</code> holding the statistic names of this layer
   */
  @Override
  public Vector getOutputNames() {
    // The only static statistic reported by this layer.
    Vector v = new Vector();
    v.addElement("DatagramStatus");
    return v;
  }

  /**
   * Initialize the IPPP layer.
   *
   * @throws IPLayerException if any failure occurs during IPPP variable initialization
   */
  public void initialize() throws IPLayerException {
    // The returned instance is discarded; the call only makes sure the catalog is obtained during
    // initialization rather than on first use.
    EntityCatalog.getInstance();

    // Register all IPPP static statistics.
    StatisticsLogger.addVariable("PushConnections");
    StatisticsLogger.addVariable("PushConnectionsInstant");
    StatisticsLogger.addVariable("PushRequestsApplication");
    StatisticsLogger.addVariable("PushRequestsTransport");
    StatisticsLogger.addVariable("PushCancelRequests");
    StatisticsLogger.addVariable("PushPinsReturned");
    StatisticsLogger.addVariable("PushPinsConfirmed");
    StatisticsLogger.addVariable("PushPinsRetry");
    StatisticsLogger.addVariable("PushPinsExpired");
    StatisticsLogger.addVariable("PushPinsFailed");
    StatisticsLogger.addVariable("PushPinsPortClosed");
    StatisticsLogger.addVariable("PushPinsCancelled");
    StatisticsLogger.addVariable("DeviceConnections");
    StatisticsLogger.addVariable("DeviceConnectionContentSize");
    StatisticsLogger.addVariable("DeviceConnectionPacketCount");
    StatisticsLogger.addVariable("DeviceConnectionLatency");
    StatisticsLogger.addVariable("DeviceConcurrentHtmlTranscoderInvocations");
    StatisticsLogger.addVariable("PushConnectionContentSize");
    StatisticsLogger.addVariable("PushConnectionPacketCount");
    StatisticsLogger.addVariable("ConnectionsTruncated");
    StatisticsLogger.addVariable("ReceivingQueueSize");
    StatisticsLogger.addVariable("ConnectionTimeout");
    StatisticsLogger.addVariable("HTTP_400_404_500_Errors");
    StatisticsLogger.addVariable("DeviceAuthenticationFailures");
    StatisticsLogger.addVariable("SlipStreamTextCompressionInBytes");
    StatisticsLogger.addVariable("SlipStreamTextCompressionOutBytes");
    StatisticsLogger.addVariable("SlipStreamTextCompressionPassBytes");
    StatisticsLogger.addVariable("SlipStreamImageProgressiveSuccesses");
    StatisticsLogger.addVariable("SlipStreamImageClientfulSuccesses");
    StatisticsLogger.addVariable("SlipStreamImageClientlessSuccesses");
    StatisticsLogger.addVariable("SlipStreamImageFailures");
    StatisticsLogger.addVariable("ImageCacheHits");
    StatisticsLogger.addVariable("ImageCacheMisses");
    StatisticsLogger.addVariable("DeviceRequestContentSize");
    StatisticsLogger.addVariable("DeviceRequestPacketCount");
    StatisticsLogger.addVariable("SRPConnectionFailures");
    StatisticsLogger.addVariable("SRPRefusedPackets");
    StatisticsLogger.addVariable("ENABLED_USERS");

    // Initialize IPLayer Log Vars
    ResourceKeys.logLabel = getLayerId().toString();
    // Built from logLabel, so it must stay after the assignment above.
    ResourceKeys.logPrefix = ResourceKeys.LAYER_KEY + " = " + ResourceKeys.logLabel;

    PaneLogAttribute logAttr = new PaneLogAttribute();
    logAttr.appendPair(ResourceKeys.LAYER_KEY, ResourceKeys.logLabel);
    logAttr.appendPair(ResourceKeys.EVENT_KEY, ResourceKeys.EVENT_INITIALIZED);
    LogHelper.log(LogService.LEVEL_DEBUG, logAttr);

    // Register the Protocol with the Registry.
    IPLayerRegistry.setProtocol(this);

    // Register the properties with the Registry so they may be accessed from within
    // the protocol.
    IPLayerRegistry.setProperties(getProperties());

    // register the logging setting
    try {
      // The key is the layer id followed by ".logging". Boolean.valueOf yields true only for
      // "true" in any letter case, so a missing or misspelled value means false. Any Throwable,
      // for example from absent properties, is swallowed and leaves the previous setting in place.
      IPLayerRegistry.setLoggingEnabled(Boolean.valueOf(getProperties().getProperty(getLayerId() + ".logging", "false")));
    } catch (Throwable t) {
    }

    // register the load test setting
    try {
      // Same rules as the logging flag, under the key ending in ".loadtest".
      IPLayerRegistry.setLoadTestEnabled(Boolean.valueOf(getProperties().getProperty(getLayerId() + ".loadtest", "false")));
    } catch (Throwable t) {
    }

    // create the thread group
    threadGroup = new LoggingThreadGroup("IPLayerMainThreadGroup");

    // create the main protocol thread so that we can start/stop it
    mainThread = new IPLayerThreadManager(threadGroup, "protocolMainThread");
  }

  /**
   * Used to Pause the Protocol (Sleep).
   */
  @Override
  public void pause() {
    // Log that the IPLayer has paused.
    PaneLogAttribute logAttr = new PaneLogAttribute();
    // Pause and resume only log the event; no thread of the layer is suspended or woken here.
    logAttr.appendPair(ResourceKeys.LAYER_KEY, ResourceKeys.logLabel);
    logAttr.appendPair(ResourceKeys.EVENT_KEY, ResourceKeys.EVENT_PAUSED);
    LogHelper.log(LogService.LEVEL_DEBUG, logAttr);
  }

  /**
   * Used to Resume from a Pause.
   */
  @Override
  public void resume() {
    // Log that the IPLayer has resumed.
    PaneLogAttribute logAttr = new PaneLogAttribute();
    logAttr.appendPair(ResourceKeys.LAYER_KEY, ResourceKeys.logLabel);
    logAttr.appendPair(ResourceKeys.EVENT_KEY, ResourceKeys.EVENT_RESUMED);
    LogHelper.log(LogService.LEVEL_DEBUG, logAttr);

  }

  /**
   * Starts the IPPP layer. Initializes the layer and starts its main thread.
   *
   * @exception IPLayerException
   */
  @Override
  public void start() throws IPLayerException {
    // we're not stopping now!
    IPLayerRegistry.setLayerStopping(false);

    // initialize the IPPP layer
    initialize();

    // Log that the IPLayer has started.
    PaneLogAttribute logAttr = new PaneLogAttribute();
    logAttr.appendPair(ResourceKeys.LAYER_KEY, ResourceKeys.logLabel);
    logAttr.appendPair(ResourceKeys.EVENT_KEY, ResourceKeys.EVENT_STARTED);
    LogHelper.log(LogService.LEVEL_DEBUG, logAttr);

    // update the state for this communications layer
    if (MDSMode.isBES()) {
      // Reports initialization as complete (last argument 1) only in BES mode; stop() reports the
      // same key with 0.
      HealthMonitor.getInstance().connect("IPPP_LAYER_INIT_COMPLETE", 0, 1);
    }

    // start the main thread
    logAttr.reset();
    // Started last, after initialize() has filled the registry with this protocol and its
    // properties, so the thread sees them from its first run.
    mainThread.start();
  }

  /**
   * Stops the IPPP layer. Interrupts the layer's threads, stops inline image fetching
   * and shuts down the HTTP fetchers.
   */
  @Override
  public void stop() {
    // stop continuations from occuring
    IPLayerRegistry.setLayerStopping(true);

    // Log that the IPLayer is stopping.
    PaneLogAttribute logAttr = new PaneLogAttribute();
    logAttr.appendPair(ResourceKeys.LAYER_KEY, ResourceKeys.logLabel);
    logAttr.appendPair(ResourceKeys.EVENT_KEY, ResourceKeys.EVENT_STOPPED);
    LogHelper.log(LogService.LEVEL_DEBUG, logAttr);

    // update the state for this communications layer
    if (MDSMode.isBES()) {
      // Clears the flag that start() raised, again only in BES mode.
      HealthMonitor.getInstance().connect("IPPP_LAYER_INIT_COMPLETE", 0, 0);
    }

    //Interrupt the protocol thread so all its children should get interrupted too
    logAttr.reset();
    // Only threads inside threadGroup are interrupted, and each must check its interrupt status to
    // actually end.
    ThreadGroupUtil.interruptAll(threadGroup);

    // Stop all InlineImageFetching
    try {
      // A failure here is logged and does not keep the HTTP fetchers below from being shut down.
      ImageFetchSession.stopJobPool();
    } catch (InterruptedException e) {
      LogHelper.log(LogService.LEVEL_ERROR,
                    "Could not stop InlineImageFetcher's job pool cleanly");
    }

    // Stop HttpFetchers
    IPLayerRegistry.shutdownFetchers();
  }

  /**
   * Returns the ServiceLevel associated with this protocol.
   *
   * @return an <code>int</code>representing a <code>ServiceLevel</code>.
   * @see net.rim.service.ServiceLevel
   */
  @Override
  public int getPriority() {
    // This layer always reports LEVEL5.
    return ServiceLevel.LEVEL5.getValue();
  }
}
