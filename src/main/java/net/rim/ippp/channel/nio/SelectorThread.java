/*
 * Background thread that multiplexes reads for many socket channels on one Selector. Other threads
 * call register, which queues a channel and handler in pending and wakes the selector. Before each
 * select, run moves the queued entries onto the selector, so registration happens on this thread.
 * Each readable key's bytes are copied and handed to its attached handler's writeToPipe; end of
 * stream or an I/O error cancels the key and closes the handler. The loop ends only after
 * setStopped(true), which it checks at least every 500 ms.
 */
package net.rim.ippp.channel.nio;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public class SelectorThread extends Thread {

   /**
    * Replaced by resetSelector, so callers of getSelector may hold a closed instance.
    */
   private Selector selector;
   /**
    * Channel-to-handler registrations waiting for the selector thread, guarded by the map's own
    * monitor. Registering the same channel twice before it is drained keeps only the last handler.
    */
   private HashMap pending;
   /**
    * Set by every register call and cleared only by resetSelector, which does nothing while it is
    * false.
    */
   private boolean needsReset = false;
   private boolean stopped = false;

   public boolean isStopped() {
	   return stopped;
   }

   public void setStopped(boolean stopped) {
	   this.stopped = stopped;
   }


   public SelectorThread(String name) throws IOException {
      super(name);
      this.selector = Selector.open();
      this.pending = new HashMap();
   }

   public SelectorThread(ThreadGroup group, String name) throws IOException {
      super(group, name);
      this.selector = Selector.open();
      this.pending = new HashMap();
   }

   /**
    * The wakeup makes a blocked select return early, so the new entry is registered without
    * waiting up to 500 ms. With a null channel or handler, only the reset flag changes.
    */
   public void register(SelectableChannel ch, ChannelHandler handler) {
      this.needsReset = true;
      if(handler != null && ch != null) {
         synchronized(this.pending) {
            this.pending.put(ch, handler);
         }

         if(this.selector.isOpen()) {
            this.selector.wakeup();
         }

      }
   }

   /**
    * Cancels the key so the selector drops it at its next select, but leaves both the handler and
    * the channel open.
    */
   public void unregister(ChannelHandler handler) {
      if(handler != null) {
         if(handler.getSelectionKey() != null) {
            handler.getSelectionKey().cancel();
            handler.setSelectionKey((SelectionKey)null);
         }

         if(this.selector.isOpen()) {
            this.selector.wakeup();
         }

      }
   }

   /**
    * Runs on the selector thread before each select. Each channel is registered for reads, and its
    * handler is attached to the key so run can find it. A channel that fails to register, such as
    * one already closed, has its handler closed, and the remaining entries are still processed.
    */
   private void registerPending() throws IOException {
      synchronized(this.pending) {
         if(this.pending.size() == 0) {
            return;
         }

         Iterator it = this.pending.keySet().iterator();
         int count = 0;
         if(!it.hasNext()) {
            return;
         }

         SharedLogger.log(LogService.LEVEL_TRACE, "Starting to register channels to selector");

         while(it.hasNext()) {
            SelectableChannel key = (SelectableChannel)it.next();
            ChannelHandler app = (ChannelHandler)this.pending.get(key);
            try {
               // 1 = SelectionKey.OP_READ
               SelectionKey selectionKey = key.register(this.selector, 1);
               selectionKey.attach(app);
               app.setSelectionKey(selectionKey);
               app.setRegistered(true);
               ++count;
            } catch (IOException e) {
               app.close();
            }
         }

         // All drained entries are removed, including those that failed, so none is retried.
         this.pending.clear();
         SharedLogger.log(LogService.LEVEL_TRACE, "Registered channels: " + count);
      }
   }

   /**
    * Drops queued registrations and closes the selector, which cancels every key registered on it;
    * channels must register again afterwards. A select in progress on the old selector ends with a
    * ClosedSelectorException, which run catches, and the loop then continues on the new selector.
    */
   public synchronized void resetSelector() throws IOException {
      if(this.needsReset) {
         SharedLogger.log(LogService.LEVEL_DEBUG, "Selector: Reset started");
         this.pending.clear();

         try {
            this.selector.close();
         } catch (ClosedSelectorException e) {
            SharedLogger.log(LogService.LEVEL_DEBUG, "Selector: ClosedSelectorException");
         }

         try {
            Thread.sleep(100L);
         } catch (InterruptedException ignored) {
            ;
         }

         this.selector = Selector.open();
         this.needsReset = false;
         SharedLogger.log(LogService.LEVEL_DEBUG, "Selector: reseted");
      }

   }

   @Override
   public void run() {
      // One direct buffer reused for every read. A read takes at most 2048 bytes; any remainder
      // stays in the socket, so the key is selected again on the next pass.
      ByteBuffer inBuf = ByteBuffer.allocateDirect(2048);

      while(!isStopped()) {
         try {
            this.registerPending();
            // The timeout bounds how long a stop request or a queued registration can wait when no
            // channel has data.
            if(this.selector.select(500L) > 0) {
               Iterator it = this.selector.selectedKeys().iterator();

               keyLoop:
               while(true) {
                  while(true) {
                     SelectionKey key;
                     do {
                        if(!it.hasNext()) {
                           break keyLoop;
                        }

                        key = (SelectionKey)it.next();
                        // The selector never empties its selected-key set itself; without this
                        // removal, handled keys would be returned again.
                        it.remove();
                     } while(key == null);

                     if(key.isValid()) {
                        if(key.isReadable()) {
                           SocketChannel app = (SocketChannel)key.channel();
                           ChannelHandler handler = (ChannelHandler)key.attachment();
                           // Label of host, port and handler name, used only in the log messages
                           // below.
                           String host = " " + handler.getHost() + ":" + handler.getPort() + ":" + handler.getName();

                           try {
                              inBuf.clear();
                              if(app == null) {
                                 throw new IOException(SharedLogger.getResource("CHANNEL_CLOSED"));
                              }

                              // A read of 0 still passes an empty array to the handler. For a read
                              // of 300, indices 0 to 299 are copied with absolute gets into a new
                              // array.
                              int read = app.read(inBuf);
                              if(read >= 0) {
                                 inBuf.flip();
                                 byte[] bytes = new byte[read];

                                 for(int i = 0; i < read; ++i) {
                                    bytes[i] = inBuf.get(i);
                                 }

                                 handler.writeToPipe(bytes);
                              } else if(read == -1) {
                                 if(key != null) {
                                    key.cancel();
                                 }

                                 if(handler != null) {
                                    SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_EOF") + host);
                                    handler.close();
                                 } else {
                                    SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_EOF"));
                                    if(app != null) {
                                       app.close();
                                       app = null;
                                    }
                                 }
                              }
                           } catch (IOException e) {
                              if(key != null) {
                                 key.cancel();
                              }

                              if(handler != null) {
                                 SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_IO") + host);
                                 handler.close();
                              } else {
                                 SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_IO"));
                                 if(app != null) {
                                    app.close();
                                    app = null;
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         } catch (InterruptedIOException e) {
            // Sets this thread's interrupt flag again; the loop keeps running until it is stopped.
            this.interrupt();
         } catch (ClosedSelectorException e) {
            // Expected after resetSelector closes the selector; the next pass uses the new one.
            ;
         } catch (Throwable e) {
            // Any other error is logged, and the loop continues with the next pass.
            SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_SEL_EXC") + (e.getMessage() == null?e.getClass().getName():e.getMessage()));
         }
      }
      SharedLogger.logThreadStatus(this.getName(), "Stopped");
   }

   public Selector getSelector() {
      return this.selector;
   }
}
