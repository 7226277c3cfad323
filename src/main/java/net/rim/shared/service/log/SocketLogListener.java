/*
 * Receives log messages over TCP on its own thread and passes each non-empty one to the dispatcher
 * as a LogEvent. It reads one message of at most 8192 bytes per connection. The start method
 * launches the accept loop and close ends it; the remaining LogWriter methods do nothing.
 */
package net.rim.shared.service.log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on a socket for messages to be logged.
 *
 */
class SocketLogListener implements Runnable, LogWriter
{
    private Thread listenerThread;

    // The logger that receives the messages
    private AbstractLogger dispatcher;

    // The listener socket port
    private int port;

    // The buffer size for input data
    private int bufferSize = 8192;

    // Whether the listener loop keeps accepting connections
    private boolean running;

    // The server socket
    private ServerSocket serverSocket;

    SocketLogListener(AbstractLogger dispatcher, int port) {
        super();
        this.dispatcher = dispatcher;
        this.port = port;

        try {
            // If the port cannot be bound, serverSocket stays null and run reports the failure and
            // returns at once.
            serverSocket = new ServerSocket(port);
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void run()
    {
        if (serverSocket == null) {
            System.out.println("Socket listener on port " + this.port + " cannot be opened");
            return;
        }
        try {
            this.running = true;
            Socket client = null;

            while (this.running) {

                client = serverSocket.accept();
                try {
                    // Set up the stream
                    BufferedInputStream bufferedStream = new BufferedInputStream(client.getInputStream());
                    DataInputStream dataStream = new DataInputStream(bufferedStream);

                    byte[] buffer = new byte[bufferSize];
                    // Blocks until the buffer is full or the sender closes its side; longer input
                    // is cut at 8192 bytes and the rest discarded.
                    dataStream.readNBytes(buffer, 0, buffer.length);
                    String input = new String(buffer);

                    // Trimming also strips the zero bytes left in the unused tail of the buffer;
                    // the text is decoded with the platform default charset.
                    if (input.trim().length() > 0) {
                        log(input.trim() + "\r\n");
                    }
                    // Closing the socket's input stream also closes the socket, ending this
                    // connection.
                    dataStream.close();
                    bufferedStream.close();
                } catch (IOException ex) {
                    System.out.println("Socket listener on port " + this.port + " failed to read a message");
                    try {
                        client.close();
                    } catch (IOException closeEx) {
                    }
                }
            }

        } catch (IOException ex) {
            // When close has cleared running, the exception thrown by the closed server socket is
            // the expected way out and is not reported.
            if (this.running) {
                System.out.println("Socket listener on port " + this.port + " cannot be opened");
            }
        }

    }

    @Override
    public void flush() {
    }

    @Override
    public void log(String msg) {
        if (dispatcher!=null) {
            // Every received message is sent with event type 4.
            LogEvent e = new LogEvent(4,msg);
            dispatcher.writeEvent(e);
        }
    }

    @Override
    public void close() throws IOException {
        // Clearing the flag before closing the socket makes the blocked accept throw and the loop
        // end quietly.
        this.running = false;
        if (serverSocket != null) {
            serverSocket.close();
        }
    }

    @Override
    public void setFormatter(LogFormat formatter) {
    }

    /* (non-Javadoc)
     * @see net.rim.shared.service.log.LogWriter#getFormatter()
     */
    @Override
    public LogFormat getFormatter() {
        return null;
    }

    public void start() {
        this.listenerThread = new Thread(this);
        // The flag is set before the thread starts, so a close called right after start is not
        // undone by run.
        this.running = true;
        listenerThread.start();
    }

    @Override
    public void setTopLine(String line) {
    }

    @Override
    public void appendTopLine(String line) {
    }
}
