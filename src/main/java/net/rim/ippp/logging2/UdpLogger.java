/*
 * Queues log strings and, on flush, sends each one as its own UDP datagram to the configured host
 * and port. flush swaps the pending list for a new one under a lock, so writers can keep adding
 * while the taken list is sent. It also sends the LogTarget header once before the first batch.
 * Host and port are read at send time, so setHost and setPort apply from the next flush.
 */
package net.rim.ippp.logging2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.LinkedList;

/**
 * <p><code>UdpLogger</code> class uses the UDP datagrams to send the
 * generated log messages to a specific datagram-aware end point
 * (remote). The end point can be changed with <code>setHost(..)</code>
 * and <code>setPort(..)</code>.</p>
 * 
 * <p>By default the <code>AbstractLogFormatter</code> is used
 * for message formatting.</p>
 * 
 *
 */
public class UdpLogger implements LogWriter {
  // --------------------------------------------------------------------
  // Fields
  // --------------------------------------------------------------------
  /** 
   * Remote host IP or name.
   */
  public String host;

  /** 
   * Remote host's UDP port. 
   */
  public int port;

  /** 
   * This is the list of pending messages that have not been written.
   */
  public LinkedList pending;

  /**
   * The messages being sent.
   */
  public LinkedList sending;

  /**
   * The decorator used to format the messages.
   */
  public LogDecorator decorator;

  public String tag;

  /**
   * Static, so the header is sent once per process across all UdpLogger instances, and only after
   * a successful send.
   */
  public static boolean firstSend = true;

  // --------------------------------------------------------------------
  // Constructors
  // --------------------------------------------------------------------
  /**
   * Constructor. 
   * @param url Remote hostname or IP
   * @param port UDP port of the log receiver
   */
  public UdpLogger(String url, int port) {
    this.host = url;
    this.port = port;
    // The default decorator is stored for getDecorator, but flush sends the raw strings without
    // applying it.
    this.decorator = new AbstractLogFormatter();
    initQueue();
  }

  
  // --------------------------------------------------------------------
  // Implement LogWriter
  // --------------------------------------------------------------------
  
  /**
   * Sets the specified decorator to be used while writing out
   * the entries.
   * 
   * @param decorator Specifies the Decorator to use.
   */
  public void setDecorator(LogDecorator decorator) {
	this.decorator = decorator;
  }

  /**
   * Gets the log decorator if there is one. 
   */
  public LogDecorator getDecorator() {
    return decorator;
  }
  
  /**
   * Creates the queue of pending messages.
   */
  private void initQueue() {
	pending = new LinkedList();
  }

  /**
   * Writes a new log message
   *
   * @param s Input string to write.
   */
  public void write(String s) {
    pending.addLast(s);
  }

  /**
   * Flushes the output.
   */
  public void flush() throws IOException {

    // Checked before locking, so an empty flush returns without sending the header.
    if (pending.isEmpty()) // nothing to do
      return;

    synchronized (pending) {
      // The taken list is sent outside the lock, while new writes go to the fresh list.
      sending = pending;
      pending = new LinkedList();
    }
    
    try{
    	// Send the log target header once
    	if (firstSend && LogTarget.header != null && LogTarget.header.length() > 0){
    		DatagramSocket s = new DatagramSocket(); 
    		// getBytes without a charset uses the platform default encoding, unlike the UTF-8 that
    		// FileLogger writes.
    		byte[] data = LogTarget.header.getBytes();
    		DatagramPacket p = new DatagramPacket (data,data.length,InetAddress.getByName(host),port);
    		s.send(p);
        	s.close();
        	firstSend = false;
    	}
    	
    	// An IOException stops this loop and its message is printed; entries still in sending are
    	// not sent, because the next flush replaces that list.
    	while (!sending.isEmpty()) {
    		// Each entry is removed before sending and gets its own socket, which the finally
    		// block closes even when send fails; the host name is resolved again for every
    		// datagram.
    		String s = (String) sending.removeFirst();
    		byte[] data = s.getBytes();
    		DatagramPacket p = null;
    		DatagramSocket s1 = null;
    		try{
    			s1 = new DatagramSocket();
    			p = new DatagramPacket(data, data.length,InetAddress.getByName(host), port);
    			s1.send(p);
    		}
    		finally{
                if (s1 != null){
                	s1.close();
                	s1 = null;
                }
    		}
    	}
    }catch (IOException e) {
		// Print this exception to the console
		System.out.println(e.getMessage());
    }
  }

  /** 
   * Closes the output. 
   */
  public void close() throws IOException {
	  //	Nothing to do...
  }

  // --------------------------------------------------------------------
  // Setters
  // --------------------------------------------------------------------
  /** Modifies the log receiver host (name or IP) where the
   * messages should be sent.
   *
   * @param host The new receiver host
   */
  public void setHost(String host) {
  	// Takes effect on the next flush, since flush resolves host for each datagram.
  	this.host = host;
  }

  /** Modifies the log receiver port where the
   * messages should be sent.
   *
   * @param port The port where the log receiver is listening
   */
  public void setPort(int port) {
  	this.port = port;
  }
}
