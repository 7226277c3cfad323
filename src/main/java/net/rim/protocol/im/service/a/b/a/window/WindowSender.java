package net.rim.protocol.im.service.a.b.a.window;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.binding.toplayer.TopLayerAdapter;
import net.rim.protocol.im.service.header.Pdu;
import net.rim.protocol.im.service.header.TimedHeader;
import net.rim.shared.service.log.LogService;

/**
 * Sequences outgoing notifications (command 16) through a sliding window, holds them back while
 * the window is closed and releases them as acknowledgements arrive. It also counts incoming
 * notifications and sends an acknowledgement whenever their window fills.
 */
public class WindowSender extends TopLayerAdapter
{
  /**
   * receiveWindow starts with 0 as both last and acknowledged sequence, so the first notification
   * gets 1 and up to windowSize of them can be outstanding.
   */
  private static final long INITIAL_SEQUENCE_NUMBER = 1;

  /**
   * Tracks the notifications this sender numbered. lastSequence is the newest one sent, and
   * nextExpected is the newest one the peer acknowledged.
   */
  private final SequenceWindow receiveWindow;

  /**
   * Tracks incoming notification numbers. Its window size and max size come from the peer's
   * acknowledgement, and write() checks outgoing lengths against that max size.
   */
  private final SequenceWindow sendWindow;

  /**
   * Advanced even when a PDU is only queued, so pending PDUs keep their numbering order.
   */
  private long nextSequenceNumber;


  /**
   * Sent PDU's. As acknowledgements are received, oldest items are removed
   * from this queue.
   */
  private final Queue sentQueue;


  /**
   * Pending PDU's that are waiting to be sent. 
   */
  private final Queue pendingQueue;

  /**
   * Guards both queues, both windows and the sequence counter. Every WindowListener callback runs
   * while it is held.
   */
  private final Lock lock;

  private final WindowListener listener;


  public WindowSender(final WindowListener listener,
                      final int maxNotificationLength)
  {
    // The listener is mandatory, since both suspend and resume go through it.
    if (listener == null) {
      throw new NullPointerException();
    }
    this.listener = listener;

    nextSequenceNumber = INITIAL_SEQUENCE_NUMBER;
    sentQueue          = new LinkedList();
    pendingQueue       = new LinkedList();

    // maxNotificationLength is what attachSequenceHeader advertises to the peer as our maximum
    // size.
    receiveWindow = new SequenceWindow(nextSequenceNumber - 1,
                                       maxNotificationLength);

    // Until the first acknowledgement this uses the defaults: no sequence recorded, window 12, max
    // size 65536.
    sendWindow = new SequenceWindow();

    lock       = new ReentrantLock();
  }


  @Override
  public void send(final Object pdu)
  {
    final Pdu toSend = (Pdu) pdu;

    lock.lock();
    try {
      // The length check runs before numbering, so a rejected PDU never consumes a sequence
      // number.
      final int length    = toSend.getTotalLength(true);
      final int maxLength = sendWindow.getMaxSize();
      if (length > maxLength) {
        throw new IllegalArgumentException(
            "PDU is too large. Maximum allowed size: " + maxLength +
            ". Actual size: " + length);
      }

      // Only command 16 is windowed. Everything else goes out at once, with no retention.
      if (toSend.getCommand() == 16) {
        // Notifications are numbered and tracked by the window.
        toSend.setSequenceNumber(nextSequenceNumber++);

        if (receiveWindow.canSend()) {
          sendTracked(toSend);
        } else {
          // The window is closed: queue the PDU and pause the writer.
          pendingQueue.add(toSend);
          // Called for every queued PDU. The matching resumeWrite comes from processAck once the
          // pending queue is empty.
          listener.suspendWrite();
        }
      } else {
        sendUntracked(toSend);
      }
    } finally {
      lock.unlock();
    }
  }


  @Override
  public void doClose()
  {
    lock.lock();
    try {
      // Only the sent queue is dropped. Pending PDUs and both windows keep their state.
      sentQueue.clear();
    } finally {
      lock.unlock();
    }
  }


  @Override
  public boolean visitConnect(final Pdu pdu)
  {
    return processResponse(pdu);
  }


  @Override
  public boolean visitReconnect(final Pdu pdu)
  {
    // A reconnect must carry the acknowledgement header. Without it the error goes to the upper
    // listener and nothing is released.
    final TimedHeader header = pdu.removeType4Header();
    if (header != null) {
      processAck(header);
    } else {
      final Exception e =
        new Exception("Reconnect command is missing a required sequence header");
      getUpperListener().exceptionCaught(e);
    }

    return false;
  }


  @Override
  public boolean visitNull(final Pdu pdu)
  {
    return processResponse(pdu);
  }


  @Override
  public boolean visitMessage(final Pdu pdu)
  {
    final long incomingSequenceNumber = pdu.getSequenceNumber();

    lock.lock();
    try {

    // Before any notification is recorded, lastSequence is -1, so every non-negative number is
    // accepted. Duplicates return true, while accepted notifications return false.
    if (incomingSequenceNumber <= sendWindow.getLastSequence()) {
      // This is an old duplicate PDU.
      if (Logger2.isLoggingEnabled(LogService.LEVEL_DEBUG)) {
        Logger2.log("Recieved a duplicate PDU from the WLM gateway. " +
                   "command: " + pdu.getCommand() + ", " +
                   "sequence number: " + pdu.getSequenceNumber());
      }
      return true;
    }

    sendWindow.recordSequence(incomingSequenceNumber);

    // Full means windowSize notifications have arrived since the last acknowledgement. For
    // example, with window 12 and last acknowledged 5, receiving 17 gives 17 - 5 = 12, which
    // triggers a command 0 acknowledgement.
    if (sendWindow.isFull()) {
      // The window is full: acknowledge what has been received.
      final Pdu response = new Pdu((short) 0);
      attachSequenceHeader(response);   // Resets the entire sendWindow.

      sendUntracked(response);
    }
    } finally {
      lock.unlock();
    }

    // A notification may also carry an acknowledgement for our own notifications.
    return processResponse(pdu);
  }


  @Override
  public boolean visitIdle(final Pdu pdu)
  {
    return processResponse(pdu);
  }


  /**
   * This method processes the sequence header of the given PDU, if any.
   *
   * @param pdu The PDU to process
   * 
   * @return false
   */
  private boolean processResponse(final Pdu pdu)
  {
    // The header is removed, so later layers never see it.
    final TimedHeader header = pdu.removeType4Header();
    if (header != null) {
      processAck(header);
    }

    return false;
  }


  private void processAck(final TimedHeader ackHeader)
  {
    // Got an acknowledgement, let's find out what we can really send.
    lock.lock();
    try {
      // Sent PDUs up to and including this number count as delivered and leave the sent queue
      // below.
      receiveWindow.setNextExpected(ackHeader.getTimestamp());
      sendWindow.setWindow(ackHeader.getFlags(), ackHeader.getCount());
      // The listener receives the peer's maximum PDU size, not the window count.
      listener.onWindowResize(sendWindow.getMaxSize());

      // The next expected PDU indicates that every PDU up to that point
      // was successfully sent. Therefore remove up to *that point* from
      // the queue.
      while ((sentQueue.size() > 0) && (((Pdu)sentQueue.peek()).
          getSequenceNumber() <= receiveWindow.getNextExpected()))
      {
        sentQueue.remove();
      }

      // Now try to send the pending PDU's if we can.
      while (receiveWindow.canSend()) {
        if (pendingQueue.size() > 0) {
          sendTracked((Pdu) pendingQueue.poll());
        } else {
          // Nothing more pending: let the writer continue.
          listener.resumeWrite();
          return;
        }
      }
    } finally {
      lock.unlock();
    }
  }


  /**
   * Sends a PDU with sequence tracking enabled.
   *
   * @param pdu the PDU to send
   */
  private void sendTracked(final Pdu pdu)
  {
    // Writes first, then records. Recording advances lastSequence and so narrows the window.
    sendUntracked(pdu);
    sentQueue.add(pdu);
    receiveWindow.recordSequence(pdu.getSequenceNumber());
  }


  private void sendUntracked(final Pdu pdu)
  {
    // Commands 2 and 3 piggyback an acknowledgement unless they already carry a header. Attaching
    // one resets sendWindow.
    if ((pdu.getCommand() == 3 ||
         pdu.getCommand() == 2) &&
        pdu.getType4Header() == null)
    {
      attachSequenceHeader(pdu);
    }

    // send pdu to the next layer!
    getConnection().send(pdu);
  }


  /**
   * The header carries the newest incoming number (-1 before any arrives), our max size and our
   * window size. Reset then marks all of them acknowledged: with last 17, nextExpected becomes 17
   * and 0 are outstanding.
   */
  private void attachSequenceHeader(final Pdu pdu)
  {
    pdu.addHeader(new TimedHeader(sendWindow.getLastSequence(),
                                  receiveWindow.getMaxSize(),
                                  receiveWindow.getWindowSize()));
    sendWindow.reset();
  }
}
