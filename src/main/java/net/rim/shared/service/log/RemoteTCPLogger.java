package net.rim.shared.service.log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.LinkedList;

/**
 * Logs to a remote server using a TCP socket.
 */
class RemoteTCPLogger implements Logger {
    
    Socket aSocket;
    int port;
    String host;
        
    // Sends the header for the XML versions on first connection
    static boolean firstLogVersion = true;

    protected LinkedList inputQueue;
    protected LinkedList outputQueue;
    protected MessageLayout messageLayout;

    /**
     * Simple constructor. Sets the <code>MessageLayout</code> to <code>DefaultMessageLayout</code>.
     */
    RemoteTCPLogger(String host, int port) {
        init();
        this.host = host;
        this.port = port;
        this.messageLayout = new DefaultMessageLayout();
    }
    
    /**
     * Set the <code>MessageLayout</code> for this instance
     */
    public void setMessageLayout(MessageLayout mLayout) {
        this.messageLayout = mLayout;
    }
    
    /**
     * @return <code>MessageLayout</code> for this instance
     */
    public MessageLayout getMessageLayout() {
        return messageLayout;
    }
    
    /**
     * Initializes the buffers.
     */
    private void init() {
        inputQueue = new LinkedList();
    }        

    /**
     * Put message strings in the input queue until they can be flushed
     * to the remote host.
     *
     * @param  s The message string to be put in the queue
     */
    public void log(String s) {
        // Messages wait here until the next flushInputQueue.
        inputQueue.addLast(s);
    }

    /**
     * Clear the input queue by sending all messages to the remote host.
     */
    public void flushInputQueue() throws IOException {
        DataOutputStream out = null;  
        // An empty queue returns before any connection is opened.
        if (inputQueue.isEmpty()) {
            return;
        }

        // Swaps in a fresh list, so messages logged during the send go out on the next flush.
        synchronized (inputQueue) {
            outputQueue = inputQueue;
            inputQueue = new LinkedList();
        }
        try {            
            // Each flush opens a new connection, which the finally block closes.
            aSocket = new Socket(host, port);
            BufferedOutputStream bos = new BufferedOutputStream(aSocket.getOutputStream());                   
            out = new DataOutputStream(bos);
            
            // The header is sent only when LogTarget.headerVersion is non-empty.
            boolean xmlVersion = (LogTarget.headerVersion != null && LogTarget.headerVersion.length() > 0);
            
            if (firstLogVersion && xmlVersion ) {                
                out.write(LogTarget.headerVersion.getBytes());
                // The flag is cleared once the header is written, so it is not resent even if the
                // rest of this send fails.
                firstLogVersion = false;
            }
            
            while (!outputQueue.isEmpty()) {
                String s = (String) outputQueue.removeFirst();
                // Each message is trimmed and ended with CRLF, e.g. "abc\n" is sent as "abc\r\n",
                // encoded with the platform default charset.
                out.write((s.trim() + "\r\n").getBytes());  
            }
            
        } catch (IOException ioe) {            
            // Messages left in outputQueue after a failure are replaced at the next swap and are
            // not sent.
            System.out.println(ioe.getMessage());
            return;
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
            // Closes the socket after the stream, on both the success and failure paths.
            close();        
        }                            
        
    }

    /**
     * Closes the socket.
     */
    public void close() throws IOException {
        if (aSocket != null) {
            aSocket.close();            
        }
    }               
    
    public void setHost(String host) {
        this.host = host;
    }
    
    public void setPort(int port) {
        this.port = port;
    }

}
