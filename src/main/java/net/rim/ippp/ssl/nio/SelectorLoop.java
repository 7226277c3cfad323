/*
 * Runs one selector on its own thread and also serves as an Executor: execute queues a task and
 * wakes the selector, and the loop runs every queued task before each select, so work submitted
 * through registerAsync or execute happens on the selector thread. Ready operations are removed
 * from a key's interest set before dispatch, so readiness fires once and handlers must call
 * setInterest to receive it again. Connectable keys go to a ConnectListener, all others to an
 * IoHandler2. An exception from any handler closes every registered channel and the selector and
 * ends the thread.
 */
package net.rim.ippp.ssl.nio;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import net.rim.ippp.ssl.timer.SelectorTimer;
import net.rim.shared.SharedLogger;

/**
 * Runs a selector loop on its own thread and executes queued tasks on that thread.
 */

public final class SelectorLoop implements Runnable, Executor {

	private Selector selector;
	private final Thread thread;
	private boolean stopped = false;
	public final Queue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();
	private final SelectorTimer timer = new SelectorTimer();
	
	/**
	 * The selector is opened before the thread starts, so run never sees it unset.
	 */
	public SelectorLoop() throws IOException {
		selector = Selector.open();
		thread = new Thread(this, "SSLSelectorThread");
		thread.start();
		
	}
	
	/**
	 * The loop notices the flag only after waking, and it runs the tasks already queued before it
	 * exits.
	 */
	public void stop() {
		stopped = true;
		selector.wakeup();
	}
	
	/**
	 * Adds bits to the current interest set; if the channel was never registered with this
	 * selector, keyFor returns null and the call fails with a NullPointerException.
	 */
	public void setInterest(SelectableChannel channel, int interest) throws IOException {
		SelectionKey key = channel.keyFor(selector);
		setInterestOps(key, key.interestOps() | interest);
	}

	private void setInterestOps(SelectionKey key, int interest) throws IOException {
		
		key.interestOps(interest);
		
	}
	
	/**
	 * register wraps every exception in an IOException, so any registration failure reaches the
	 * listener, on the selector thread.
	 */
	public void registerAsync(final SelectableChannel channel, final int ops, final Attachment att, final ErrorListener listener) {
		execute(new Runnable() {
			public void run() {
					try {
						SelectorLoop.this.register(channel, ops, att);
					} catch (IOException ex) {
						listener.onError(ex);
					}
			}
		});
	}

	public void register(SelectableChannel channel, int ops, Attachment att) throws IOException {
		
		if (channel.isOpen()) {
			
			try {
				// An already registered channel gets its operations and attachment replaced
				// instead of a second registration.
				if (channel.isRegistered()) {
					SelectionKey key = channel.keyFor(selector);
					key.interestOps(ops);
					key.attach(att);
					
				} else {
					// A channel must be non-blocking before it can be registered with a selector.
					channel.configureBlocking(false);
					channel.register(selector, ops, att);
					
				}
				
			} catch (Exception ex) {
				IOException exc = new IOException("Error registering channel");
				exc.initCause(ex);
				throw exc;
				
			}
			
		} else
			throw new IOException("Channel is not open");
		
	}
	
	public void execute(Runnable runnable) {
		tasks.offer(runnable);
		selector.wakeup();
		
	}
	
	/**
	 * Tasks run in queue order; one that throws escapes to the outer catch of run, which logs it,
	 * and the remaining tasks run on the next pass.
	 */
	private void runPendingTasks() {
		Runnable task = null;
		while ((task = tasks.poll()) != null) {
			task.run();
			
		}
		
	}
	
	
	
	public void run() {
		
		while (true) {
			try {
				runPendingTasks();
				
				if (stopped)
					break;
				
				// Ticked once per pass, just before the blocking select.
				timer.tick();
				
				int selected = 0;
				try {
					// No timeout: select blocks until a key is ready or execute or stop calls
					// wakeup.
					selected = selector.select();
				} catch (IOException ex) {
					SharedLogger.logStackTraceOfThrowable(ex);
					continue;
				}
				if (selected == 0) {
					continue;
				}
				Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
				
				while (keys.hasNext()) {
					SelectionKey currentKey = (SelectionKey) keys.next();
					keys.remove();
					
					try {
						int readyOps = currentKey.readyOps();
						
						// For example, interest READ|WRITE with READ ready leaves interest WRITE,
						// so the same readiness is not reported again until re-armed.
						currentKey.interestOps(currentKey.interestOps() & ~readyOps);
						Attachment attachment = (Attachment) currentKey.attachment();
						// A connectable key gets only onConnectable; its read and write readiness
						// is not checked in this pass.
						if (currentKey.isConnectable()) {
							((ConnectListener) attachment).onConnectable();
							continue;
						}
						IoHandler2 handler = (IoHandler2) attachment;
						if (currentKey.isReadable())
							handler.onReadable();
						// onReadable may have closed the channel, which cancels the key, and
						// isWritable on a cancelled key would throw, hence the validity check.
						if (currentKey.isValid() && currentKey.isWritable())
							handler.onWritable();
					} catch (Throwable ex) {
						// A failure in one handler closes every channel sharing this loop and the
						// selector, and the return ends the thread for good.
						closeAll();
						SharedLogger.logStackTraceOfThrowable(ex);
						return;
					}
				}
			} catch (Throwable t) {
				SharedLogger.logStackTraceOfThrowable(t);
			}
		}
	}
	
	private void closeAll() {
		for (SelectionKey key : selector.keys()) {
			try {
				key.channel().close();
			} catch (IOException e) {
			}
		}
		
		try {
			selector.close();
		} catch (IOException e) {
		}
	}
	
	public SelectorTimer getTimer() {
		return timer;
	}
}
