/*
 * Extends Connection2 with channel plumbing: attaching a sink and source, a datagram status
 * worker, raw and segmented writes, and read, write, ping and close task slots that can each be
 * cancelled. In ConnectionChannelImpl, start uses both the worker and the attached source, so call
 * setWorker and attach before start.
 */
package net.rim.protocol.iplayer.connection2;

import net.rim.protocol.iplayer.thread.DatagramStatusListener;
import net.rim.protocol.iplayer.thread.ResponseCallback;
import net.rim.utility.buffer.ByteSource;
import net.rim.utility.buffer2.AbstractSink;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.executor.Cancellable;

/**
 * This interface is for controlling IPPP connection. Especially for processing
 * the incoming and outgoing data, handling the error and the time out. Should
 * be implemented.
 */
public interface ConnectionChannel extends Connection2 {
   public void attach(AbstractSink sink, Source2 source2);
   public void setWorker(DatagramStatusListener worker);
   public void start();
   public void write(byte[] buffer);
   /**
    * In ConnectionChannelImpl, moves overflowCount bytes from overflow into the attached sink's
    * output, and does nothing when no sink is attached.
    */
   public void writeSegment(ByteSource overflow, int overflowCount);
   public void flush();
   public void refreshTimeout();
   public void detach();
   
   /**
    * In ConnectionChannelImpl, each cancel method does nothing when its task slot is still null.
    */
   public void cancelReadTask();
   public void cancelWriteTask();
   public void cancelPingTask();
   public void cancelCloseTask();
   
   public void setReadTask(Cancellable value);
   public Cancellable getReadTask();
   public void setWriteTask(Cancellable value);
   public Cancellable getWriteTask();
   public void setPingTask(Cancellable value);
   public Cancellable getPingTask();
   public void setCloseTask(Cancellable value);
   public Cancellable getCloseTask();
   public ResponseCallback getManager();
}
