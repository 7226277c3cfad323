/*
 * Runs a localhost TCP listener that turns each incoming connection's text into one log message
 * for a LogTarget. The constructor binds the server socket, start() launches run() on a new
 * thread, and run() accepts connections one after another, reading each once. close() clears the
 * shared running flag and closes the socket, which ends the blocked accept and the loop.
 * Decorators and flushing are accepted but have no effect.
 */
package net.rim.ippp.logging2;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketLogger implements LogWriter, Runnable{

    private int port;
    private LogTarget target;
    private boolean running;
    private Thread listenerThread;
    /**
     * Upper bound on bytes read per connection; anything a client sends past this is never read.
     */
    private int bufferSize = 8192;
    private ServerSocket serverSocket;

    /**
     * Creates SocketLogger instance that listens for raw ASCII
     * text data and pipes it out to the LogTarget
     *
     * @param target - the LogTarget consumer
     * @param port - socket listening port number
     */
    public SocketLogger(LogTarget target, int port){
        this.target = target;
        this.port = port;
        
        try {
            // Backlog of 50 pending connections, bound to loopback only; on failure serverSocket
            // stays null and run() returns early.
            serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }

    public void run(){
        if (serverSocket == null) {
            System.out.println("Socket listener on port "+port+" cannot be opened");
            return;
        }
        try {
            running = true;
            Socket s = null;
            while(running){
                s = serverSocket.accept();
                try {
                    BufferedInputStream inStream = new BufferedInputStream(s.getInputStream());
                    DataInputStream in = new DataInputStream(inStream);
                    byte[] d = new byte[bufferSize];
                    // Blocks until the buffer is full or the client closes its side.
                    in.readNBytes(d, 0, d.length);
                    String txt = new String(d);
                    // A 5-byte message leaves 8187 zero bytes in the buffer; trim strips them
                    // since it removes chars at or below space.
                    if (txt.trim().length() > 0) {
                        this.write(txt.trim()+"\r\n");
                    }
                    in.close(); inStream.close();
                } catch (IOException e) {
                    System.out.println("Socket listener on port "+port+" failed to read a message");
                    try {
                        s.close();
                    } catch (IOException closeEx) {
                    }
                }
            }
        } catch (IOException e){
            // Closing from close() makes accept throw with running already false, so a normal
            // shutdown prints nothing.
            if (running) {
                System.out.println("Socket listener on port "+port+" cannot be opened");
            }
        }
    }

    public void flush() throws IOException {
        return;
    }
    
    public void write(String s) throws IOException {
    	
        if (target != null){
            // Every message from the socket gets level 4.
            LogMessage msg = new LogMessage(4,s);
            target.write(msg);
        }
    }

    public void close() throws IOException {
        running = false;
        if (serverSocket != null) {
            serverSocket.close();
        }
    }


    public void setDecorator(LogDecorator decorator) {
        return;
    }


    public LogDecorator getDecorator() {
        return null;
    }

    public void start(){
        listenerThread = new Thread(this);
        // Set before the thread starts so a close() right after start() is not overwritten by a
        // late run().
        running = true;
        listenerThread.start();
    }


}
