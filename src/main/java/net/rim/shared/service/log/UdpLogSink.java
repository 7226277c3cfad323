package net.rim.shared.service.log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.LinkedList;

/**
 * A log sink that sends its lines to a remote log server via UDP. The
 * messages are sent without any framing, one per datagram packet.
 */
class UdpLogSink implements LogWriter {

    // true while the banner text still has to be sent
    static boolean headerSent = true;

    protected LinkedList pendingLines;
    protected LinkedList sendingLines;

    protected LogFormat format;

    int port;
    String host;

    String message;

    /**
     * Creates a UDP log sink with an associated host name and port.
     * 
     * @param host
     *            host to send log lines to
     * @param port
     *            port to send log lines to
     */
    UdpLogSink(String host, int port) {

        this.host = host;
        this.port = port;
        
        this.format = new MdsLogFormatter();
        
        init();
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
        this.pendingLines.addLast(logString);
    }

    @Override
    public void flush() throws SocketException {
        if (this.pendingLines.isEmpty()) {
            return;
        }
        // Swaps in a fresh list so lines logged during the send wait for the next flush.
        synchronized (this) {
            this.sendingLines = this.pendingLines;
            this.pendingLines = new LinkedList();
        }
        
        // A new socket is created per flush and closed in finally. A failure to create it leaves
        // flush() with SocketException.
        DatagramSocket dSocket = new DatagramSocket();
        try {
            // This static flag is separate from the TCP sink's, so the banner goes out once per
            // JVM across UDP sinks.
            if (headerSent && AbstractLogger.bannerSuffix != null && AbstractLogger.bannerSuffix.length() > 0) { 
                String text = AbstractLogger.bannerSuffix;
                byte[] sendData = text.getBytes();
                DatagramPacket dp;
                // The host is resolved for each packet, so a setHost() call takes effect on the
                // next packet.
                dp = new DatagramPacket(sendData, sendData.length, InetAddress
                        .getByName(this.host), this.port);
                dSocket.send(dp);
                headerSent = false;                
            }
            
            while (!this.sendingLines.isEmpty()) {
	            String s = (String) this.sendingLines.removeFirst();
	            // Unlike the TCP sink, lines are not trimmed and get no CRLF. Each datagram holds
	            // exactly the line text in the default charset.
	            byte[] sendData = s.getBytes();
	            DatagramPacket dp;
	                dp = new DatagramPacket(sendData, sendData.length,
	                    InetAddress.getByName(this.host), this.port);
	                dSocket.send(dp);
	        }
        } catch (IOException ioe) {
            // fail silent
            System.out.println(ioe.getMessage());
        } finally {
            if (dSocket != null) {
                dSocket.close();
            }
        }
    }

    /**
     * There is nothing to release, since the socket lives only inside flush().
     */
    @Override
    public void close() {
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
