/*
 * Relays bytes between an ImStream's data streams and a blocking TcpChannel endpoint, on the
 * thread that calls start(). connect() stores the stream and the endpoint. start() connects the
 * endpoint, rejects non-blocking ones, and then loops: each pass copies config input to the
 * endpoint and then endpoint input back to the config output, until the volatile running flag is
 * cleared. closeStreams() then closes both pairs of streams and disconnects the endpoint. stop()
 * only clears the flag.
 */
package net.rim.ippp.transport.channel.stream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import net.rim.ippp.im.connection.ImStream;
import net.rim.ippp.core.server.gateway.im.connection.transport.channel.Channel;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.channel.TcpChannel;

public class StreamChannel implements Channel {
	public net.rim.ippp.core.server.network.endpoint.channel.Channel endpoint;

	public InputStream socketIn;
	public OutputStream socketOut;
	
	public InputStream remoteIn;
	public OutputStream remoteOut;
	public Thread worker;
	/**
	 * Volatile so that a stop() from another thread is seen by the relay loop. It starts as true,
	 * so the loop runs on the first call to start().
	 */
	public volatile boolean running = true;		
	public int bufferSize = 16384;     				//size of buffers used for streams between applications
	public ImStream config;
	public ThreadGroup threadGroup;
	
	public static long defaultTimeout = 100;
	public String threadName;

	/**
	 * <p>Close streams in an orderly fashion.
	 */
	private void closeStreams() throws IOException
	{	
		// Each close has its own try, so one failure does not stop the rest. The remote streams
		// and the endpoint are released only while endpoint is non-null. In the log, a reader
		// thread's name gets the recorded start thread name appended.
		running = false;
		try {
			if (socketOut != null) {				//close streams to release sockets
				try {  socketOut.close(); } 
				catch (Throwable t) { LogUtil.logException(1, t); }
				socketOut = null;
			}
			if (socketIn != null) {
				try {  socketIn.close(); } 
				catch (Throwable t) { LogUtil.logException(1, t); }
				socketIn = null;
			}
			if (endpoint != null) {
				if (remoteOut != null) {				//close streams to release sockets
					try {  remoteOut.close(); } 
					catch (Throwable t) { LogUtil.logException(1, t); }
					remoteOut = null;
				}
				if (remoteIn != null) {
					try {  remoteIn.close(); } 
					catch (Throwable t) { LogUtil.logException(1, t); }
					remoteIn = null;
				}
				endpoint.disconnect();
				endpoint = null;
			}
		} catch (Throwable t) {
			LogUtil.logException(1, t);
		} finally {
			String threadName = Thread.currentThread().getName();
			if (threadName != null && threadName.equals("ConnectionsInputStreamesReader")) {
				threadName = threadName + ((this.threadName == null) ? "" : "-" + this.threadName);
			}
			LogUtil.logInfo("TCP Thread: " + threadName + " cleaned up");			
		}				
	}

	/**
	 * Default constructor.
	 */
	public StreamChannel ()
	{
	}

	/**
	 * <p>Connects the configuration stream and the endpoint.
	 */
	public void connect(ImStream config, net.rim.ippp.core.server.network.endpoint.channel.Channel endpoint) {
		// Must come before start(), which uses socketIn, socketOut and the endpoint captured here.
		this.endpoint = endpoint;
		this.endpoint.setTimeout(defaultTimeout);
		this.config = config;
		this.config.setTimeOut3(defaultTimeout);
		this.socketIn = this.config.getDataInputStream();
		this.socketOut = this.config.getDataOutputStream();
	}
		
	
	/**
	 * Returns null until connect() sets config.
	 */
	public String getName2() {
		if(config == null) {
			return null;
		}
		return config.getName();
	}

    /**
     * <p>Starts the connection and relays data in both directions between the
     * configuration stream and the endpoint until stopped.</p>
	 */
	public void start() throws IOException {
		// Records the name of the thread running the relay; the closeStreams() and stop() log
		// lines include it.
		threadName = Thread.currentThread().getName();
		LogUtil.logInfo("TCP Thread: " + threadName + " started");
		
		//
		// Initialize
		byte[] outData = new byte[bufferSize];
		endpoint.connect();
		// Stream reads need a blocking endpoint, so start() fails here with running cleared and
		// closeStreams() is never called.
		if (endpoint.isNonBlocking()) {
			running = false;
			throw new IOException("INVALID PROTOCOL");			
		}
		remoteOut = ((TcpChannel)endpoint).getDataOutput();
		remoteIn = ((TcpChannel)endpoint).getDataInput();
		// Each pass drains socketIn into remoteOut and then remoteIn into socketOut. A read that
		// throws InterruptedIOException just moves the loop on to the other direction.
		while (running) {
			//
			// INPUT STREAM
			try {
				boolean more;
				do {
					int n = 0;
					more = false;
					if ((n = socketIn.read(outData)) > -1) {
						switch (n) {
							case(0): 
							{
								// No bytes from input stream, nothing to do
								break;
							}
							default: 
							{
								remoteOut.write(outData, 0, n);	
								remoteOut.flush();
								// Keeps reading only while bytes are already buffered. For
								// example, with 20000 bytes waiting, 16384 are passed on first and
								// the remaining 3616 on the next pass of the do loop.
								if (socketIn.available() > 0  && running) more=true;
								break;
							}
						}	
					} else {
						// End of stream clears running, but the client-stream half below still
						// runs once before the while condition is checked again.
						if (n == -1) {
							// End of stream - closing socket
							running=false;
						}
					}
				} while (more);
			} catch(InterruptedIOException iioe) {
				//return 
			} catch(EOFException eof) {
				// end of stream, done
				running=false;
				// Skips the client-stream half; with running now false, the loop exits to
				// closeStreams().
				continue;
			} catch(Throwable t) {
				LogUtil.logException(1, t);
				running = false;
				continue;
			}
			//
			// CLIENT STREAM
			try {
				int n = 0;
				try {
					boolean more;
					do {
						n = 0;
						more = false;
						// Same copy pattern in reverse: endpoint input goes to the config output
						// stream and is flushed after every chunk.
						if ((n = remoteIn.read(outData)) > -1) {  
							switch (n) {
								case (0): 
								{
									// No bytes from input stream, nothing to do
									break;
								}
								default: 
								{
									socketOut.write(outData, 0, n);
									socketOut.flush();
									if (remoteIn.available() > 0  && running) more=true;
									break;
								}
							}
						} else {
							if (n == -1) {
								// End of stream - closing socket
								running=false;
							}
						}
					} while (more);
				} catch (InterruptedIOException iioe) {
					// return;
				} catch(EOFException eof) {
					// end of stream, done
					running=false;
					continue;		
				}
			} catch(Throwable t) {
				// Any other failure in this direction also ends the relay at the next loop check.
				running = false;
				LogUtil.logException(1, t);
				continue;
			}
		}
		// Reached only after running is false. An exception thrown by endpoint.connect(), by the
		// casts above, or before the loop skips this call.
		closeStreams();
	}

	/**
	 * <p>Stops data processing.
	 */
	public synchronized void stop() throws IOException {
		// Only clears the flag. The start() loop notices after its current reads return, and
		// closeStreams() then runs on that thread, not on this one.
		running = false;
		String threadName = Thread.currentThread().getName();
		if (threadName != null && threadName.equals("ConnectionsInputStreamesReader")) {
			threadName = threadName + ((this.threadName == null) ? "" : "-" + this.threadName);
		}
		LogUtil.logInfo("TCP Thread: " + threadName + " stopped");
	};
	public net.rim.ippp.core.server.network.endpoint.channel.Channel getEndpoint() {
		return endpoint;
	}

	public ImStream getConfig() {
		return config;
	}
}
