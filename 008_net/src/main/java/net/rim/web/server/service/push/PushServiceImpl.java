/*
 * Runs the push service, which takes push submissions, cancels pushes and finalizes their status.
 * A submit turns the command's prototype info into one info per destination, then resolves each
 * destination to PINs and processing-server names through the device or group mappings. After that
 * it runs the command. A cancel handles the infos that this server (named by the BESName property)
 * processes itself. It forwards the rest as rebuilt HTTP requests to the hosts found in the server
 * mappings. Connection callbacks and cancels end in handleStatus, which finalizes each info once,
 * saves it through the message store and may queue a result notification. init must run before
 * start or any submit, because it creates the store, the cache and both delivery threads that the
 * rest of the class uses.
 */
package net.rim.web.server.service.push;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.push.ConnectionStatusListener;
import net.rim.protocol.iplayer.push.PushSender;
import net.rim.protocol.pap.MDSPAPAddress;
import net.rim.shared.SharedLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.management.ManagementException;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.admin.GroupMappings;
import net.rim.shared.service.admin.MappingRecord;
import net.rim.shared.service.admin.ServerMapping;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.server.service.push.command.PUSHSUBMITCommand;
import net.rim.web.server.service.push.command.PushCancelResult;
import net.rim.web.server.service.push.command.PushResultNotificationCommand;
import net.rim.web.server.service.push.command.PushStateNotificationCommand;
import net.rim.web.server.service.push.command.PushSubmitResult;
import net.rim.web.server.service.push.exception.AuthorizationException;
import net.rim.web.server.service.push.exception.DeliveryMethodNotPossibleException;
import net.rim.web.server.service.push.exception.DuplicatePushIdException;
import net.rim.web.server.service.push.exception.InvalidAddressException;
import net.rim.web.server.service.push.exception.InvalidPushIdException;
import net.rim.web.server.service.push.exception.PushException;
import net.rim.web.server.service.push.exception.PushServiceUnavailableException;

public class PushServiceImpl implements PushService, ConnectionStatusListener
{
  private ServiceBroker serviceBroker;
  private Properties pushProperties;
  /**
   * Set true by start and false by stop; stop only signals the threads when this is true, so a
   * second stop does nothing.
   */
  private boolean running = false;
  private boolean useSSL = false;
  private PushMessageStore messageStore;
  private PushMessageCache messageCache;
  private DelayedDeliveryThread delayedDeliveryThread;
  private SuspendedDeliveryThread suspendedDeliveryThread;
  /**
   * Count of queued connections, raised by incrementQueued and lowered by decrementQueued, with
   * its upper bound read from push.max.QueuedConnections.
   */
  private int queuedCount;
  
  /**
   * Attached to each HTTPS connection opened by redirect.
   */
  private PushHostnameVerifier hostnameVerifier = new PushHostnameVerifier();
  
  /**
   * Becomes true after the first processPendingMessages call and never goes back to false.
   */
  private boolean ready = false;
  
  public boolean isReady()
  {
    return ready;
  }
  
  /**
   * Reads the limit on each call (default 100000). With a limit of 100000 and a count of 99999,
   * the count becomes 100000 and the call returns. The next call leaves the count at 100000, logs
   * it and throws.
   */
  public void incrementQueued() throws PushServiceUnavailableException
  {
    RimPublicProperties props = RimPublicProperties.getInstance();
    
    int maxQueued = props.getIntProperty("push.max.QueuedConnections", 100000);
    
    // The current count is logged on both paths, so a refused request still shows the count that
    // blocked it.
    boolean canQueue = queuedCount < maxQueued;
    if (canQueue)
    {
      queuedCount++;
    }
    SharedLogger.log(4, SharedLogger.getResource("PUSH_QUEUED_COUNT") + queuedCount);
    if (!canQueue)
    {
      throw new PushServiceUnavailableException();
    }
  }
  
  /**
   * Nothing stops the count from going below zero here, so each call should match a successful
   * incrementQueued.
   */
  public void decrementQueued()
  {
    queuedCount--;
    SharedLogger.log(4, SharedLogger.getResource("PUSH_QUEUED_COUNT") + queuedCount);
  }
  
  // Verifies host names for redirects between MDS servers using the platform default
  private class PushHostnameVerifier implements HostnameVerifier
  {
    private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    
    public boolean verify(String hostname, SSLSession session)
    {
      return this.defaultVerifier.verify(hostname, session);
    }
  }
  
  public String getServiceName()
  {
    return "PUSH";
  }
  
  public void setServiceBroker(ServiceBroker serviceBroker)
  {
    this.serviceBroker = serviceBroker;
  }
  
  public ServiceBroker getServiceBroker()
  {
    return this.serviceBroker;
  }
  
  public Properties getProperties()
  {
    return this.pushProperties;
  }
  
  /**
   * Stores the properties and builds the store, the cache and the two delivery threads without
   * starting them; start does that.
   */
  public void init(Properties properties)
    throws ManagementException
  {
    this.pushProperties = properties;
    
    long aclMask = Long.parseLong(this.pushProperties.getProperty("ACL.Mask", "0"));
    
    // Only bit 0x40 of ACL.Mask matters here. For example, "64" sets useSSL and "0" clears it, and
    // a non-numeric value throws NumberFormatException.
    this.useSSL = ((aclMask & 0x40) != 0L);
    
    this.messageStore = new PushMessageStore(this);
    this.messageCache = new PushMessageCache(this);
    
    this.delayedDeliveryThread = new DelayedDeliveryThread(this);
    this.suspendedDeliveryThread = new SuspendedDeliveryThread(this);
  }
  
  /**
   * Replaces the properties and recomputes useSSL. The store, cache and threads made in init are
   * kept.
   */
  public void update(Properties properties)
    throws ManagementException
  {
    this.pushProperties = properties;
    
    long aclMask = Long.parseLong(this.pushProperties.getProperty("ACL.Mask", "0"));
    
    this.useSSL = ((aclMask & 0x40) != 0L);
  }
  
  /**
   * Both delivery threads must already exist, so init has to be called first.
   */
  public void start()
    throws ServiceException
  {
    this.delayedDeliveryThread.start();
    this.suspendedDeliveryThread.start();
    this.running = true;
  }
  
  /**
   * Synchronized, so only one caller processes the stored pending messages. Later calls find ready
   * true and return at once.
   */
  public synchronized void processPendingMessages()
  {
    if (!this.ready)
    {
      try
      {
        this.messageStore.processPendingMessages();
      }
      catch (Exception e)
      {
        SharedLogger.log(1, SharedLogger.getResource("PUSHSERVICE_PENDING_FAILED") + ": " + e.toString());
      }
      // ready is set even when processing the pending messages failed; the failure is only logged.
      this.ready = true;
      SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_READY"));
    }
  }
  
  /**
   * Fire-and-forget form of pushSubmit: any failure is logged and the result is dropped.
   */
  public void processMessage(PUSHSUBMITCommand message)
  {
    try
    {
      pushSubmit(message);
    }
    catch (Exception e)
    {
      SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_FAILED") + ": " + e.toString());
    }
  }
  
  /**
   * Only sets stopping flags on the delivery threads and on PushCommandThread. It does not wait
   * for any of them to finish.
   */
  public void stop()
    throws ServiceException
  {
    if (this.running)
    {
      this.running = false;
      this.delayedDeliveryThread.setStopping(true);
      this.suspendedDeliveryThread.setStopping(true);
      PushCommandThread.setStopping(true);
    }
  }
  
  public boolean started()
  {
    return this.running;
  }
  
  public void finalizeObject()
    throws ManagementException
  {}
  
  /**
   * Does nothing if infos already exist, so a command is expanded only once. The array is sized by
   * getDestCount, which must cover every slot filled below.
   */
  private void initInfos(PUSHSUBMITCommand command)
    throws Throwable
  {
    if (command.getInfos() == null)
    {
      command.setInfos(new PushMessageInfo[command.getDestCount()]);
      if (!command.isMultiDest()) {
        command.getInfos()[0] = command.getPrototypeInfo();
      }
      // For a PAP request with PINs, slot 0 gets the command's PAP address and the PIN loop starts
      // at 1, so destPINs[0] is never used. With 3 PINs and 2 PAP dests, slot 0 gets the PAP
      // address, slots 1-2 get destPINs[1..2] and slots 3-4 get papDests.
      int i = 0;
      String[] destPINs = command.getDestDevices();
      if ((command.getPrototypeInfo().isPapRequest()) && (destPINs.length > 0)) {
        initInfo(command, command.getPapAddress(), i++);
      }
      // Without the PAP case, i starts at 0 and every PIN takes the slot matching its index.
      for (; i < destPINs.length; i++) {
        initInfo(command, destPINs[i], i);
      }
      String[] papDests = command.getPapDests();
      // PAP dests go after the PINs, continuing from the index the PIN loop ended on.
      for (int j = 0; j < papDests.length; j++) {
        initInfo(command, papDests[j], i++);
      }
    }
  }
  
  /**
   * Fills or resets one slot. A null dest leaves the slot null. A single-destination failure is
   * thrown to the caller. A multi-destination failure is reported on that info and does not stop
   * the other slots.
   */
  private void initInfo(PUSHSUBMITCommand command, String dest, int i)
    throws Throwable
  {
    PushMessageInfo[] infos = command.getInfos();
    if (dest != null)
    {
      PushMessageInfo info = infos[i];
      try
      {
        // A new info copies the prototype's push id, initiator, new flag, times, notify URL, PAP
        // flag, receiving server and coverage setting. It does not copy PINs or processing
        // servers, which are resolved per destination below.
        if (info == null)
        {
          PushMessageInfo prototypeInfo = command.getPrototypeInfo();
          info = new PushMessageInfo();
          info.setPushId(prototypeInfo.getPushId());
          info.setPushInitiator(prototypeInfo.getPushInitiator());
          info.setNew(prototypeInfo.isNew());
          info.setReceivedTime(prototypeInfo.getReceivedTime());
          info.setNotifyUrl(prototypeInfo.getNotifyUrl());
          info.setPapRequest(prototypeInfo.isPapRequest());
          info.setReceivingMDS(prototypeInfo.getReceivingMDS());
          info.setUseCoverage(prototypeInfo.getUseCoverage());
          infos[i] = info;
        }
        // State and processed time are reset each time. handleStatus acts only while the processed
        // time is null, so this reset re-opens the info.
        info.setMessageState("pending");
        info.setProcessedTime(null);
        
        info.setDestination(dest);
        if (info.isPapRequest())
        {
          info.setPapAddress(dest);
          info.parsePapAddress();
        }
        if (!info.isDestSyntaxValid()) {
          throw new InvalidAddressException(SharedLogger.getResource("INVALID_PUSH_DESTINATION") + " " + info.getDestination());
        }
        // Authorization is checked only for new pushes. The error message includes the initiator,
        // the remote address and the destination.
        if ((info.isNew()) && (!command.authorizePush(info)))
        {
          StringBuffer buf = new StringBuffer();
          buf.append(SharedLogger.getResource("PUSH_ACTION"));
          buf.append(" [");
          buf.append(info.getPushInitiator());
          buf.append(" @ ");
          buf.append(command.getHttpRequest().getServletRequest().getRemoteAddr());
          buf.append("] ");
          buf.append(SharedLogger.getResource("PUSH_NOT_AUTHORIZED"));
          buf.append(" [");
          buf.append(info.getDestination());
          buf.append(']');
          String errorMsg = buf.toString();
          
          SharedLogger.log(2, errorMsg);
          throw new AuthorizationException(errorMsg);
        }
        if (!info.hasGroupDest())
        {
          // Single destinations are lowercased before the mapping lookup and give one PIN and one
          // processing server.
          MappingRecord mapping = getMapping(info.getDestination().toLowerCase());
          info.addPIN(mapping.getPIN());
          info.addProcessingMDS(mapping.getBESName());
        }
        else
        {
          // A group destination takes all its server names and PINs from GroupMappings. A null
          // server list means the group is unknown.
          info.setProcessingMDSes(GroupMappings.getInstance().getBESNames(info.getDestination()));
          if (info.getProcessingMDSes() == null) {
            throw new InvalidAddressException(SharedLogger.getResource("COULD_NOT_MAP_GROUP") + dest);
          }
          info.setPINs(GroupMappings.getInstance().getPINs(info.getDestination()));
        }
      }
      catch (Throwable e)
      {
        // The slot is cleared on every failure, so a failed destination is skipped later.
        infos[i] = null;
        // info can be null here only if the failure happened before the info was created. In that
        // case the error is thrown even for a multi-destination push.
        if ((!command.isMultiDest()) || (info == null)) {
          throw e;
        }
        info.setProcessedTime(new Date());
        info.setError(e);
        sendNotification(info);
      }
    }
    else
    {
      infos[i] = null;
    }
  }
  
  /**
   * Returns a result with the push id and, when the command returned a result, its inCoverage
   * value. Other failures come out as ServiceException.
   */
  public PushSubmitResult pushSubmit(PUSHSUBMITCommand command)
    throws ServiceException
  {
    PushMessageInfo prototypeInfo = command.getPrototypeInfo();
    
    SharedLogger.log(4, SharedLogger.getResource("PUSH_SUBMIT") + prototypeInfo.getOriginalPushId());
    
    Object results = null;
    try
    {
      HttpRequest request = command.getHttpRequest();
      if (prototypeInfo.isNew())
      {
        String receivingMDS = null;
        // A missing X-RIM-PushMDS header makes this server the receiving one. It checks the push
        // id is unique and records itself as the receiving server.
        if (request.getHeader("X-RIM-PushMDS") == null)
        {
          this.messageCache.checkPushIdUniqueness(prototypeInfo.getPushId());
          
          receivingMDS = RimPublicProperties.getInstance().getProperty("BESName");
          prototypeInfo.setReceivingMDS(receivingMDS);
          // For multi-destination pushes, this server is added as a processing server and the
          // prototype is stored and cached before any destination is expanded.
          if (command.isMultiDest())
          {
            prototypeInfo.addProcessingMDS(receivingMDS);
            this.messageStore.storeMessage(command.getHttpRequest(), prototypeInfo, command.getDeliverBeforeTime(), command
              .getDeliverAfterTime(), command.isMultiDest());
            this.messageCache.cacheMessageInfo(prototypeInfo, true);
          }
        }
        else
        {
          // With X-RIM-PushMDS present, the receiving server name is taken from the
          // X-RIM-PushReceivingMDS header.
          receivingMDS = request.getHeader("X-RIM-PushReceivingMDS").getValue();
          prototypeInfo.setReceivingMDS(receivingMDS);
        }
      }
      initInfos(command);
      try
      {
        results = command.execute();
      }
      catch (CommandException e)
      {
        // The CommandException is unwrapped so its cause is rethrown. A ServiceException cause
        // reaches the caller unchanged, and any other cause is wrapped in a ServiceException
        // below.
        if (e.getCause() != null) {
          throw e.getCause();
        }
        throw e;
      }
    }
    catch (ServiceException ex)
    {
      throw ex;
    }
    catch (Throwable t)
    {
      throw new ServiceException(t.getMessage(), t);
    }
    PushSubmitResult pushResult = new PushSubmitResult();
    pushResult.setPushID(prototypeInfo.getPushId());
    // When the command returned no result, inCoverage is left unset.
    if (results != null) {
      pushResult.setInCoverage((Boolean)((Boolean)((CommandResult)results).getReturnValue("inCoverage")));
    }
    return pushResult;
  }
  
  /**
   * Fills a PushCancelResult with one PAP code per address. Lookups that fail for reasons other
   * than an invalid push id are recorded as codes instead of stopping the cancel.
   */
  public CommandResult pushCancel(String pushId, String papDest, String[] extraPapDests, HttpRequest request)
    throws ServiceException
  {
    String besName = null;
    PushCancelResult pushCancelResult = null;
    
    boolean local = true;
    try
    {
      pushCancelResult = new PushCancelResult();
      
      PushMessageInfo[] infos = null;
      int i;
      if ((papDest == null) && (extraPapDests.length == 0))
      {
        // With no PAP destinations at all, every status cached for the push id is cancelled.
        infos = this.messageCache.getPushStatuses(pushId);
      }
      else
      {
        int infoCount = extraPapDests.length;
        if (papDest != null) {
          infoCount++;
        }
        infos = new PushMessageInfo[infoCount];
        
        int infoIndex = 0;
        if (papDest != null)
        {
          try
          {
            infos[infoIndex] = this.messageCache.getPushStatus(pushId, papDest);
          }
          catch (InvalidPushIdException ex)
          {
            // An invalid push id stops the whole cancel; other lookup errors only record that
            // address's PAP code.
            throw ex;
          }
          catch (Exception e)
          {
            infos[infoIndex] = null;
            pushCancelResult.addReturnValue(papDest, new PushException(e).getPAPCode());
          }
          infoIndex++;
        }
        for (i = 0; i < extraPapDests.length; i++)
        {
          try
          {
            // Extra PAP destinations are parsed first, and the status is looked up by the parsed
            // destination, not the raw string.
            MDSPAPAddress dest = new MDSPAPAddress(extraPapDests[i]);
            infos[infoIndex] = this.messageCache.getPushStatus(pushId, dest.getDestination());
          }
          catch (InvalidPushIdException ex)
          {
            throw ex;
          }
          catch (Exception e)
          {
            infos[infoIndex] = null;
            PushException pe = new PushException(e);
            String papCode = pe.getPAPCode();
            
            pushCancelResult.addReturnValue(extraPapDests[i], papCode);
          }
          infoIndex++;
        }
      }
      besName = RimPublicProperties.getInstance().getProperty("BESName");
      // A missing X-RIM-PushReceivingMDS header marks this as the first server to handle the
      // cancel. In both branches the header is set to this server's name before any request is
      // forwarded.
      if (request.getHeader("X-RIM-PushReceivingMDS") == null)
      {
        local = true;
        request.setHeader(new HttpHeader("X-RIM-PushReceivingMDS", besName));
      }
      else
      {
        local = false;
        request.setHeader(new HttpHeader("X-RIM-PushReceivingMDS", besName));
      }
      // Maps each remote server name to the infos it must cancel, so each server is sent one
      // batched request.
      HashMap remote = new HashMap();
      for (i = 0; i < infos.length; i++)
      {
        PushMessageInfo info = infos[i];
        if (info != null) {
          // On the first server, a non-pending info gets code 2008 at once and is not forwarded.
          if ((local) && (!"pending".equals(info.getMessageState())))
          {
            pushCancelResult.addReturnValue(info.getPapAddress(), "2008");
          }
          else
          {
            List processingMDSes = info.getProcessingMDSes();
            for (Iterator it = processingMDSes.iterator(); it.hasNext();)
            {
              String mdsName = (String)it.next();
              // This server handles only the entries naming itself. It re-reads the cached info
              // and works on that copy when one exists.
              if (besName.equals(mdsName))
              {
                PushMessageInfo cachedInfo = this.messageCache.getMessageInfo(info.getPushId(), true);
                if (cachedInfo != null) {
                  info = cachedInfo;
                }
                if ((cachedInfo == null) || (!"pending".equals(info.getMessageState())))
                {
                  pushCancelResult.addReturnValue(info.getPapAddress(), "2008");
                }
                else
                {
                  // The lock on info matches the one in handleStatus. The canceling flag is set
                  // before the transport cancel is attempted.
                  synchronized (info)
                  {
                    info.setCanceling(true);
                    if (info.getConnectionKey() != null) {
                      if (!PushSender.cancelPush(info.getConnectionKey(), info.getPIN()))
                      {
                        pushCancelResult.addReturnValue(info.getPapAddress(), "2008");
                        
                        // continue leaves the lock and moves to the next processing server; the
                        // info is not marked cancelled.
                        continue;
                      }
                    }
                  }
                  // After marking the info cancelled, handleStatus finalizes it. Code 1000 is
                  // recorded only if the state is still cancelled after that call, otherwise 2008.
                  info.setMessageState("cancelled");
                  handleStatus(info, null, true);
                  if (!"cancelled".equals(info.getMessageState())) {
                    pushCancelResult.addReturnValue(info.getPapAddress(), "2008");
                  } else {
                    pushCancelResult.addReturnValue(info.getPapAddress(), "1000");
                  }
                }
              }
              else if (local)
              {
                // Only the first server collects remote work, so a cancel that was forwarded
                // handles this server's own entries and is not forwarded again.
                ArrayList mdsInfos = (ArrayList)remote.get(mdsName);
                if (mdsInfos == null)
                {
                  mdsInfos = new ArrayList();
                  remote.put(mdsName, mdsInfos);
                }
                mdsInfos.add(info);
              }
            }
          }
        }
      }
      if (local)
      {
        redirectCancelRequests(request, remote, pushCancelResult);
      }
    }
    catch (ServiceException ex)
    {
      throw ex;
    }
    catch (Throwable t)
    {
      throw new ServiceException(t.getMessage(), t);
    }
    return pushCancelResult;
  }
  
  /**
   * Sends each server's infos as one batched request. If the batch reports no multi-destination
   * support, each info from index 1 on is resent alone. With 3 infos, info 0's code comes from the
   * batch and infos 1 and 2 each get their own request.
   */
  private void redirectCancelRequests(HttpRequest request, HashMap remote, CommandResult pushCancelResult)
    throws Exception
  {
    for (Iterator it = remote.keySet().iterator(); it.hasNext();)
    {
      String mdsName = (String)it.next();
      ArrayList mdsInfos = (ArrayList)remote.get(mdsName);
      if (!redirectCancelList(mdsInfos, request, mdsName, pushCancelResult)) {
        if (mdsInfos.size() > 1)
        {
          ArrayList repeatInfos = new ArrayList(1);
          for (int i = 1; i < mdsInfos.size(); i++)
          {
            repeatInfos.add(mdsInfos.get(i));
            redirectCancelList(repeatInfos, request, mdsName, pushCancelResult);
            repeatInfos.clear();
          }
        }
      }
    }
  }
  
  /**
   * Returns true only when the response carried the x-rim-multidest-push-supported header. A false
   * result tells the caller to resend the remaining infos one by one.
   */
  private boolean redirectCancelList(ArrayList mdsInfos, HttpRequest request, String mdsName, CommandResult pushCancelResult)
    throws Exception
  {
    String redirectUri = null;
    boolean multiDest = false;
    RimPublicProperties props = RimPublicProperties.getInstance();
    String redirectServletUri = props.getProperty("push.servlet.uri", "/push");
    StringBuffer redirectUriBuf = new StringBuffer(redirectServletUri);
    
    PushMessageInfo firstInfo = (PushMessageInfo)mdsInfos.get(0);
    
    // The first info gives CANCEL and DESTINATION and each later info adds a PAPDEST. For example
    // "/push?CANCEL=id1&DESTINATION=d1&PAPDEST=p2", with every value URL-encoded as UTF-8.
    redirectUriBuf.append('?').append("CANCEL").append('=');
    redirectUriBuf.append(URLEncoder.encode(firstInfo.getPushId(), "UTF-8"));
    redirectUriBuf.append('&');
    redirectUriBuf.append("DESTINATION").append('=');
    redirectUriBuf.append(URLEncoder.encode(firstInfo.getDestination(), "UTF-8"));
    for (int i = 1; i < mdsInfos.size(); i++)
    {
      PushMessageInfo info = (PushMessageInfo)mdsInfos.get(i);
      redirectUriBuf.append('&');
      redirectUriBuf.append("PAPDEST").append('=');
      redirectUriBuf.append(URLEncoder.encode(info.getPapAddress(), "UTF-8"));
    }
    redirectUri = redirectUriBuf.toString();
    // The shared request's URI is overwritten on each call, so the request is changed for any
    // later redirect.
    request.setRequestURI(redirectUri);
    
    DeviceMappings mappings = DeviceMappings.getInstance();
    ServerMapping sMap = mappings.getServerMapping(mdsName);
    
    SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_REDIRECTING_MESSAGE") + sMap
      .getMDSHost() + ":" + sMap.getPort());
    try
    {
      HttpURLConnection conn = redirect(request, sMap.getMDSHost(), sMap.getPort());
      
      // multiDest is read before the response code, so it stays false if opening the connection
      // fails.
      multiDest = conn.getHeaderField("x-rim-multidest-push-supported") != null;
      

      String papCode = "1000";
      String papAddress = ((PushMessageInfo)mdsInfos.get(0)).getPapAddress();
      
      int responseCode = conn.getResponseCode();
      // A response other than 200 must carry X-RIM-PAP-CODE. Without it, a ServiceException is
      // thrown and handled by the catch below.
      if (responseCode != 200)
      {
        papCode = conn.getHeaderField("X-RIM-PAP-CODE");
        if (papCode == null) {
          throw new ServiceException(SharedLogger.getResource("PUSHSERVICE_REDIRECT_FAILED") + responseCode);
        }
      }
      pushCancelResult.addReturnValue(papAddress, papCode);
      // Reads cancel-result-0, cancel-result-1 and so on until one is missing. Each value is split
      // at its last space, so "a b 1000" gives address "a b" and code "1000".
      for (int i = 0; (papCode = conn.getHeaderField("cancel-result-" + i)) != null; i++)
      {
        int sepIndex = papCode.lastIndexOf(' ');
        papAddress = papCode.substring(0, sepIndex);
        papCode = papCode.substring(sepIndex + 1);
        pushCancelResult.addReturnValue(papAddress, papCode);
      }
    }
    catch (Exception e)
    {
      // The code derived from the exception is recorded for the first info only, unless multiDest
      // was already seen, in which case every info gets it.
      for (int i = 0; i < mdsInfos.size(); i++)
      {
        PushMessageInfo info = (PushMessageInfo)mdsInfos.get(i);
        PushException pe = new PushException(e);
        String papCode = pe.getPAPCode();
        pushCancelResult.addReturnValue(info.getPapAddress(), papCode);
        if (!multiDest) {
          break;
        }
      }
    }
    return multiDest;
  }
  
  /**
   * Opens and returns the connection after sending the headers and body; the caller reads the
   * response. Any failure is wrapped in a ServiceException.
   */
  public HttpURLConnection redirect(HttpRequest httpreq, String hostname, int port)
    throws ServiceException
  {
    try
    {
      // The scheme is https when useSSL is set, and the path is taken from the request URI, which
      // the caller may have rewritten.
      String protocol = "http";
      if (getUseSSL()) {
        protocol = protocol + "s";
      }
      URL pushURL = new URL(protocol, hostname, port, httpreq.getRequestURI());
      HttpURLConnection conn = (HttpURLConnection)pushURL.openConnection();
      if (getUseSSL()) {
        ((HttpsURLConnection)conn).setHostnameVerifier(this.hostnameVerifier);
      }
      Enumeration headers = httpreq.getHeaders();
      while (headers.hasMoreElements())
      {
        HttpHeader httphead = (HttpHeader)headers.nextElement();
        String key = httphead.getName();
        // Host, connection and keep-alive headers are dropped so they are not copied to the new
        // host. Every other header is passed on.
        if ((!"host".equalsIgnoreCase(key)) && (!"connection".equalsIgnoreCase(key)) && (!"keep-alive".equalsIgnoreCase(key))) {
          conn.setRequestProperty(httphead.getName(), httphead.getValue());
        }
      }
      conn.setRequestMethod(httpreq.getMethod());
      conn.setAllowUserInteraction(false);
      conn.setDoInput(true);
      byte[] content = httpreq.getContent();
      // Output is enabled and the body written only when content is non-empty.
      if ((content != null) && (content.length > 0))
      {
        conn.setDoOutput(true);
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
        out.write(content);
        out.flush();
      }
      else
      {
        conn.setDoOutput(false);
      }
      conn.connect();
      return conn;
    }
    catch (Exception e)
    {
      throw new ServiceException(e.getMessage(), e);
    }
  }
  
  /**
   * TRANSPORT always gives unconfirmed. Otherwise every PIN must support confirmed delivery. If
   * not, APPLICATION-PREFERRED falls back to unconfirmed and any other mode throws. An empty PIN
   * list counts as not confirmed.
   */
  public void checkDeliveryMethod(PUSHSUBMITCommand command, PushMessageInfo info)
    throws DeliveryMethodNotPossibleException
  {
    String reliability = command.getReliabilityMode();
    if ("TRANSPORT".equals(reliability))
    {
      info.setDeliveryMethod("unconfirmed");
      return;
    }
    boolean confirmed = false;
    // The loop stops at the first PIN that cannot confirm.
    for (Iterator it = info.getPINs().iterator(); it.hasNext();)
    {
      String PIN = (String)it.next();
      confirmed = false;
      

      // Holds whether the current PIN supports confirmed delivery; viaFound records whether RimVia
      // decided that.
      boolean rCapVar = false;
      
      boolean viaFound = false;
      DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor(PIN);
      try
      {
        // The first parenthesised RimVia token may carry the reliable-push flag "rp"
        DeviceStorageRecord r = deviceStorage.get("RimVia");
        if (r != null)
        {
          String data = (String)r.getData();
          StringTokenizer st = new StringTokenizer(data);
          while (st.hasMoreTokens())
          {
            String token = st.nextToken();
            // Only the first token wrapped in parentheses is read. Its body is split on ';' into
            // key=value pairs, so "(x=2;rp=1)" gives rp with value 1.
            if ((token.charAt(0) == '(') && (token.charAt(token.length() - 1) == ')'))
            {
              token = token.substring(1, token.length() - 1);
              st = new StringTokenizer(token, ";");
              while (st.hasMoreTokens())
              {
                token = st.nextToken();
                // A pair without '=' makes substring throw. The catch swallows that, leaving
                // viaFound false, so UserAgent is consulted.
                int eqIndex = token.indexOf('=');
                String key = token.substring(0, eqIndex).trim();
                String value = token.substring(eqIndex + 1).trim();
                if (key.equalsIgnoreCase("rp"))
                {
                  viaFound = true;
                  // Once an rp key is found, RimVia decides: a value other than "1" means no, and
                  // UserAgent is skipped.
                  rCapVar = value.equals("1");
                  break;
                }
              }
              break;
            }
          }
        }
      }
      catch (Exception re) {}
      try
      {
        if (!viaFound)
        {
          DeviceStorageRecord r = deviceStorage.get("UserAgent");
          if (r != null)
          {
            String data = (String)r.getData();
            if (data != null)
            {
              for (StringTokenizer st = new StringTokenizer(data); (!rCapVar) && (st.hasMoreTokens());)
              {
                String token = st.nextToken();
                // The version is the text after the last '/', read as major.minor. "2.7.0" passes
                // and "2.6" fails, and any major of 4 or more passes. A version without a second
                // part throws and the catch swallows it.
                if (token.startsWith("BlackBerry"))
                {
                  int slashIndex = token.lastIndexOf('/');
                  
                  String vVar = token.substring(slashIndex + 1);
                  StringTokenizer st2 = new StringTokenizer(vVar, ".");
                  int majorVersion = Integer.parseInt(st2.nextToken());
                  int minorVersion = Integer.parseInt(st2.nextToken());
                  if ((majorVersion >= 4) || ((majorVersion == 2) && (minorVersion >= 7))) {
                    rCapVar = true;
                  }
                }
              }
            }
          }
        }
        // A capable device also needs its destination port listed in
        // push.application.reliable.ports.
        if (rCapVar) {
          rCapVar = checkPort(command.getDestPort());
        }
      }
      catch (Exception re) {}
      // rCapVar keeps whatever value it had when an exception was swallowed above.
      confirmed = rCapVar;
      if (!confirmed) {
        break;
      }
    }
    if (confirmed)
    {
      info.setDeliveryMethod("confirmed");
    }
    else
    {
      if (!"APPLICATION-PREFERRED".equals(reliability)) {
        throw new DeliveryMethodNotPossibleException();
      }
      info.setDeliveryMethod("unconfirmed");
    }
  }
  
  /**
   * Compares against a comma-separated list, "7874" by default. Tokens are parsed without
   * trimming, so "7874, 8080" throws NumberFormatException on " 8080".
   */
  private boolean checkPort(int destPort)
  {
    RimPublicProperties props = RimPublicProperties.getInstance();
    String reliablePorts = props.getProperty("push.application.reliable.ports", "7874");
    StringTokenizer portTokenizer = new StringTokenizer(reliablePorts, ",");
    while (portTokenizer.hasMoreTokens()) {
      if (destPort == Integer.parseInt(portTokenizer.nextToken())) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * With no mapping and ACL.Mask set to zero, it builds a record for this server's BESName and the
   * destination. Any non-zero mask turns the missing mapping into an InvalidAddressException.
   */
  private MappingRecord getMapping(String destination)
    throws ServiceException
  {
    MappingRecord mapping = DeviceMappings.getInstance().getMapping(destination);
    if (mapping == null) {
      if (Long.parseLong(RimPublicProperties.getInstance().getProperty("ACL.Mask", "0")) != 0L) {
        throw new InvalidAddressException(SharedLogger.getResource("COULD_NOT_MAP_DEVICE") + " " + destination + " " + SharedLogger.getResource("TO_IPPP_HOST"));
      }
      mapping = new MappingRecord(RimPublicProperties.getInstance().getProperty("BESName"), "", -1, destination, null, null);
    }
    return mapping;
  }
  
  public void connectionSuccess(String pushId)
  {
    handleStatus(pushId, null, true);
  }
  
  public void connectionError(String pushId, Throwable error)
  {
    handleStatus(pushId, error, true);
  }
  
  /**
   * Both success and error set the state to delivered, and the error is kept separately on the
   * info. Waiters on the suspended delivery thread are woken even when finalizing did nothing.
   */
  private void handleStatus(String pushId, Throwable error, boolean sendNotification)
  {
    PushMessageInfo info = null;
    try
    {
      info = this.messageCache.getMessageInfo(pushId, true);
    }
    catch (ServiceException e)
    {
      SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_FAILED") + ": (handleConnectionStatus) " + e.toString());
    }
    if (info == null) {
      return;
    }
    info.setMessageState("delivered");
    handleStatus(info, error, sendNotification);
    synchronized (this.suspendedDeliveryThread)
    {
      this.suspendedDeliveryThread.notifyAll();
    }
  }
  
  /**
   * Finalizes an info once: a set processed time marks it done, so later calls do nothing. A
   * failed save is only logged, and notification follows the save when requested.
   */
  public void handleStatus(PushMessageInfo info, Throwable error, boolean sendNotification)
  {
    if (info == null) {
      return;
    }
    synchronized (info)
    {
      if (info.getProcessedTime() == null)
      {
        info.setActive(false);
        info.setError(error);
        info.setProcessedTime(new Date());
        try
        {
          this.messageStore.saveMessageInfo(info);
        }
        catch (ServiceException e)
        {
          SharedLogger.log(4, SharedLogger.getResource("PUSH_UPDATE_DB_FAILED") + ": " + e.toString());
        }
        if (sendNotification) {
          sendNotification(info);
        }
      }
    }
  }
  
  /**
   * Nothing is sent without a notify URL. For a group destination, getGroupInfo may return null,
   * which suppresses the notification.
   */
  public void sendNotification(PushMessageInfo info)
  {
    if (info.getNotifyUrl() != null)
    {
      if (info.hasGroupDest()) {
        info = getGroupInfo(info);
      }
      if (info != null) {
        PushCommandThread.addCommand(new PushResultNotificationCommand(info));
      }
    }
  }
  
  /**
   * Returns the info to notify for a group push, or null when this server should not send it or
   * the stored record is unavailable.
   */
  private PushMessageInfo getGroupInfo(PushMessageInfo info)
  {
    PushException error = info.getError();
    boolean singleDest = info.getProcessingMDSes().size() == 1;
    // A DuplicatePushIdException cause is also treated as single-destination, so the rejection is
    // reported directly without a stored record.
    singleDest |= (error != null) && ((error.getCause() instanceof DuplicatePushIdException));
    if (singleDest) {
      return info;
    }
    try
    {
      // Without a database, no group record exists to consult, so no notification is sent.
      if (!this.messageStore.isUsingDb())
      {
        SharedLogger.log(2, SharedLogger.getResource("PUSHSERVICE_NO_DB_FOR_GROUP_NOTIFICATION"));
        
        return null;
      }
      // The stored list must be the same length as this info's list before the last-server check
      // below applies.
      PushMessageInfo groupInfo = this.messageStore.retrieveMessageInfo(info.getPushId());
      List MDSes = groupInfo.getProcessingMDSes();
      
      String besName = RimPublicProperties.getInstance().getProperty("BESName");
      // Only the last processing MDS sends the notification for a processed, non-rejected group push
      if ((groupInfo.getProcessedTime() != null) && (MDSes.size() == info.getProcessingMDSes().size())
        && (((String)MDSes.get(MDSes.size() - 1)).equals(besName))
        && (!groupInfo.getMessageState().equals("rejected"))) {
        return groupInfo;
      }
      return null;
    }
    catch (ServiceException e)
    {
      SharedLogger.log(1, SharedLogger.getResource("PUSHSERVICE_FAILED") + " (shouldSendGroupNotification): " + e.toString());
    }
    return null;
  }
  
  /**
   * Only a true status queues a state notification; false is ignored.
   */
  public void handleDeviceStatus(String destination, boolean status)
  {
    if (status) {
      PushCommandThread.addCommand(new PushStateNotificationCommand(destination));
    }
  }
  
  public boolean getUseSSL()
  {
    return this.useSSL;
  }
  
  public PushMessageStore getMessageStore()
  {
    return this.messageStore;
  }
  
  public PushMessageCache getMessageCache()
  {
    return this.messageCache;
  }
  
  public DelayedDeliveryThread getDelayedDeliveryThread()
  {
    return this.delayedDeliveryThread;
  }
  
  public SuspendedDeliveryThread getSuspendedDeliveryThread()
  {
    return this.suspendedDeliveryThread;
  }
}
