package net.rim.shared.service.log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.LinkedList;

/**
 * Logs to a remote server using a UDP socket.
 */
class RemoteUDPLogger implements Logger {
    
    // Sends the header for the XML versions on first connection
    static boolean firstLogVersion = true;
    
    int port;
    String host;
    String message;

    protected LinkedList inputQueue;
    protected LinkedList outputQueue;            
    protected MessageLayout messageLayout;

    /**
     * Simple constructor. Sets the <code>MessageLayout</code> to <code>DefaultMessageLayout</code>.
     */
    RemoteUDPLogger(String host, int port) {
        this.host = host;
        this.port = port;
        this.messageLayout = new DefaultMessageLayout();
        init();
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
        // messages are placed sequentially into the pending queue,
        // then the two queues are flipped. Then all messages in
        // the new pending queue are sent to the remote host and the pending
        // queue (old input queue) is left empty.
        
        if (inputQueue.isEmpty()) {
            return;

        }
        
        synchronized (inputQueue) {
            outputQueue = inputQueue;
            inputQueue = new LinkedList();
        }
        
        try {
            
            // send the header for the XML versions first    
            boolean xmlVersion = (LogTarget.headerVersion != null && LogTarget.headerVersion.length() > 0);
            
            if (firstLogVersion && xmlVersion ) {         
                // The header goes in its own datagram, before any message in this flush.
                DatagramSocket aSocket = new DatagramSocket();                
                byte[] b = LogTarget.headerVersion.getBytes();
                // send request
                DatagramPacket request = new DatagramPacket(b, b.length, InetAddress.getByName(host), port);
                aSocket.send(request);
                aSocket.close();

                firstLogVersion = false;
            }       
            
            while(!outputQueue.isEmpty()) {
                String s = (String) outputQueue.removeFirst();
                // Each message is one datagram, sent as is without trimming or CRLF, unlike the
                // TCP logger.
                byte[] b = s.getBytes();
                DatagramSocket aSocket = null;

                try {
                    // A new socket is used for each message, and finally closes it even when send
                    // throws.
                    aSocket = new DatagramSocket();
                    // The host is resolved for every message, so a setHost call applies from the
                    // next datagram.
                    DatagramPacket request = new DatagramPacket(b, b.length, InetAddress.getByName(host), port);
                    aSocket.send(request);                    
                }finally {
                    if (aSocket != null) {
                        aSocket.close();
                    }                    
                }
            }
            
        } catch (IOException e){
            // A failure stops this flush; messages still in outputQueue are replaced at the next
            // swap and are not sent.
            System.out.println(e.getMessage());
            return;            
        }       
    }

    /**
     * Does nothing.
     */
    public void close() throws IOException {        
    }
    
    public void setHost(String host) {
        this.host = host;
    }
    
    public void setPort(int port) {
        this.port = port;
    }

}
