package net.rim.shared.service.log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on a socket for logging using a TCP stream.
 */
class RemoteLogger implements Logger, Runnable {

    private Thread runningThread;
    
    // the class we send the incoming content to to be logged.
    private LogTarget target;
    private int port;    
    private boolean running;
    
    private int BUFFERSIZE = 8192;

    private ServerSocket serverSocket;
    
    /**
     * The port is bound here; on failure the exception is printed and construction continues with
     * serverSocket still null.
     */
    RemoteLogger(LogTarget target, int port) {        
        this.target = target;
        this.port = port;
        try {
            serverSocket = new ServerSocket(port);            
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }        

    /**
     * Handles one connection at a time: each accepted socket is read until end of stream or 8192
     * bytes, logged as one message, then closed.
     */
    public void run() {
        
        if (serverSocket == null) {
            System.out.println("Socket listener on port " + port + " cannot be opened");
            return;
        }
        try {
            running = true;
            Socket socket = null;

            while (running) {

                socket = serverSocket.accept();
                try {
                    BufferedInputStream in = new BufferedInputStream(socket.getInputStream());            
                    DataInputStream in2 = new DataInputStream(in);
                    
                    byte[] cbuff = new byte[BUFFERSIZE];

                    in2.readNBytes(cbuff, 0, cbuff.length);

                    // Decoded with the platform default charset; unused buffer bytes are zero, and
                    // trim() removes them because it strips every char up to U+0020.
                    String buff = new String(cbuff);

                    if (buff.trim().length() > 0) {
                        log(buff.trim() + "\r\n");
                    }
                    in2.close();
                    in.close();
                } catch (IOException ex) {
                    System.out.println("Socket listener on port " + port + " failed to read a message");
                    try {
                        socket.close();
                    } catch (IOException closeEx) {
                    }
                }

            }
        } catch (IOException ex) {
            // A failure to accept ends the loop, and the listener accepts no more connections.
            System.out.println("Socket listener on port " + port + " cannot be opened");
        }        
        
    }
        
    /**
     * Does nothing.
     */
    public void flushInputQueue() throws IOException {        
    }

    /**
     * Logs the message from a TCP Stream to the log.
     * 
     * @param s
     *            The message to be logged.
     */
    public void log(String s) throws IOException {
        if (target!=null) {
            LogMessage message = new LogMessage(4, s);        
            target.log(message);
        }
    }

    /**
     * Does nothing.
     */
    public void close() throws IOException {
    }

    /**
     * Empty method.
     */
    public void setMessageLayout(MessageLayout mLayout) {    
    }
    /**
     * Empty method.
     */
    public MessageLayout getMessageLayout() {
        return null;
    }

    public void start() {
        runningThread = new Thread(this);
        // running is set before the thread starts, so the loop in run() begins in the running
        // state.
        running = true;
        runningThread.start();
    }
                

}
