/*
 * Reads packets from one service-to-service input stream on its own thread and pushes each one
 * into the dispatcher's outgoing path. A higher-layer packet either skips message building and
 * goes straight back up through sendToHigherLayer, or handleHigherLayerPacket turns it into a GME
 * message whose type depends on payload, compression flag and fragment index. Any other packet is
 * already a GmeMessage and is dispatched as it is. The loop runs until the thread is interrupted.
 */
package net.rim.protocol.gme.implementation;

import java.io.InterruptedIOException;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.protocol.gme.GmePacket;
import net.rim.protocol.gme.GmePacketType;
import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.protocol.gme.implementation.logging.GmeLogger;
import net.rim.protocol.gme.implementation.message.DataMessage;
import net.rim.protocol.gme.implementation.message.DeliveryMessage;
import net.rim.protocol.gme.implementation.message.GmeMessage;
import net.rim.protocol.gme.implementation.message.MessageDispatcher;
import net.rim.protocol.gme.implementation.message.TransactionFailureMessage;
import net.rim.protocol.gme.implementation.message.TransactionMessage;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.shared.service.status.HealthMonitor;

public class IncomingMessagesFromHigherLayer extends Thread
{
  protected MessageDispatcher messageHandler;

  protected ServiceToServiceFilterInputStream inputStream;

  public IncomingMessagesFromHigherLayer()
  {
  }

  public IncomingMessagesFromHigherLayer(ThreadGroup threadGroup,
      MessageDispatcher dispatcher, ServiceToServiceFilterInputStream inputStream)
  {
    // The thread name carries the source service id, so each reader in a thread dump can be
    // matched to its pipe.
    super(threadGroup, "GME::IncomingMessagesFromHigherLayer"
        + inputStream.getSourceServiceId());
    this.messageHandler = dispatcher;
    this.inputStream = inputStream;
  }

  public void handleHigherLayerPacket(HigherLayerPacket lowerLayerPacket)
  {
    GmeMessage newMessage = null;

    // A payload makes a DataMessage. Without one, a compressed packet becomes a DeliveryMessage
    // for fragment index 0 or a TransactionFailureMessage for index 0x30 or above, and an
    // uncompressed packet becomes a TransactionMessage.
    if (lowerLayerPacket.getPayload() == null)
    {
      if (lowerLayerPacket.isCompressed())
      {
        if (lowerLayerPacket.getFragmentIndex() == 0)
        {
          newMessage = new DeliveryMessage();
        }
        else if (lowerLayerPacket.getFragmentIndex() >= 0x30)
        {
          newMessage = new TransactionFailureMessage();
        }

      }
      else
      {
        newMessage = new TransactionMessage();
      }
    }
    else
    {
      newMessage = new DataMessage();
      ((DataMessage) newMessage).setPayload(lowerLayerPacket.getPayload());
      ((DataMessage) newMessage).setPushBackFlag(lowerLayerPacket.isUrgent());
    }

    newMessage.setDispatcher(messageHandler);
    newMessage.setDestination(lowerLayerPacket.getHeader());

    // The compression flag doubles as the delivery-requested flag, and it is cleared again below
    // for commands 252 and 253.
    newMessage.setDeliveryRequested(lowerLayerPacket.isCompressed());

    newMessage.setTransactionId(lowerLayerPacket.getSequence());
    newMessage.setContentId(lowerLayerPacket.getExtension());
    newMessage.setAckRequired(lowerLayerPacket.isFlowControlEnabled());
    newMessage.setUsePushBack(lowerLayerPacket.getUsePushBack());
    newMessage.setLowerLayerId(lowerLayerPacket.getLowerLayerId());
    newMessage.setHasConfirmedDestinations(lowerLayerPacket.isAckRequired());
    // A status of 0 maps to sequence 2 and any other status is copied, so status 0 gives 2 and
    // status 5 gives 5.
    if (lowerLayerPacket.getStatus() == 0)
    {
      newMessage.setSequence(2);
    }
    else
    {
      newMessage.setSequence(lowerLayerPacket.getStatus());
    }

    // The cast relies on a command 252 message being the DeliveryMessage built above. The packet
    // sequence becomes the confirmed transaction id, and the lower layer id bytes become the
    // confirmed data when present.
    if (newMessage.getCommand() == 252)
    {
      newMessage.setDeliveryRequested(false);

      ((DeliveryMessage) newMessage).setConfirmedTransactionId(lowerLayerPacket.getSequence());

      if (lowerLayerPacket.getLowerLayerId() != null)
      {
        ((DeliveryMessage) newMessage).setConfirmedData(lowerLayerPacket.getLowerLayerId().getBytes());
      }
    }

    // The cast relies on a command 253 message being the TransactionFailureMessage built above.
    // The fragment index becomes its error code and the fragment data its error message.
    if (newMessage.getCommand() == 253)
    {
      newMessage.setDeliveryRequested(false);

      ((TransactionFailureMessage) newMessage).setTransactionId2(lowerLayerPacket.getSequence());
      ((TransactionFailureMessage) newMessage).setErrorCode(lowerLayerPacket.getFragmentIndex());
      ((TransactionFailureMessage) newMessage).setErrorMessage(lowerLayerPacket.getFragmentData());
    }

    newMessage.setRelayId(lowerLayerPacket.getChecksum());

    newMessage.setAttempts(lowerLayerPacket.getRetryCount());
    newMessage.setTimestamp(lowerLayerPacket.getTimestamp()); 

    // The finished message is handed over on this reader thread, so the next read waits until
    // processOutgoing returns.
    messageHandler.processOutgoing(newMessage);
  }

  @Override
  public void run()
  {
    // BES mode is read once. The health flag is set to 1 before the loop and back to 0 after it,
    // so it shows whether this reader is running.
    final boolean isBES = MDSMode.isBES();
    if(isBES)
    {
      HealthMonitor.getInstance().connect("GME_INCOMING_MSG_FROM_HIGHER_LAYER_RUNNING", 0, 1);
    }

    while (!isInterrupted())
    {
      try
      {
        GmePacket lowerLayerPacket = (GmePacket) inputStream.readPacket();

        if (lowerLayerPacket.getPacketType() == GmePacketType.GME_HIGHER_LAYER_PACKET)
        {
          HigherLayerPacket packet = (HigherLayerPacket)lowerLayerPacket;
          // A packet that needs an ack and carries routing tags skips GME message building. Its
          // lower layer id becomes the trailer, and it is sent back up keyed by its extension.
          if (packet.isAckRequired() && packet.getRoutingTags() != null)
          {
            // bypass GME message layer
        	  packet.setTrailer(packet.getLowerLayerId().getBytes());

            GmeLogger.logMessageFromAbove(packet.getTrailer(),
                packet.getHeader(), packet.getSequence(), packet.getExtension(), packet
                    .isCompressed(), packet.getPayload() == null ? 0 : packet
                    .getPayload().length);

            messageHandler.sendToHigherLayer(packet.getExtension(), packet);
          }
          else
          {
            GmeLogger.logMessageFromAbove(packet.getTrailer(),
                packet.getHeader(), packet.getSequence(),
                packet.getExtension(), packet.isCompressed(),
                packet.getPayload() == null ? 0 : packet.getPayload().length);

            handleHigherLayerPacket(packet);
          }
        }
        else
        {
          messageHandler.processOutgoing((GmeMessage)lowerLayerPacket);
        }
      }
      catch (InterruptedIOException e)
      {
        // An interrupted read sets the interrupt flag, so the while test ends the loop. Any other
        // throwable is only logged and reading continues.
        interrupt();
      }
      catch (Throwable t)
      {
        GmeLogger.logException("IncomingMessagesFromHigherLayer", "run", t);
      }
    }
    if(isBES)
    {
      HealthMonitor.getInstance().connect("GME_INCOMING_MSG_FROM_HIGHER_LAYER_RUNNING", 0, 0);
    }
  }
}
