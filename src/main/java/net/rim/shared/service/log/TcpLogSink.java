/*
 * Queues log lines in memory and sends them to a remote host over TCP when flush is called. log
 * adds to the pending list under the object lock; flush swaps that list for a new one, opens a
 * fresh socket, writes the banner if no sink has sent it yet, then writes each line and closes the
 * connection. Network errors during sending are printed, not thrown.
 */
package net.rim.shared.service.log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.LinkedList;

/**
 * A log sink that sends its lines to a remote log server via TCP.
 */
class TcpLogSink implements LogWriter {

    protected LinkedList pendingLines;
    protected LinkedList sendingLines;

    protected LogFormat format;

    int port;
    String host;

    Socket socket;
    
    // true while the banner text still has to be sent
    static boolean headerSent = true;

    /**
     * Creates a TCP log sink with an associated host name and port.
     * 
     * @param host
     *            host to send log lines to
     * @param port
     *            port to send log lines to
     */
    TcpLogSink(String host, int port) {
        init();
        this.host = host;
        this.port = port;
        // Default formatter until setFormatter replaces it.
        this.format = new MdsLogFormatter();
    }

    @Override
    public void setFormatter(LogFormat f) {
        this.format = f;
    }

    @Override
    public LogFormat getFormatter() {
        return this.format;
    }

    private void init() {
        this.pendingLines = new LinkedList();
    }

    @Override
    public synchronized void log(String logString) {
        // Synchronized so that log and the list swap in flush cannot interleave.
        this.pendingLines.addLast(logString);
    }

    @Override
    public void flush() throws IOException {
        if (this.pendingLines.isEmpty()) {
            return;
        }
        // Swapping lists under the lock lets other threads keep logging while the taken lines are
        // sent.
        synchronized (this) {
            this.sendingLines = this.pendingLines;
            this.pendingLines = new LinkedList();
        }
        OutputStream out = null;
        DataOutputStream dos = null;
        try {
            // Each flush opens a new connection, so setHost and setPort take effect on the next
            // flush.
            socket = new Socket(host, port);
            out = socket.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(out);
            dos = new DataOutputStream(bos);

            // headerSent is static, so the banner is sent once for all TCP sinks together, by
            // whichever flush gets there first.
            if (headerSent && AbstractLogger.bannerSuffix != null && AbstractLogger.bannerSuffix.length() > 0) {
                String text = AbstractLogger.bannerSuffix;
                // Text is encoded with the platform default charset.
                byte[] bytes = text.getBytes();
                dos.write(bytes);
                headerSent = false;
            }

            while (!this.sendingLines.isEmpty()) {
                String s = (String) this.sendingLines.removeFirst();
                String msg = s.trim();
                // Each line is trimmed and ended with exactly one CRLF, whatever line ending it
                // had.
                msg = msg + "\r\n";
                byte[] bytes = msg.getBytes();
                dos.write(bytes);
            }
        } catch (IOException ioe) {
            // fail silent
            System.out.println(ioe.getMessage());
        } finally {
            // IOExceptions from flushing or closing here are not caught and reach the caller,
            // unlike those from the sending loop.
            if (dos != null) {
                dos.flush();
                dos.close();
            }
            close();
        }
    }

    @Override
    public void close() throws IOException {
        // Does nothing until a flush has created a socket.
        if (socket != null)
            socket.close();
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public void setTopLine(String lineString) {
    }

    @Override
    public void appendTopLine(String dataString) {
    }
}
