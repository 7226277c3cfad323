/*
 * Accepts push requests, expands each into per-recipient records, cancels pending pushes either
 * locally or by forwarding a cancel request to the peer server that holds them, and reports
 * delivery outcomes. submit stamps and optionally stores the master record, then initRecipients
 * and addRecipient build one record per address or alias before the request executes.
 * cancelMessages looks up records, cancels the ones this server owns through PushDispatcher and
 * updateStatus, and groups the rest by owning server for redirectCancels. Listener callbacks and
 * local cancels all pass through updateStatus, which completes a record once, persists it when
 * stored and hands it to sendNotification for queuing on PushNotificationThread. initialize must
 * run before start, activate or submit, because it creates the database, status service and both
 * delivery threads they use.
 */
package net.rim.ippp.proxy.core.server.broker.mds.push;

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
import java.util.Set;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.proxy.core.web.push.delivery.pap.PushAddressParser;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushServiceUnavailableException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushRejectedException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushUnauthorizedException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushNotAuthorizedException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushDeliveryMethodException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushInvalidIdException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushResultException;
import net.rim.ippp.core.engine.services.protocol.push.request.task.ProxyStatusMergeTask;
import net.rim.ippp.core.engine.services.protocol.push.request.task.UnsupportedMdsNotification;
import net.rim.ippp.core.engine.services.protocol.push.request.task.CoverageFlushTask;
import net.rim.ippp.core.engine.services.protocol.push.request.task.PushNotifier;
import net.rim.ippp.core.engine.services.protocol.push.request.task.PushRequestHandler;
import net.rim.ippp.platform.server.security.ssl.SslContextManager;
import net.rim.ippp.platform.core.protocol.push.mds.servicebook.PushException;
import net.rim.web.server.service.push.command.PushCancelResult;
import net.rim.shared.management.ManagementException;
import net.rim.ippp.admin.MappingCache;
import net.rim.ippp.admin.DeviceRecord;
import net.rim.ippp.admin.MappingNotifier;
import net.rim.ippp.admin.PapEndpoint;
import net.rim.ippp.services.ServiceException;
import net.rim.ippp.push.PushDispatcher;
import net.rim.ippp.push.PushListener;
import net.rim.shared.SharedLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.ServiceBroker;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;

public class PushServiceImpl implements PushService, PushListener
{
  /**
   * Number of queue slots currently held; it is read or changed only while holding queueLock, and
   * acquireQueueSlot never raises it past the configured limit.
   */
  private int queuedCount;
  private final Object queueLock = new Object();
  private ServiceBroker serviceBroker;
  private Properties properties;
  /**
   * Set by start and cleared by stop, so a second stop does not shut the threads down again.
   */
  private boolean started = false;
  private boolean initialized = false;
  private PushDatabase messageStore;
  private PushStatusService recordManager;
  private DelayedDeliveryThread ingressThread;
  private SuspendedDeliveryThread egressThread;
  /**
   * Installed on every https connection opened by openConnection2.
   */
  private PushHostnameVerifier hostnameVerifier = new PushHostnameVerifier();

  /**
   * Becomes true once activate has attempted to load pending messages, whether or not that load
   * succeeded.
   */
  private boolean ready = false;

  public boolean isReady()
  {
    return this.ready;
  }

  /**
   * The limit is re-read on every call, defaulting to 100000, and the test and increment share one
   * synchronized block, so two callers cannot both take the last slot. For example, with a limit
   * of 100 and a count of 100, the count stays at 100 and the exception is thrown after the lock
   * is released. Each successful call needs exactly one matching releaseQueueSlot.
   */
  public void acquireQueueSlot()
    throws PushServiceUnavailableException
  {
    int maxQueue = RimPublicProperties.getInstance().getIntProperty("push.max.QueuedConnections", 100000);
    boolean threadAllowed;
    synchronized (this.queueLock) {
      threadAllowed = this.queuedCount < maxQueue;
      if (threadAllowed) {
        this.queuedCount += 1;
      }
      SharedLogger.log(4, SharedLogger.getResource("PUSH_QUEUED_COUNT") + this.queuedCount);
    }

    if (!threadAllowed)
      throw new PushServiceUnavailableException();
  }

  /**
   * Returns a slot taken by acquireQueueSlot; it must be called once for each successful acquire
   * to keep the count accurate.
   */
  public void releaseQueueSlot()
  {
    synchronized (this.queueLock) {
      this.queuedCount -= 1;
      SharedLogger.log(4, SharedLogger.getResource("PUSH_QUEUED_COUNT") + this.queuedCount);
    }
  }

  // checks the host name presented by a peer server with the platform's default verifier
  private class PushHostnameVerifier
    implements HostnameVerifier
  {
    /**
     * The platform default is captured when this verifier is built, which happens as the service
     * object itself is constructed.
     */
    private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    private PushHostnameVerifier()
    {
    }

    public boolean verify(String host, SSLSession session)
    {
      return this.defaultVerifier.verify(host, session);
    }
  }

  /**
   * Unless Push.InitSSL is set to false (the default is true), initializes the shared SSL context;
   * a failure is logged at level 2 and does not stop construction.
   */
  public PushServiceImpl()
  {
    boolean copy = RimPublicProperties.getInstance().getBooleanProperty("Push.InitSSL", true);
    if (copy) {
      try {
        SslContextManager.initialize();
      } catch (Exception se) {
        SharedLogger.log(2, "PushServiceImpl(): " + se.toString());
      }
    }
  }

  public String getServiceName()
  {
    return "PUSH";
  }

  public void setServiceBroker(ServiceBroker bkr)
  {
    this.serviceBroker = bkr;
  }

  public ServiceBroker getServiceBroker()
  {
    return this.serviceBroker;
  }

  public Properties getProperties()
  {
    return this.properties;
  }

  public void initialize(Properties props)
    throws ManagementException
  {
    this.properties = props;
    // fails early on a malformed mask
    Long.parseLong(this.properties.getProperty("ACL.Mask", "0"));
    // The store, status service and threads each receive this service; the threads are only
    // created here and are started by start.
    this.messageStore = new PushDatabase(this);
    this.recordManager = new PushStatusService(this);
    this.ingressThread = new DelayedDeliveryThread(this);
    this.egressThread = new SuspendedDeliveryThread(this);
  }

  /**
   * Replaces the properties but keeps the components created by initialize, so they are not
   * rebuilt.
   */
  public void configure(Properties props) throws ManagementException
  {
    this.properties = props;
    // fails early on a malformed mask
    Long.parseLong(this.properties.getProperty("ACL.Mask", "0"));
  }

  /**
   * initialize must already have run, or both thread fields are still null.
   */
  public void start()
    throws ServiceException
  {
    this.ingressThread.start();
    this.egressThread.start();

    this.started = true;
  }

  /**
   * Synchronized and guarded by ready, so pending messages are loaded at most once; a failed load
   * is only logged, and the service is marked ready anyway.
   */
  public synchronized void activate()
  {
    if (!this.ready) {
      try {
        this.messageStore.loadPending();
      } catch (Exception e) {
        SharedLogger.log(1, SharedLogger.getResource("PUSHSERVICE_PENDING_FAILED") + ": " + e.toString());
      }
      this.ready = true;
      SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_READY"));
    }
  }

  /**
   * Discards submit's result, and any exception is logged at level 4 rather than passed to the
   * caller.
   */
  public void handleRequest(PushRequestHandler req)
  {
    try {
      submit(req);
    } catch (Exception e) {
      SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_FAILED") + ": " + e.toString());
    }
  }

  /**
   * Runs only after start; it passes true to each shutdown, including that of the notification
   * thread shared by all notifications.
   */
  public void stop()
    throws ServiceException
  {
    if (this.started) {
      this.started = false;
      this.ingressThread.shutdown(true);
      this.egressThread.shutdown(true);

      PushNotificationThread.shutdown(true);
    }
  }

  public boolean isStarted()
  {
    return this.started;
  }

  public void destroy()
    throws ManagementException
  {
  }

  /**
   * Fills the recipient array only once, so a request whose array is already set keeps its
   * existing records. Addresses take slots from 0 upward and aliases continue after them; for
   * example, with address mapping, two accounts and one alias, the primary address fills slot 0,
   * accounts[1] fills slot 1 and the alias fills slot 2. getRecipientCount must cover all
   * addresses plus aliases.
   */
  private void initRecipients(PushRequestHandler req)
    throws Throwable
  {
    if (req.getRecipients() == null)
    {
      req.setRecipients(new MessageRecord[req.getRecipientCount()]);
      // Without a notification request, slot 0 is the master record itself, so addRecipient
      // changes the master in place instead of copying it.
      if (!req.isNotificationRequested()) {
        req.getRecipients()[0] = req.getMessageRecord();
      }
      int addrIdx = 0;
      String[] accounts = req.getAddresses();
      // Under address mapping the primary address is used instead of accounts[0].
      if ((req.getMessageRecord().usesAddressMapping()) && (accounts.length > 0)) {
        addRecipient(req, req.getPrimaryAddress(), addrIdx++);
      }
      // a primary address added above takes the first account's slot
      for (; addrIdx < accounts.length; addrIdx++) {
        addRecipient(req, accounts[addrIdx], addrIdx);
      }

      String[] aliases = req.getAliases();
      for (int i = 0; i < aliases.length; i++)
        addRecipient(req, aliases[i], addrIdx++);
    }
  }

  /**
   * A null address just clears the slot. Otherwise a copy of the master's delivery fields is made
   * unless the slot is already filled, and the copy is reset to pending, addressed, mapped,
   * validated, checked for PAP authorization and resolved to a device or group. On any failure the
   * slot is cleared; without a notification request the error propagates and aborts the whole
   * submit, while with one the record is completed with the error and a notification is queued, so
   * the other recipients still go ahead.
   */
  private void addRecipient(PushRequestHandler req, String addr, int idx)
    throws Throwable
  {
    MessageRecord[] recipients = req.getRecipients();
    if (addr != null) {
      MessageRecord rec = recipients[idx];
      try {
        if (rec == null) {
          MessageRecord master = req.getMessageRecord();
          rec = new MessageRecord();
          rec.setPushId(master.getPushId());
          rec.setApplicationId(master.getApplicationId());
          rec.setPapPush(master.isPapPush());
          rec.setAttributes(master.getAttributes());
          rec.setNotifyUrl(master.getNotifyUrl());
          rec.setUsesAddressMapping(master.usesAddressMapping());
          rec.setReceivingMds(master.getReceivingMds());
          rec.setDeliveryPolicy(master.getDeliveryPolicy());
          recipients[idx] = rec;
        }

        rec.setStatus("pending");
        // Clearing the completion time matters because updateStatus ignores any record that
        // already has one.
        rec.setCompletedTime(null);
        rec.setDestination(addr);
        if (rec.usesAddressMapping()) {
          rec.setMappedAddress(addr);
          rec.applyAddressMapping();
        }

        if (!rec.isValidDestination()) {
          throw new PushRejectedException(SharedLogger.getResource("INVALID_PUSH_DESTINATION") + " " + rec.getDestination());
        }

        if ((rec.isPapPush()) && (!req.isAuthorized(rec))) {
          StringBuffer messageBuf = new StringBuffer();
          messageBuf.append(SharedLogger.getResource("PUSH_ACTION")).append(" [").append(rec.getApplicationId()).append(" @ ").append(req.getHttpRequest().getServletRequest().getRemoteAddr()).append("] ").append(SharedLogger.getResource("PUSH_NOT_AUTHORIZED")).append(" [").append(rec.getDestination()).append(']');

          String message = messageBuf.toString();
          SharedLogger.log(2, message);
          throw new PushNotAuthorizedException(message);
        }

        // A single destination is resolved in lower case through resolveDestination; a group
        // instead gets its server names and members from MappingNotifier and is rejected when no
        // server names are known.
        if (!rec.isGroup()) {
          DeviceRecord mapRec = resolveDestination(rec.getDestination().toLowerCase());
          rec.setDeviceId(mapRec.getDeviceId());
          rec.setMdsName(mapRec.getMdsName());
        } else {
          rec.setMdsNames(MappingNotifier.getInstance().getMdsNames(rec.getDestination()));
          if (rec.getMdsNames() == null) {
            throw new PushRejectedException(SharedLogger.getResource("COULD_NOT_MAP_GROUP") + addr);
          }
          rec.setGroupMembers(MappingNotifier.getInstance().getGroupMembers(rec.getDestination()));
        }
      } catch (Throwable t) {
        recipients[idx] = null;
        // rec is null only when the failure happened before a record was created, so there is
        // nothing to complete or notify, and the error is rethrown.
        if ((!req.isNotificationRequested()) || (rec == null)) throw t;
        rec.setCompletedTime(new Date());
        rec.setError(t);
        sendNotification(rec);
      }
    } else {
      recipients[idx] = null;
    }
  }

  /**
   * A PAP push that arrives directly, without X-RIM-PushMDS, has its id checked for uniqueness (a
   * failed check is only logged) and takes this server's MDSName as its receiving server. When a
   * notification is requested, it is also stored and registered. A forwarded push takes its
   * receiving server from the forwarding request instead. ServiceException propagates unchanged;
   * anything else is wrapped in a ServiceException.
   */
  public UnsupportedMdsNotification submit(PushRequestHandler req)
    throws ServiceException
  {
    MessageRecord rec = req.getMessageRecord();
    SharedLogger.log(4, SharedLogger.getResource("PUSH_SUBMIT") + rec.getSummary());
    UnsupportedMdsNotification result = new UnsupportedMdsNotification();
    PushCancelResult cancelResults = null;
    try
    {
      HttpRequest httpReq = req.getHttpRequest();
      boolean isMds = rec.isPapPush();
      if (isMds)
      {
        if (httpReq.getHeader("X-RIM-PushMDS") == null)
        {
          try {
            this.recordManager.checkUnique(rec.getPushId());
          }
          catch (ServiceException e) {
            SharedLogger.log(2, SharedLogger.getResource("PUSHSERVICE_UNIQUENESS_CHECK_FAILED") + e.toString());
          }

          String mdsName = RimPublicProperties.getInstance().getProperty("MDSName");
          rec.setReceivingMds(mdsName);
          if (req.isNotificationRequested()) {
            rec.setMdsName(mdsName);
            try
            {
              this.messageStore.store(req.getHttpRequest(), rec, req.getPayload(), req.getPayloadHeaders(), req.isNotificationRequested());
            }
            catch (ServiceException e) {
              SharedLogger.log(2, SharedLogger.getResource("PUSHSERVICE_STORE_FAILED") + e.toString());
              // A failed store is reported to the caller as persisted=error, but the push
              // continues and the record is still registered.
              result.addProperty("persisted", "error");
            }

            this.recordManager.register(rec, true);
          }
        } else {
          // A forwarded push must also carry X-RIM-PushReceivingMDS, because getValue is called on
          // that header directly.
          rec.setReceivingMds(httpReq.getHeader("X-RIM-PushReceivingMDS").getValue());
        }
      }

      initRecipients(req);
      try {
        cancelResults = req.execute();
      } catch (PushException se) {
        // Rethrowing the cause lets the outer handlers see its original type; for example, a
        // ServiceException cause passes through without being wrapped again.
        if (se.getCause() != null) {
          throw se.getCause();
        }

        throw se;
      }
    }
    catch (ServiceException se) {
      throw se;
    } catch (Throwable t) {
      throw new ServiceException(t.getMessage(), t);
    }

    result.setPushId(rec.getPushId());

    // When execute returns nothing, the result carries only the push id.
    if (cancelResults != null) {
      result.setInCoverage((Boolean)cancelResults.getProperty("inCoverage"));
      result.setResult(cancelResults);
    }

    return result;
  }

  /**
   * When there is no origin server and no accounts, every record for the push id is considered.
   * Otherwise one slot is used for originMds when it is given, followed by one slot per account,
   * each looked up by its parsed PAP address. Any lookup failure other than an invalid push id
   * records an error code for that address and leaves the slot null; an invalid id aborts the
   * whole cancel.
   */
  public PushCancelResult cancelMessages(String pushID, String originMds, String[] accounts, HttpRequest httpReq)
    throws ServiceException
  {
    ProxyStatusMergeTask results = new ProxyStatusMergeTask();
    try {
      MessageRecord[] recipients;
      if ((originMds == null) && (accounts.length == 0)) {
        recipients = this.recordManager.getRecords(pushID);
      }
      else {
        int addrIdx = 0;
        // For example, an origin server plus two accounts gives three slots, with the origin
        // record at index 0.
        int idx = accounts.length;
        if (originMds != null) {
          idx++;
        }
        recipients = new MessageRecord[idx];
        if (originMds != null) {
          try {
            MessageRecord rec = this.recordManager.getRecord(pushID, originMds);
            recipients[addrIdx] = rec;
          } catch (PushInvalidIdException e) {
            throw e;
          } catch (Exception e) {
            recipients[addrIdx] = null;
            results.addResult(originMds, new PushResultException(e).getStatusCode());
          }
          addrIdx++;
        }

        for (int i = 0; i < accounts.length; i++)
        {
          try
          {
            PushAddressParser address = new PushAddressParser(accounts[i]);
            MessageRecord rec = this.recordManager.getRecord(pushID, address.getAddress());
            recipients[addrIdx] = rec;
          } catch (PushInvalidIdException e) {
            throw e;
          } catch (Exception e) {
            recipients[addrIdx] = null;
            String errorMessage = new PushResultException(e).getStatusCode();
            results.addResult(accounts[i], errorMessage);
          }
          addrIdx++;
        }

      }

      String mdsName = RimPublicProperties.getInstance().getProperty("MDSName");

      boolean canRedirect = false;

      // Only a request that has not already been forwarded may forward again. The header is then
      // overwritten with this server's name, and openConnection2 copies it onto forwarded
      // requests, so the receiving peer will not forward them again.
      if (httpReq.getHeader("X-RIM-PushReceivingMDS") == null) {
        canRedirect = true;
      }
      httpReq.setHeader(new HttpHeader("X-RIM-PushReceivingMDS", mdsName));

      HashMap remoteRedirect = new HashMap();

      for (int i = 0; i < recipients.length; i++) {
        MessageRecord rec = recipients[i];
        if (rec != null) {
          // On a forwarded request every record is examined whatever its status; on an original
          // request a record that is not pending gets the failure code straight away.
          if ((!canRedirect) || ("pending".equals(rec.getStatus())))
          {
            // Each server a record lists is handled separately: this server cancels its copy
            // locally, and any other server collects the record for forwarding when forwarding is
            // allowed.
            Iterator iter = rec.getMdsNames().iterator();
            String mdsNameInDb;
            while (iter.hasNext()) {
              mdsNameInDb = (String)iter.next();
              if (mdsName.equals(mdsNameInDb))
              {
                String papAddress = rec.getPapAddress();
                // The live record is read again by push id; if it is missing or no longer pending,
                // the failure is reported under the address captured before the re-read.
                rec = this.recordManager.findRecord(rec.getPushId(), true);
                if ((rec != null) && ("pending".equals(rec.getStatus()))) {
                  // The cancel flag and the dispatcher cancel are set under the record's lock. If
                  // the record has a delivery key and the dispatcher refuses the cancel, the
                  // record stays pending, the failure is reported, and the loop moves on to the
                  // next server name.
                  synchronized (rec) {
                    rec.setCancelRequested(true);
                    if ((rec.getDeliveryKey() != null) && (!PushDispatcher.cancel(rec.getDeliveryKey(), rec.getDeliveryToken()))) {
                      String errorMessage = "2008";
                      results.addResult(rec.getPapAddress(), errorMessage);
                      continue;
                    }
                  }
                  rec.setStatus("cancelled");
                  // updateStatus completes the record and sends its notification only if it was
                  // not already completed.
                  updateStatus(rec, null, true);

                  if (!"cancelled".equals(rec.getStatus())) {
                    String errorMessage = "2008";
                    results.addResult(rec.getPapAddress(), errorMessage);
                    continue;
                  }

                  String statusCode = "1000";
                  results.addResult(rec.getPapAddress(), statusCode);
                } else {
                  String errorMessage = "2008";
                  results.addResult(papAddress, errorMessage);
                }

              }
              else if (canRedirect)
              {
                // Records are grouped by owning server; for example, two records held by server B
                // become one list under B and are sent in a single forwarded request.
                ArrayList recList = (ArrayList)remoteRedirect.get(mdsNameInDb);
                if (recList == null) {
                  recList = new ArrayList();
                  remoteRedirect.put(mdsNameInDb, recList);
                }
                recList.add(rec);
              }
            }

          }
          else
          {
            String errorMessage = "2008";
            results.addResult(rec.getPapAddress(), errorMessage);
          }
        }
      }

      // Forwarding happens only after every local cancel has been attempted.
      if (canRedirect) {
        redirectCancels(httpReq, remoteRedirect, results);
      }
    }
    catch (ServiceException se) {
      throw se;
    } catch (Throwable t) {
      throw new ServiceException(t.getMessage(), t);
    }

    return results;
  }

  /**
   * Sends each server its whole list in one request first. The per-record retries start at index
   * 1, because the combined request already named the first record as DESTINATION. The order of
   * servers follows HashMap key iteration and is not fixed.
   */
  private void redirectCancels(HttpRequest httpReq, HashMap remoteRedirect, PushCancelResult results)
    throws Exception
  {
    Set allRedirects = remoteRedirect.keySet();
    Iterator declareEntry = allRedirects.iterator();
    while (declareEntry.hasNext())
    {
      String mdsName = (String)declareEntry.next();
      ArrayList recList = (ArrayList)remoteRedirect.get(mdsName);

      // a peer without multi-destination support gets the remaining records one by one
      if ((!redirectCancel(recList, httpReq, mdsName, results)) && (recList.size() > 1))
      {
        // A single-element list is reused for each remaining record, so every retry names exactly
        // one DESTINATION.
        ArrayList tempList = new ArrayList(1);
        for (int i = 1; i < recList.size(); i++) {
          tempList.add(recList.get(i));
          redirectCancel(tempList, httpReq, mdsName, results);
          tempList.clear();
        }
      }
    }
  }

  /**
   * Builds pushURI?CANCEL=<id>&DESTINATION=<first record's destination>, then adds &PAPDEST=<PAP
   * address> for each further record, all UTF-8 URL-encoded; for example, push id p1 with records
   * a and b gives /push?CANCEL=p1&DESTINATION=a&PAPDEST=b. Only the first record's push id is
   * used. The method returns whether the peer sent x-rim-multidest-push-supported.
   */
  private boolean redirectCancel(ArrayList recList, HttpRequest httpReq, String mdsName, PushCancelResult results)
    throws Exception
  {
    boolean redirectSupported = false;
    String pushURI = RimPublicProperties.getInstance().getProperty("push.servlet.uri", "/push");

    StringBuffer cancelURIBuf = new StringBuffer(pushURI);

    MessageRecord rec = (MessageRecord)recList.get(0);
    cancelURIBuf.append('?').append("CANCEL").append('=');
    cancelURIBuf.append(URLEncoder.encode(rec.getPushId(), "UTF-8"));
    cancelURIBuf.append('&');
    cancelURIBuf.append("DESTINATION").append('=');
    cancelURIBuf.append(URLEncoder.encode(rec.getDestination(), "UTF-8"));
    for (int i = 1; i < recList.size(); i++) {
      rec = (MessageRecord)recList.get(i);
      cancelURIBuf.append('&');
      cancelURIBuf.append("PAPDEST").append('=');
      cancelURIBuf.append(URLEncoder.encode(rec.getPapAddress(), "UTF-8"));
    }

    // Overwrites the URI on the caller's shared request, so each call replaces the URI set by the
    // previous one.
    httpReq.setRequestURI(cancelURIBuf.toString());
    PapEndpoint endpoint = MappingCache.getInstance().getEndpoint(mdsName);
    SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_REDIRECTING_MESSAGE") + endpoint.getHost() + ":" + endpoint.getPort());

    String message = null;
    try {
      HttpURLConnection httpConn = openConnection2(httpReq, endpoint.getHost(), endpoint.getPort(), endpoint.isSecure());
      // Reading a header field makes the connection fetch the response, so the support flag is
      // known before the status code is examined.
      redirectSupported = httpConn.getHeaderField("x-rim-multidest-push-supported") != null;
      message = "1000";

      String address = ((MessageRecord)recList.get(0)).getPapAddress();

      int statusCode = httpConn.getResponseCode();
      // A non-200 response with X-RIM-PAP-CODE reports that code for the first address; a non-200
      // response without it is thrown into the catch below.
      if (statusCode != 200) {
        message = httpConn.getHeaderField("X-RIM-PAP-CODE");
        if (message == null) {
          throw new ServiceException(SharedLogger.getResource("PUSHSERVICE_REDIRECT_FAILED") + statusCode);
        }
      }

      results.addResult(address, message);
      // further results arrive as numbered headers of the form "<address> <code>"
      int declareCount = 0;
      String declareEntry = null;
      while ((declareEntry = httpConn.getHeaderField("cancel-result-" + declareCount)) != null) {
        // Splitting at the last space keeps addresses that contain spaces intact; for example, "a
        // b 1000" gives the address "a b" and the code 1000.
        int splitIdx = declareEntry.lastIndexOf(32);
        results.addResult(declareEntry.substring(0, splitIdx), declareEntry.substring(splitIdx + 1));
        declareCount++;
      }
      return redirectSupported;
    } catch (Exception e) {
      // If the connection failed before support was known, only the first record gets the error
      // code; once the peer has advertised multi-destination support, every record in the list
      // gets it.
      for (int i = 0; i < recList.size(); i++) {
        rec = (MessageRecord)recList.get(i);
        message = new PushResultException(e).getStatusCode();
        results.addResult(rec.getPapAddress(), message);
        if (!redirectSupported) break;
      }
    }
    return redirectSupported;
  }

  /**
   * Builds an http or https URL from the host, the port and the request URI, copies the request's
   * headers, method and non-empty body, then connects. Any failure is wrapped in a
   * ServiceException, and the caller takes ownership of the returned connection.
   */
  public HttpURLConnection openConnection2(HttpRequest httpReq, String host, int port, boolean secure) throws ServiceException {
    try {
      String protocol = "http";
      if (secure) {
        protocol = protocol + "s";
      }

      URL u = new URL(protocol, host, port, httpReq.getRequestURI());

      HttpURLConnection httpConn = (HttpURLConnection)u.openConnection();

      if (secure) {
        ((HttpsURLConnection)httpConn).setHostnameVerifier(this.hostnameVerifier);
      }

      Enumeration headerIter = httpReq.getHeaders();
      while (headerIter.hasMoreElements()) {
        HttpHeader header = (HttpHeader)headerIter.nextElement();
        String name = header.getName();
        // Host, connection and keep-alive describe the original hop, so they are left for the new
        // connection to set itself.
        if ((!"host".equalsIgnoreCase(name)) && (!"connection".equalsIgnoreCase(name)) && (!"keep-alive".equalsIgnoreCase(name))) {
          httpConn.setRequestProperty(header.getName(), header.getValue());
        }
      }

      httpConn.setRequestMethod(httpReq.getMethod());
      httpConn.setAllowUserInteraction(false);
      httpConn.setDoInput(true);

      byte[] content = httpReq.getContent();
      if ((content != null) && (content.length > 0)) {
        httpConn.setDoOutput(true);
        DataOutputStream outputStream = new DataOutputStream(new BufferedOutputStream(httpConn.getOutputStream()));
        outputStream.write(content);
        outputStream.flush();
      } else {
        httpConn.setDoOutput(false);
      }

      httpConn.connect();

      return httpConn;
    } catch (Exception t) {
      throw new ServiceException(t.getMessage(), t);
    }
  }

  /**
   * The TRANSPORT method is marked unconfirmed at once. Otherwise every device address must
   * qualify: an rp parameter in RimVia decides, and when it is absent the user-agent version
   * decides; a qualifying device must then also be using a reliable port. If none qualify,
   * APPLICATION-PREFERRED gives unconfirmed and any other method throws; an empty address list
   * counts as not confirmed.
   */
  public void confirmDelivery(PushRequestHandler req, MessageRecord rec)
    throws PushDeliveryMethodException
  {
    String deliverMethod = req.getDeliveryMethod();
    if ("TRANSPORT".equals(deliverMethod)) {
      rec.setDeliveryConfirmation("unconfirmed");
      return;
    }

    boolean confirmDelivery = false;
    for (String address : rec.getDeviceAddresses()) {
      // Reset for each address, so the final value reflects the last address checked.
      confirmDelivery = false;
      DeviceStorage storageSrv = DeviceStorage.getDeviceStorageFor(address);
      boolean rpSet = false;
      try {
        // the first parenthesised field of RimVia may carry an "rp" parameter
        DeviceStorageRecord storageRec = storageSrv.get("RimVia");
        if (storageRec != null) {
          String rimVia = (String)storageRec.getData();
          StringTokenizer fieldTokenizer = new StringTokenizer(rimVia);
          while (fieldTokenizer.hasMoreTokens()) {
            String field = fieldTokenizer.nextToken();
            // Only the first parenthesised token is examined; the break that follows ends the
            // search whether or not it held rp. For example, "(x=1;rp=1)" sets rpSet and confirms.
            if ((field.charAt(0) == '(') && (field.charAt(field.length() - 1) == ')')) {
              String paramsLiteral = field.substring(1, field.length() - 1);
              StringTokenizer paramTokenizer = new StringTokenizer(paramsLiteral, ";");
              while (paramTokenizer.hasMoreTokens()) {
                String param = paramTokenizer.nextToken();
                int equalIdx = param.indexOf('=');
                String paramName = param.substring(0, equalIdx);
                if (paramName.trim().equalsIgnoreCase("rp")) {
                  String paramVal = param.substring(equalIdx + 1).trim();
                  rpSet = true;
                  // rp=0 still sets rpSet, so the user agent is not consulted and the device does
                  // not qualify.
                  confirmDelivery = paramVal.equals("1");
                  break;
                }
              }
              break;
            }
          }
        }
      }
      catch (Exception e) {
      }
      try {
        if (!rpSet) {
          DeviceStorageRecord storageRec = storageSrv.get("UserAgent");
          if (storageRec != null) {
            String userAgent = (String)storageRec.getData();
            if (userAgent != null) {
              StringTokenizer fieldTokenizer = new StringTokenizer(userAgent);
              while ((!confirmDelivery) && (fieldTokenizer.hasMoreTokens())) {
                String field = fieldTokenizer.nextToken();
                if (field.startsWith("BlackBerry")) {
                  // The version is read after the last '/'; for example, "X/4.2.1" gives major 4
                  // and minor 2 and qualifies, while "X/2.6" gives 2 and 6 and does not.
                  String fullVersion = field.substring(field.lastIndexOf('/') + 1);
                  StringTokenizer versionTokenizer = new StringTokenizer(fullVersion, ".");
                  int majorVersion = Integer.parseInt(versionTokenizer.nextToken());
                  int minorVersion = Integer.parseInt(versionTokenizer.nextToken());
                  // version 4 and later, or 2.7 and later in the 2.x line
                  if ((majorVersion >= 4) || ((majorVersion == 2) && (minorVersion >= 7)))
                    confirmDelivery = true;
                }
              }
            }
          }
        }
        // A device that qualifies by rp or by version still fails unless the request's port is in
        // the reliable list.
        if (confirmDelivery)
          confirmDelivery = isReliablePort(req.getPort());
      }
      catch (Exception e)
      {
      }

      // All or nothing: the first address that does not qualify ends the loop with confirmDelivery
      // false.
      if (!confirmDelivery) {
        break;
      }
    }
    if (confirmDelivery) {
      rec.setDeliveryConfirmation("confirmed");
    } else if ("APPLICATION-PREFERRED".equals(deliverMethod)) {
      rec.setDeliveryConfirmation("unconfirmed");
    }
    else
      throw new PushDeliveryMethodException();
  }

  /**
   * Matches the port against the comma-separated push.application.reliable.ports (default 7874).
   * Entries are not trimmed, so a non-numeric entry throws NumberFormatException, which
   * confirmDelivery catches.
   */
  private boolean isReliablePort(int port)
  {
    String portStr = RimPublicProperties.getInstance().getProperty("push.application.reliable.ports", "7874");
    StringTokenizer ports = new StringTokenizer(portStr, ",");
    while (ports.hasMoreTokens()) {
      String currPortStr = ports.nextToken();
      if (port == Integer.parseInt(currPortStr)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Looks the pin up in the mapping cache. On a miss, a non-zero ACL.Mask or the MDSMode system
   * property set to SIMULATOR rejects the push; otherwise a record naming this server's MDSName
   * and carrying the pin is returned.
   */
  private DeviceRecord resolveDestination(String pin)
    throws ServiceException
  {
    DeviceRecord result = MappingCache.getInstance().getDevice(pin);
    if (result == null) {
      boolean isIppp = Long.parseLong(RimPublicProperties.getInstance().getProperty("ACL.Mask", "0")) != 0;
      if ((isIppp) || ("SIMULATOR".equals(System.getProperty("MDSMode")))) {
        throw new PushRejectedException(SharedLogger.getResource("COULD_NOT_MAP_DEVICE") + " " + pin + " " + SharedLogger.getResource("TO_IPPP_HOST"));
      }

      result = new DeviceRecord(RimPublicProperties.getInstance().getProperty("MDSName"), null, null, pin, null, null);
    }

    return result;
  }

  /**
   * Both listener callbacks route to handleConnectionStatus with notification on; this one passes
   * no cause.
   */
  public void onFailure(String pin)
  {
    handleConnectionStatus(pin, null, true);
  }

  public void onFailureWithCause(String pin, Throwable cause)
  {
    handleConnectionStatus(pin, cause, true);
  }

  /**
   * Uses the pin as the findRecord key; a lookup error is logged and treated as no record. When a
   * record is found, it is completed through updateStatus and the egress thread is then woken with
   * notifyAll so it re-checks its work; when none is found, the thread is not woken.
   */
  private void handleConnectionStatus(String pin, Throwable cause, boolean sendNotify)
  {
    MessageRecord rec = null;
    try {
      rec = this.recordManager.findRecord(pin, true);
    } catch (ServiceException e) {
      SharedLogger.log(4, SharedLogger.getResource("PUSHSERVICE_FAILED") + ": (handleConnectionStatus) " + e.toString());
    }
    if (rec != null) {
      rec.setStatus("delivered");
      updateStatus(rec, cause, sendNotify);
    } else {
      return;
    }
    synchronized (this.egressThread) {
      this.egressThread.notifyAll();
    }
  }

  /**
   * Completes a record at most once: the null completion-time check runs under the record's lock,
   * so a second call does nothing and cannot send a duplicate notification. A persisted record is
   * updated in the store, and a failure there is logged and does not block the notification.
   */
  public void updateStatus(MessageRecord rec, Throwable cause, boolean sendNotify)
  {
    if (rec != null)
      synchronized (rec) {
        if (rec.getCompletedTime() == null) {
          rec.setActive(false);
          rec.setError(cause);
          rec.setCompletedTime(new Date());
          if (rec.isPersisted()) {
            try {
              this.messageStore.update(rec);
            }
            catch (ServiceException e)
            {
              SharedLogger.log(4, SharedLogger.getResource("PUSH_UPDATE_DB_FAILED") + ": " + e.toString());
            }
          }

          if (sendNotify)
            sendNotification(rec);
        }
      }
  }

  /**
   * Sends nothing without a notify URL; for a group record the notification may be replaced by the
   * stored record or dropped.
   */
  public void sendNotification(MessageRecord rec)
  {
    if (rec.getNotifyUrl() != null) {
      if (rec.isGroup()) {
        rec = resolveGroupNotification(rec);
      }
      if (rec != null)
        PushNotificationThread.enqueue(new PushNotifier(rec));
    }
  }

  /**
   * A group served by one server, or an unauthorized error, notifies with the record as it is.
   * Otherwise the stored record is returned only when it is complete, its server list matches this
   * record's in size, this server's name is last in that list, and its status is not rejected. For
   * example, with a stored list [A, B], server B returns the stored record while server A returns
   * null; a missing database also gives null.
   */
  private MessageRecord resolveGroupNotification(MessageRecord rec)
  {
    PushResultException pushEx = rec.getErrorResult();

    if ((rec.getMdsNames().size() == 1) || ((pushEx != null) && ((pushEx.getCause() instanceof PushUnauthorizedException))))
    {
      return rec;
    }
    try
    {
      if (!this.messageStore.isAvailable()) {
        SharedLogger.log(2, SharedLogger.getResource("PUSHSERVICE_NO_DB_FOR_GROUP_NOTIFICATION"));
        return null;
      }
      MessageRecord oldRec = this.messageStore.load(rec.getPushId());

      List members = oldRec.getMdsNames();
      String myMds = RimPublicProperties.getInstance().getProperty("MDSName");
      // only the last MDS of the group sends the notification, once all parts are done
      if ((oldRec.getCompletedTime() == null) || (members.size() != rec.getMdsNames().size()) || (!((String)members.get(members.size() - 1)).equals(myMds)) || (oldRec.getStatus().equals("rejected")))
      {
        return null;
      }
      else return oldRec;
    } catch (ServiceException e) {
      SharedLogger.log(1, SharedLogger.getResource("PUSHSERVICE_FAILED") + " (shouldSendGroupNotification): " + e.toString());
    }
    return null;
  }

  /**
   * Queues a coverage flush for the push id only when the flag is true.
   */
  public void sendAck(String pushID, boolean sendAck)
  {
    if (sendAck)
      PushNotificationThread.enqueue(new CoverageFlushTask(pushID));
  }

  /**
   * These accessors return the components built by initialize and are null before it runs.
   */
  public PushDatabase getMessageStore()
  {
    return this.messageStore;
  }

  public PushStatusService getRecordManager()
  {
    return this.recordManager;
  }

  public DelayedDeliveryThread getIngressThread()
  {
    return this.ingressThread;
  }

  public SuspendedDeliveryThread getEgressThread()
  {
    return this.egressThread;
  }
}
