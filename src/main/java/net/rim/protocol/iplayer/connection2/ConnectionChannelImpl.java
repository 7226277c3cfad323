package net.rim.protocol.iplayer.connection2;

import java.io.IOException;

import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.thread.DatagramStatusListener;
import net.rim.protocol.iplayer.thread.ResponseCallback;
import net.rim.utility.buffer.ByteSource;
import net.rim.utility.buffer2.AbstractSink;
import net.rim.utility.buffer2.SizeProvider;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.executor.Cancellable;

/**
 * This class provides the interface for data transfer through IP Layer Pipe. It
 * is basically IP Layer Pipe Acceptor. This class is used to pass incoming data
 * to lower layer, such as protocol layer. This class is also used to
 * gather/scatter output data from lower layer.
 */
public class ConnectionChannelImpl implements ConnectionChannel {
   private ResponseCallback manager;
   private String deviceId;
   private int port;
   private long timeOut;
   private boolean priority;
   private AbstractSink session;
   private Source2 handler;
   private DatagramStatusListener worker;
   private AbstractConnection listener;
   private Cancellable readTask;
   private Cancellable writeTask;
   private Cancellable pingTask;
   private Cancellable closeTask;

   /**
    * Constructs a new connection.  Use <code>attach()</code> to associate this
    * connection with a session.
    * @param manager Notification manager for behavioural actions.
    * @param deviceId The identifier for the connection's associated device.
    * @param port The port to which the initial connection was made.
    * @param listener non-modifiable state exposed to the protocol layer
    */
   public ConnectionChannelImpl(ResponseCallback manager,
                         String deviceId, int port, AbstractConnection listener) {
      // The timeout stays 0 until setTimeOut is called.
      this.timeOut = 0;
      this.manager = manager;
      this.deviceId = deviceId;
      this.port = port;
      this.listener = listener;
   }

   /**
    * @see Connection2#close()
    */
   public void close() {
      // Before attach there is no session, so close, write and writeSegment do nothing.
      if (session != null) {
         session.getDestination().finish();
      }
   }

   /**
    * @see Connection2#getPort()
    */
   public int getPort() {
      return port;
   }

   /**
    * @see Connection2#getDeviceIdentificationString()
    */
   public String getDeviceIdentificationString() {
      return deviceId;
   }

   /**
    * @see Connection2#getTimeOut()
    */
   public long getTimeOut() {
      return timeOut;
   }

   /**
    * @see ConnectionChannel#write(byte[])
    */
   public void write(byte[] buffer) {
      if (session != null) {
         session.getDestination().getOutput().write(buffer);
      }
   }

   public void writeSegment(ByteSource overflow, int overflowCount) {
      if (session != null) {
         session.getDestination().getOutput().transferFrom(overflow,overflowCount);
      }
   }
   
   /**
    * @see net.rim.protocol.iplayer.connection2.Connection2#handleError(java.io.IOException)
    */
   public void handleError(IOException exception) {
      // Error handling is delegated to the manager together with this channel and its listener.
      manager.reportError(exception,this,listener);
   }
   
   /**
    * @see Connection2#setTimeOut(long)
    */
   public void setTimeOut(long millis) {
      timeOut = millis;
      // A changed timeout is pushed to the manager immediately, not at the next refresh.
      refreshTimeout();
   }

   /**
    * @see ConnectionChannel#refreshTimeout()
    */
   public void refreshTimeout() {
      manager.scheduleReadTimeout(listener,timeOut);
   }

   /**
    * @see Connection2#setPriority(boolean)
    */
   public void setPriority(boolean back) {
      priority = back;
   }

   /**
    * @see Connection2#isPriority()
    */
   public boolean isPriority() {
      return priority;
   }

   /**
    * @see ConnectionChannel#attach(AbstractSink, Source2)
    */
   public void attach(AbstractSink session2, Source2 source2) {
      this.session = session2;
      this.handler = source2;
      // The manager learns of the new source for this listener. flush and start later use the
      // session and handler without null checks.
      manager.attachReader(this.handler,listener);
   }

   /**
    * @see ConnectionChannel#start()
    */
   public void start() {
      // The worker is notified before being installed as the handler's size policy. It must also
      // implement SizeProvider, or the cast throws ClassCastException.
      worker.onPacketStatus();
      handler.setPolicy((SizeProvider)worker);
   }
   
   public Source2 getHandler() {
      return this.handler;
   }

   public void setWorker(DatagramStatusListener worker) {
      this.worker = worker;
   }

   /**
    * @see net.rim.protocol.iplayer.connection2.ConnectionChannel#flush()
    */
   public void flush() {
      // Must only be called after attach, because session is dereferenced without a check.
      session.getDestination().flush();
   }
   
   public void detach() {
      // Only the manager is notified; session and handler remain set.
      this.manager.scheduleWrite(this);
   }

    public void setReadTask(Cancellable value) {
        this.readTask = value;
    }
    
    public Cancellable getReadTask() {
        return readTask;
    }

    public void setWriteTask(Cancellable value) {
        this.writeTask = value;
    }
    
    public Cancellable getWriteTask() {
        return writeTask;
    }

    public void setPingTask(Cancellable value) {
        this.pingTask = value;
    }
    
    public Cancellable getPingTask() {
        return pingTask;
    }

    public void setCloseTask(Cancellable value) {
        this.closeTask = value;
    }
    
    public Cancellable getCloseTask() {
        return closeTask;
    }

    /**
     * The task reference is kept after cancelling, so getReadTask still returns it.
     */
    public void cancelReadTask() {
        if (this.readTask != null) {
            this.readTask.cancel();
        }
    }

    public void cancelWriteTask() {
        if (this.writeTask != null) {
            this.writeTask.cancel();
        }
    }

    public void cancelPingTask() {
        if (this.pingTask != null) {
            this.pingTask.cancel();
        }
    }

    public void cancelCloseTask() {
        if (this.closeTask != null) {
            this.closeTask.cancel();
        }
    }
    

   /**
    * @return Returns the manager.
    */
   public ResponseCallback getManager() {
      return this.manager;
   }
  
}
