/*
 * Central dispatcher of the GME layer. processOutgoing prepares each message by encrypting data
 * payloads, tracking status and filling in transaction id, source and relay id. It then either
 * sends the message straight to the outbound router or puts it in a QueuesManager that a
 * background thread drains about once a second. Delivery status callbacks complete tracking and
 * acknowledge the queue, and packets and notifications going up are routed to the EP2P output or
 * the higher-layer output. initLayers must run before messages arrive, because the router,
 * higher-layer output and tracker are set only there.
 */
package net.rim.protocol.gme.implementation;

import java.util.Arrays;
import java.util.Properties;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.LoadTestResults;
import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.protocol.gme.compressionencryption.PayloadCipher;
import net.rim.protocol.gme.compressionencryption.CodecRegistry;
import net.rim.protocol.gme.implementation.logging.GmeLogger;
import net.rim.protocol.gme.implementation.message.DataMessage;
import net.rim.protocol.gme.implementation.message.GmeMessage;
import net.rim.protocol.gme.implementation.message.MessageDispatcher;
import net.rim.protocol.gme.implementation.message.ProtocolConstants2;
import net.rim.protocol.gme.implementation.tracker.MessageSink;
import net.rim.protocol.gme.implementation.tracker.MessageTracker;
import net.rim.utility.StampGenerator;
import net.rim.shared.service.log.LogService;

public class MessageActions implements Runnable, MessageDispatcher, ProtocolConstants2, MessageSink
{
  protected OutboundRouter outboundRouter;

  protected OutputToHigherLayers dispatcher;

  protected OutputToEp2p ep2pOutput;

  protected MessageTracker statusSender;

  protected byte[] defaultLowerLayerId;

  protected byte[] defaultData; // just to handle relay id if one is not present

  protected Properties notificationProperties;

  private QueuesManager sendQueue;

  // Master switches
  protected static boolean debugEnabled = false;

  // Master switches
  protected static boolean loadTestEnabled = false;

  // LoadTest indentifier 
  private int loadTestId;  
  
  /**
   * Works like the three-argument constructor but also stores the fallback relay id. Without it,
   * messages that lack a relay id keep none.
   */
  public MessageActions(ThreadGroup threadGroup, byte[] defaultLowerLayerId, byte[] defaultData,
      Properties notificationProperties)
  {
    this(threadGroup, defaultLowerLayerId, notificationProperties);
    this.defaultData = defaultData;
  }

  public MessageActions(ThreadGroup threadGroup, byte[] defaultLowerLayerId,
      Properties notificationProperties)
  {
    this.defaultLowerLayerId = defaultLowerLayerId;
    this.notificationProperties = notificationProperties;
    sendQueue =  new QueuesManager(threadGroup);    
    // The send thread starts inside the constructor, before initLayers has set the outbound
    // router.
    new Thread(threadGroup, this, "GME::SendToClientThread").start();
  }

  public void initLayers(OutputToHigherLayers dispatcher, OutboundRouter outboundRouter, MessageTracker statusSender)
  {
    this.dispatcher = dispatcher;
    this.outboundRouter = outboundRouter;
    this.statusSender = statusSender;
    // The load-test counter is registered only if the static switch was turned on before
    // initLayers; passDataDown increments it later.
    if (loadTestEnabled) {
      this.loadTestId = LoadTestResults.register("GME");
    }
  }

  public static boolean isDebugEnabled()
  {
    return debugEnabled;
  }

  @Override
  public void deliverMessage(int transactionId, byte delivery, String lowerLayerId, boolean rfc4594Recipient)
  {
    try
    {

      // Recipients flagged rfc4594 go to the EP2P output only when one was set through
      // setEp2pOutput. Otherwise the higher-layer output gets the notification, and any throwable
      // is logged and swallowed.
      if (rfc4594Recipient && ep2pOutput != null)
      {
        ep2pOutput.sendNotification(delivery, lowerLayerId.getBytes(), transactionId);
      }
      else
      {
        dispatcher.sendNotification(delivery, lowerLayerId.getBytes(), transactionId);
      }
    }
    catch (Throwable t)
    {
      GmeLogger.logException("MessageActions", "messageProcessed", t);
    }
  }

  @Override
  public void onDeliveryStatus(byte status, int transactionId)
  {
    // Tracking is completed before the queue is acknowledged, and both use the same transaction
    // id.
    statusSender.complete(transactionId, status);
    sendQueue.acknowledge(transactionId);
  }
  
  public void passDataDown(GmeMessage message)
  {
    try
    {
      if (loadTestEnabled)
      {
        LoadTestResults.inc(loadTestId);
      }

      // Throwables from routing are logged here, so neither the send thread nor the caller of
      // processOutgoing sees them.
      outboundRouter.send(message);
    }
    catch (Throwable t)
    {
      GmeLogger.logException("MessageActions", "passDataDown", t);
    }
  }

  @Override
  public void sendToHigherLayer(byte[] recipient, HigherLayerPacket lowerLayerPacket)
  {
    String key = new String(recipient);
    // The recipient bytes become the routing key using the platform default charset. Ack-required
    // packets go to EP2P when an EP2P output is present.
    if (lowerLayerPacket.isAckRequired() && ep2pOutput != null)
    {
      ep2pOutput.sendPacket(key, lowerLayerPacket);
    }
    else
    {
      dispatcher.sendPacket(key, lowerLayerPacket);
    }
  }

  @Override
  public void processOutgoing(GmeMessage msg)
  {
    if (msg.getCommand() == 3)
    {
      DataMessage data = (DataMessage) msg;
      boolean pushbackFlag = data.isPushBackFlag();

      try
      {
        PayloadCipher encryptor = null;
        byte[] encrypted = null;

        // With confirmed destinations, an encryptor is chosen only when the push-back flag is set.
        // Otherwise the protocol signature content id gets the fallback codec, and any other
        // content id gets a codec selected by lowercased destination, push-back flag and the
        // datapush feature.
        if (msg.hasConfirmedDestinationsSet())
        {
          if (pushbackFlag)
          {
            encryptor = CodecRegistry.getDefaultEncrypted();
          }
        }
        else if (Arrays.equals(msg.getContentId(), PROTOCOL_SIGNATURE))
        {
          encryptor = CodecRegistry.getFallbackEncrypted();
        }
        else
        {
          encryptor = CodecRegistry.select(new String(msg.getDestination()).toLowerCase(), pushbackFlag, Features.hasFeature("datapush"));
        }

        // Encryption is required unless the message has confirmed destinations and no push-back
        // flag, in which case the payload passes through unchanged. If encryption is required and
        // no encryptor was found, the throw is logged by the catch below and the message is
        // dropped.
        if (encryptor == null && (!msg.hasConfirmedDestinationsSet() || pushbackFlag))
        {
          throw new SecurityException("No encryption enabled for user");
        }
        else
        {
          if (!msg.hasConfirmedDestinationsSet() || pushbackFlag)
          {
            encrypted = encryptor.encrypt(msg.getDestination(), data.getPayload());
          }
          else
          {
            encrypted = data.getPayload();
          }

          // A null result drops the message without tracking or sending it.
          if (encrypted == null)
          {
            GmeLogger.log(LogService.LEVEL_ERROR, "GME Encryption Error: "
                  + new String(msg.getDestination()) + " NULL returned from compress()");
            return;
          }
          else
          {
            data.setPayload(encrypted);
            // a missing id is assigned before tracking, so the entry is kept under the final id
            if (msg.getTransactionId() == 0)
            {
              msg.setTransactionId(StampGenerator.getStamp());
            }
            statusSender.track(msg.getTransactionId(), new String(msg.getContentId()),
                msg.hasConfirmedDestinationsSet(), msg.getTimestamp());
          }
        }
      }
      catch (SecurityException se)
      {
        GmeLogger.log(LogService.LEVEL_ERROR, "GME Encryption Error: "
            + new String(msg.getDestination()) + " " + se.getMessage());
        return;
      }
    }
    else if ((msg.getCommand() == 252) && (msg.isReplied()))
    {
      // Replied command 252 messages are tracked with the same fields as data messages.
      statusSender.track(msg.getTransactionId(), new String(msg.getContentId()), msg.hasConfirmedDestinationsSet(), msg.getTimestamp());
    }

    // generate a transaction id if none was set
    if (msg.getTransactionId() == 0)
    {
      msg.setTransactionId(StampGenerator.getStamp());
    }

    msg.setDispatcher(this);

    msg.setVersion(32);
    
    // The message's own lower layer id becomes the source only when it is non-null and the default
    // id is non-empty; otherwise the default id is used.
    if (!(defaultLowerLayerId.length > 0 && msg.getLowerLayerId() != null))
    {
      msg.setSource(defaultLowerLayerId);
    }
    else
    {
      msg.setSource(msg.getLowerLayerId().getBytes());
    }
    
    // defaultData fills a missing or empty relay id, except for sequence 1 and when the object was
    // built without defaultData.
    if (msg.getSequence() != 1 && (msg.getRelayId() == null || msg.getRelayId().length == 0)
        && defaultData != null)
    {
      msg.setRelayId(defaultData);
    }

    // messages that need an ack go through the flow-controlled queue
    if (msg.isAckRequired())
    {
      sendQueue.enqueue(msg);
    }
    else
    {
      passDataDown(msg);
    }
  }

  @Override
  public void run()
  {
    for (;;)
    {
      try
      {
        // This while acts as an if. The thread exits only when the queue is empty and the protocol
        // is stopped, so queued messages are still flushed after a stop.
        while (sendQueue.isEmpty() && GmeProtocol.isStopped())
        {
          return;
        }
        
        GmeMessage message = null;
        
        // Drains everything poll returns and then sleeps one second, so a message queued during
        // the sleep can wait up to that long.
        while ((message = sendQueue.poll()) != null)
        {
          passDataDown(message);
        }
        
        Thread.sleep(1000);
      }
      catch (InterruptedException e)
      {
        // interrupted while sleeping; keep polling
      }
      catch (Throwable t)
      {
        GmeLogger.logException("MessageActions", "run", t);
        // Any throwable other than an interrupt ends the send thread for good. Failures inside
        // passDataDown never reach here because it catches its own.
        return;
      }
    }
  }

  protected void setEp2pOutput(OutputToEp2p ep2pOutput)
  {
    this.ep2pOutput = ep2pOutput;
  }

  public static void setLoadTestEnabled(boolean loadTestEnabled)
  {
    MessageActions.loadTestEnabled = loadTestEnabled;
  }

  public static void setDebugEnabled(boolean debugEnabled)
  {
    MessageActions.debugEnabled = debugEnabled;
  }
  
}
