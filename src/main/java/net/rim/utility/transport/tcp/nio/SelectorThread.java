package net.rim.utility.transport.tcp.nio;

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

/**
 * This class is a thread that performs read operations for all of the Channels registered clients. 
 * It uses a Java Selector object to determine available read I/O to be read from the Channels.
 * As channels become available for reading, this thread callsback to a registered class to
 * handle the read I/O operations.
 *
 */

public class SelectorThread extends Thread {
	
	private Selector selector;

	/**
	 * Channel-to-callback map waiting for the selector thread. If a channel is queued twice before
	 * it is registered, only the latest callback is kept.
	 */
	private HashMap pendingKeysToRegister;
	
	/**
	 * Set by every call to register, even one with null arguments. reset() does nothing unless
	 * this is set.
	 */
	private boolean reset = false;
	
	/**
	 * Checked once per loop pass, so run() can take up to the 500 ms select timeout, plus handling
	 * of ready keys, to stop.
	 */
	private boolean layerStopping = false;

	public boolean isLayerStopping() {
		return layerStopping;
	}

	public void setLayerStopping(boolean layerStopping) {
		this.layerStopping = layerStopping;
	}

	/**
	 * @param name The name of this thread.
	 */
	public SelectorThread(String name) throws IOException {
        super( name );
        selector = Selector.open();
		pendingKeysToRegister = new HashMap();
    }

	/**
	 * @param name The name of this thread.
	 */
	public SelectorThread(ThreadGroup group, String name) throws IOException {
        super( group, name );
        selector = Selector.open();
		pendingKeysToRegister = new HashMap();
    }
	
    /**
     * Register a channel/callback handler with this thread.
     * @param channel The <code>SelectableChannel</code> to register.
     * @param callback The callback handler that this channel registers with.
     */
    public void register(SelectableChannel channel, ChannelCallback callback) {
    	reset = true;
    	if (callback == null || channel == null) {
    		return;
    	}
    	// Channels are queued instead of registered here, because SelectableChannel.register
    	// blocks while another thread is inside select on the same selector. The wakeup makes the
    	// selector thread return and register them.
    	synchronized(this.pendingKeysToRegister) {
    		this.pendingKeysToRegister.put(channel, callback);
    	}
    	if (this.selector.isOpen()) {
    		this.selector.wakeup();
    	}
    }
    
    /**
     * Unregister a channel/callback handler with this thread.
     * @param callback The callback handler that this channel registers with.
     */
    public void unregister(ChannelCallback callback) {
    	if (callback == null) {
    		return;
    	}
		if (callback.getKey() != null) {
			callback.getKey().cancel();
			callback.setKey(null);
		}
    	// A cancelled key is only deregistered at the next select. The wakeup makes that happen
    	// now instead of up to 500 ms later.
    	if (this.selector.isOpen()) {
    		this.selector.wakeup();
    	}
    }

    /**
     * Register all pending accepted channels. Needs to be called by the same thread
     * that is calling select on the selector.
     * @throws IOException
     */
    private void registerChannels() throws IOException {
        // Runs on the selector thread before each select, under the same lock that register()
        // takes.
        synchronized(this.pendingKeysToRegister) {
        	if (this.pendingKeysToRegister.size() == 0) {
        		return;
        	}
            Iterator keys = this.pendingKeysToRegister.keySet().iterator();
            if (!keys.hasNext()) {
            	return;
            }           	
            SharedLogger.log(LogService.LEVEL_TRACE, "Starting to register channels to selector");
            int reg = 0;
			while (keys.hasNext()) {
                SelectableChannel channel = (SelectableChannel)keys.next();
                ChannelCallback callback = (ChannelCallback)this.pendingKeysToRegister.get(channel);
				try {
	                SelectionKey key = null;
	                // A channel closed before this point throws ClosedChannelException, which is
	                // an IOException. Its callback is closed and the remaining channels are still
	                // registered.
	                key = channel.register(selector, SelectionKey.OP_READ);
                    key.attach(callback);
                    callback.setKey(key);
                    callback.setRegistered(true);
                    reg++;
				} catch (IOException e) {
					// Failed to register channels, so request to close down.
					callback.closeCallback();
				}
            }
            // The whole map is cleared, so failed entries are not retried.
            this.pendingKeysToRegister.clear();
            SharedLogger.log(LogService.LEVEL_TRACE, "Registered channels: " + reg);
		}
    }

    /**
     * Resets the selectors
     * @throws IOException from selectors
     */
    public synchronized void reset() throws IOException {
    	// Closing the selector deregisters every channel and drops pending registrations.
    	// Callbacks keep their now invalid keys and their registered flag, so channels must be
    	// registered again.
    	if (reset) {
            SharedLogger.log(LogService.LEVEL_DEBUG, "Selector: Reset started");
            this.pendingKeysToRegister.clear();
    		try {
				this.selector.close();
			} catch (ClosedSelectorException e) {
	            SharedLogger.log(LogService.LEVEL_DEBUG, "Selector: ClosedSelectorException");
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Do nothing
			}
            selector = Selector.open();
    		reset = false;
            SharedLogger.log(LogService.LEVEL_DEBUG, "Selector: reseted");
    	}
    }
    
    /**
     * Runs the channel selector thread loop.
     */
    public void run() {
        // One 2048-byte direct buffer is reused for every channel. A larger arrival is read in
        // 2048-byte pieces, because the key stays readable for the next select.
        ByteBuffer buffer = ByteBuffer.allocateDirect(2048);

        while ( !isLayerStopping() ) {
        	try {
				registerChannels();
                // If reset() closes the selector during this call, ClosedSelectorException is
                // ignored below and the next pass selects on the new selector.
                int numKeys = selector.select(500);
                // Zero on timeout or wakeup. Looping back handles pending registrations and the
                // stop flag.
                if (numKeys <= 0) {
                    continue;
                }

                Set selectionKeys = selector.selectedKeys();					
				Iterator itor = selectionKeys.iterator();

				// Handle each reader while we have some waiting...
				while (itor.hasNext()) {
                    SelectionKey key = (SelectionKey) itor.next();
                    // Selected keys must be removed by hand, or they stay in the set.
                    itor.remove();

                	if (key == null) {
                    	continue;
                    }
                    // A key cancelled by unregister or by an earlier close can still show up here.
                    if (!key.isValid()) {
                    	continue;
                    }
                    if (!key.isReadable()) {
                    	continue;
                    }

                    SocketChannel channel = ( SocketChannel ) key.channel();
                    ChannelCallback callback = (ChannelCallback)key.attachment();
                    String attemptText = " "+callback.getHostAddress()+":"+callback.getPort()+":"+callback.getDeviceIdentificationString();
                    try {
                        buffer.clear();
                        if ( channel == null ) {
                        	throw new IOException(SharedLogger.getResource("CHANNEL_CLOSED"));
                        }
                        // -1 means the peer closed its side. A read of 0 bytes goes to the else
                        // branch and is passed on as an empty array.
                        int recvd = channel.read(buffer);
                        if (recvd < 0) {
                            if (recvd == -1) {
                                // This indicates a clean channel close if its raised by the remote side
                                key.cancel();
                				if (callback != null) {
                					SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_EOF")+attemptText);
                					callback.closeCallback();
                				} else {
                					SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_EOF"));
                					// Close channel
                					if ( channel != null ) {
                						channel.close();
                						channel= null;
                					}
                				}
                            }
                        } else {                            
                            buffer.flip();
                            // Only the received bytes are copied out, because the buffer is reused
                            // for the next key.
                            byte[] buf = new byte[recvd];
                            
                            for(int i=0; i < recvd; i++){
                            	buf[i] = buffer.get(i);
                            }
                            callback.readFromChannel(buf);
                        }
                    } catch (IOException e) {
	                    // Reading failed, e.g. the connection was reset by the peer.
	                    key.cancel();
        				if (callback != null) {
        					SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_IO")+attemptText);
        					callback.closeCallback();
        				} else {
        					SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_IO"));
        					// Close channel
        					if ( channel != null ) {
        						channel.close();
        						channel= null;
        					}
        				}
					}
				}
			} catch (InterruptedIOException e) {
				// Restores the interrupt status. The loop still runs until layerStopping is set.
				interrupt();
			} catch (ClosedSelectorException e) {
                // Ignored; the loop selects again.
            } catch (Throwable e) {
                // Any other failure is logged and the thread keeps selecting.
                SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("CHANNEL_SEL_EXC")+(e.getMessage()==null?e.getClass().getName():e.getMessage()));
			}
		}
        
        SharedLogger.logThreadStatus(this.getName(), "Stopped");
    }
    
    /**
     * Get the selector.
     * @return selector
     */
    public Selector getSelector() {
    	return selector;
    }
}
