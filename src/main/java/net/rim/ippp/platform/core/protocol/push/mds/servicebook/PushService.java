/*
 * Sends push requests to devices through the GME layer of the ByteStream it was built with.
 * pushMessage builds one request from a ConfigServletBase's service record, or one request per
 * byte array in a ProfileBatch, and returns null for any other type. Each request goes to the
 * lowercased PIN with a fresh IdGenerator tag and is logged in hex. For a batch with an origin, a
 * PushTarget is stored in the inherited pendingTargets table and ExpiryTask jobs are put on the
 * inherited scheduler after timeoutSeconds, which only setProperties sets.
 */
package net.rim.ippp.platform.core.protocol.push.mds.servicebook;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import net.rim.ippp.platform.core.util.IdGenerator;
import net.rim.ippp.impl.core.http.admin.config.service.browser.ConfigServletBase;
import net.rim.ippp.platform.core.protocol.push.mds.servicebook.message.ProfileBatch;
import net.rim.ippp.platform.core.service.handler.AuthorizationExecutor;
import net.rim.web.server.service.push.command.PushCancelResult;
import net.rim.ippp.platform.core.service.handler.PushHandler;
import net.rim.shared.management.ManagementException;
import net.rim.ippp.platform.core.engine.gateway.error.ErrorHandler;
import net.rim.ippp.platform.core.engine.gateway.base.PushServiceBase;
import net.rim.ippp.platform.core.engine.gateway.base.ExpiryTask;
import net.rim.ippp.platform.core.engine.gateway.request.PushRequest;
import net.rim.ippp.translation.ByteStream;
import net.rim.ippp.translation.GmeLayer;
import net.rim.ippp.util.HexUtil;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceBroker;

/**
 * The PushService pushes service records and service data to devices.
 *
 */
public class PushService extends PushServiceBase implements ServiceBook2, AuthorizationExecutor
{
  private ServiceBroker serviceBroker;
  private Properties properties;
  /**
   * This is the delay before each ExpiryTask runs. It stays 0 until setProperties is called.
   */
  private long timeoutSeconds;

  /**
   * Holds the lowercased PIN of the latest message. It is shared across calls and written only
   * inside the synchronized pushMessage.
   */
  private String appId;

  public PushService(ByteStream at)
  {
    super(at);
  }

  /**
   * A handled type returns a new PushCancelResult even when createRequest gave null or a Throwable
   * was caught and passed to ErrorHandler. A null PIN makes toLowerCase throw
   * NullPointerException, which ends up on that same path.
   */
  public synchronized PushCancelResult pushMessage(PushHandler message, boolean sendResponse)
  {
    try
    {
    	GmeLayer gmeLayer = getStream().getGmeLayer();
      Object pushResult = null;

      //Push a single service record.
      if(message instanceof ConfigServletBase)
      {
        ConfigServletBase checkin = (ConfigServletBase)message;

        PushRequest request = createRequest(checkin.getServiceRecord(), checkin.getRecordParameters());
        // When createRequest gives null, nothing is sent or logged.
        if(request != null)
        {
          Integer gmeTag = new Integer(IdGenerator.nextId());
          appId = checkin.getPin().toLowerCase();
          request.setDestination(appId);
          request.setTag(gmeTag);
          gmeLayer.send(request);

          StringBuffer text = new StringBuffer();

          text.append(SharedLogger.getResource("SBPUSH_ACTION"));
          text.append(' ');
          text.append(SharedLogger.getResource("SERVICE_RECORD_SENT_TO_PIN"));
          text.append(' ');
          text.append(appId);
          text.append(' ');
          text.append(SharedLogger.getResource("GMETAG"));
          text.append(' ');
          text.append(gmeTag);
          text.append(" [");
          text.append(HexUtil.toSpacedHexWrapped(request.getData()));
          text.append(']');

          // Logs at level 4: the action, the PIN, the tag and the request bytes in spaced hex.
          SharedLogger.log(4, text.toString());
        }
      }
      //Push each entry of a batch of service data.
      else if(message instanceof ProfileBatch)
      {
        ProfileBatch batch = (ProfileBatch)message;

        // An empty vector sends nothing and still returns a result. A Throwable part-way through
        // leaves the earlier entries already sent and skips the rest.
        Vector spis = batch.getServiceData();
        for(int i=0; i<spis.size(); i++)
        {

          byte [] serviceData = (byte[])spis.elementAt(i);

          PushRequest request = new PushRequest(serviceData);
          Integer gmeTag = new Integer(IdGenerator.nextId());
          appId = batch.getPin().toLowerCase();
          request.setDestination(appId);
          request.setTag(gmeTag);

          String address = batch.getOrigin();

          // Without an origin, any target an earlier batch left stored for this PIN is removed.
          if(address != null)
          {
            PushTarget resultData = new PushTarget();
            resultData.setOrigin(address);
            resultData.setAddress(appId);
            resultData.setMdsName(batch.getMdsName());
            if(i == 0) //just add it once.
            {
              ((Hashtable) pendingTargets).put(appId,resultData);
            }

            // A task is scheduled on every pass, so a batch of three entries queues three
            // ExpiryTasks for one PIN, each timeoutSeconds after it is scheduled.
            scheduler.schedule(new ExpiryTask(appId),timeoutSeconds,TimeUnit.SECONDS);
          }
          else
          {
            pendingTargets.remove(appId);
          }

          gmeLayer.send(request);

          StringBuffer text = new StringBuffer();

          text.append(SharedLogger.getResource("SBPUSH_ACTION"));
          text.append(' ');
          text.append(SharedLogger.getResource("SERVICE_RECORD_SENT_TO_PIN"));
          text.append(' ');
          text.append(appId);
          text.append(' ');
          text.append(SharedLogger.getResource("GMETAG"));
          text.append(' ');
          text.append(gmeTag);
          text.append(" [");
          text.append(HexUtil.toSpacedHexWrapped(serviceData));
          text.append(']');

          SharedLogger.log(4, text.toString());
        }
      }
      else
      {
        return null; //unsupported message type
      }
    }
    catch(Throwable t)
    {
      ErrorHandler.handle(t);
    }
    return new PushCancelResult();
  }

  public void setServiceBroker(ServiceBroker s)
  {
    serviceBroker = s;
  }

  public ServiceBroker getServiceBroker()
  {
    return serviceBroker;
  }

  public void setProperties(Properties p)
  {
    properties = p;
    //override default timeout
    try
    {
      // Reads the timeout in seconds. "600" gives 600, a missing property gives 3600, and "abc"
      // throws NumberFormatException and falls back to 3600. p must not be null.
      timeoutSeconds = Long.parseLong(p.getProperty("sb.notification.timeout", "3600"));
    }
    catch(NumberFormatException nfe)
    {
      timeoutSeconds = 3600;
    }
  }

  public void checkProperties(Properties properties) throws ManagementException
  {
  }

  public void start()
  {
  }

  public boolean isStarted()
  {
    // Reports started no matter whether start or stop has been called.
    return true;
  }

  public void stop()
  {

    // Shuts down the inherited scheduler at once, and start does nothing to recreate it.
    scheduler.shutdownNow();
  }

  public String getName()
  {
    return SERVICE_NAME;
  }

  public void reset()
  {

  }

  public Properties getProperties()
  {
    return properties;
  }
}
