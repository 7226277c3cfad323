/*
 * A single thread multiplexes reads from many non-blocking channels. register only queues a
 * channel with its SessionHandler in the pending map and wakes the selector; the run loop moves
 * pending entries into the selector with OP_READ before every select, then copies bytes from each
 * readable channel into its handler through forward. On end of stream or a read error the key is
 * cancelled and the handler closed. The thread ends when the stopped flag is set, checked at least
 * every 500 ms.
 */
package net.rim.ippp.channel.impl;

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
import java.util.Set;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public class ReadSelectorThread extends Thread {
	
	private Selector selector;
	private HashMap pending;
	
	private boolean registered = false;

	/**
	 * Read by the run loop on each pass, so setStopped(true) ends the thread after the current
	 * pass.
	 */
	private boolean stopped = false;
	
	public boolean isStopped() {
		return stopped;
	}
	
	public void setStopped(boolean flag) {
		stopped = flag;
	}

	public ReadSelectorThread(String name) throws IOException {
		super(name);
		selector = Selector.open();
		pending = new HashMap();
	}
	
	public ReadSelectorThread (ThreadGroup group, String name) throws IOException {
		super (group, name);
		selector = Selector.open();
		pending = new HashMap();
	}

	/**
	 * The selector itself is only touched on the selector thread; wakeup makes a blocked select
	 * return so registerPending runs soon. Registering the same channel again before that replaces
	 * the earlier handler, since the channel is the map key.
	 */
	public void register(SelectableChannel chanl, SessionHandler handler) {
		registered = true;
		if (handler == null || chanl == null) {
			return;
		}
		synchronized (pending) {
			pending.put(chanl, handler);
		}
		if (selector.isOpen()) {
			selector.wakeup();
		}
	}

	/**
	 * Cancelling the key stops further reads for this handler; the selector drops the key on its
	 * next select, which wakeup triggers.
	 */
	public void unregister(SessionHandler handler) {

		if (handler == null)
			return;
			
		SelectionKey key = handler.getKey();
		if (key != null) {
			key.cancel();
			handler.setKey(null);
		}
		
		if (selector.isOpen())
			selector.wakeup();

	}
	
	/**
	 * Runs on the selector thread while holding the pending lock, so concurrent register calls
	 * wait. A channel whose registration throws IOException gets its handler closed and is not
	 * retried, because the map is cleared afterwards.
	 */
	private void registerPending() throws IOException {
		synchronized (pending) {
			if (pending.size() == 0)
				return;
			
			Iterator it = pending.keySet().iterator();
			
			if (!it.hasNext())
				return;

			int count = 0;

			SharedLogger.log(LogService.LEVEL_ALL, "Starting to register channels to selector");
			
			while (it.hasNext()) {
				
				SelectableChannel chanl = (SelectableChannel)it.next();
				SessionHandler handler = (SessionHandler)pending.get(chanl);
				try {
					SelectionKey key = chanl.register(selector, SelectionKey.OP_READ);
					key.attach(handler);
					handler.setKey(key);
					handler.setReady(true);
					count++;
				} catch (IOException e) {
					SharedLogger.logStackTraceOfThrowable(e);
					handler.close();
				}
			}
			
			pending.clear();
			
			SharedLogger.log(LogService.LEVEL_ALL, "Registered channels: " + count);

		}
	}

	public void run() {
		// One 4096-byte direct buffer is reused for every read, so each read delivers at most 4096
		// bytes: 10000 waiting bytes reach forward as 4096, 4096 and 1808 over three passes, each
		// as a fresh array of exactly the count read.
		ByteBuffer buffer = ByteBuffer.allocateDirect(4096);
		
		while (!isStopped()) {
		
			try {
				registerPending();
				long timeout = 500L;
				// The 500 ms limit bounds how long the stopped flag goes unnoticed; a wakeup from
				// register or unregister usually returns 0, and the continue leads straight back
				// to registerPending.
				int ready = selector.select(timeout);
				
				
				if (ready <= 0)
					continue;
	
				Set selectedKeys = selector.selectedKeys();
				Iterator it = selectedKeys.iterator();
				while (it.hasNext()) {
	
					SelectionKey key = (SelectionKey)it.next();
					// Removing the key from the selected set is needed, or it would stay there and
					// be handled again on the next pass.
					it.remove();
					
					if (key == null || !key.isValid() || !key.isReadable())
						continue;
					
					SocketChannel chl = (SocketChannel)key.channel();
					SessionHandler handler = (SessionHandler)key.attachment();
					String chanInfo = " " + handler.getHost() + ":" + handler.getPort() + ":" + handler.getName();

					try {
						buffer.clear();
						
						int count = 0;
						if (chl == null)
							throw new IOException(SharedLogger.getResource("CHANNEL_CLOSED"));
						count = chl.read(buffer);
						// A count of 0 still forwards an empty array.
						if (count >= 0) {
							buffer.flip();
							byte[] data = new byte[count];
							buffer.get(data);
							if (handler != null) 
								handler.forward(data);
						} else if (count == -1) {
							// Channel EOF detected...
							if (key != null)
								key.cancel();
							if (handler != null) {
								SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_EOF") + chanInfo);
								handler.close();
							} else  {
								SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_EOF"));
								if (chl != null) {
									chl.close();
									chl = null;
								}
							}
						}
						
					} catch (IOException ioe) {
						// Any read failure is handled like end of stream: the key is cancelled so
						// the selector stops reporting it, and the handler, or the bare channel if
						// there is none, is closed.
						if (key != null)
							key.cancel();
						if (handler != null) {
							SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_IO") + chanInfo);
							handler.close();
						} else {
							SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_IO"));
							if (chl != null) {
								chl.close();
								chl = null;
							}
						}
					}
				}
			} catch (InterruptedIOException ioe) {
				// Interrupted
				this.interrupt();
			} catch (ClosedSelectorException cse) {
				// Selector was closed...
			} catch (Throwable t) {
				// Any other error is logged and the loop carries on; only the stopped flag ends
				// the thread.
				SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_SEL_EXC") + 
						(t.getMessage() == null ? t.getClass().getName() : t.getMessage()));
			}
		}
		
		SharedLogger.logThreadStatus(getName(), "Stopped");
	}
	
	public Selector getSelector() {
		return selector;
	}

}
