package net.rim.protocol.iplayer.packet.tcp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.channels.SocketChannel;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.streaming.VectorPipedInputStream;
import net.rim.utility.streaming.VectorPipedOutputStream;
import net.rim.shared.service.log.LogService;

/**
 * This class represents the UDP object.
 */

public class UdpProtocol implements Runnable, PacketProtocol {
    /** Input stream from which received datagrams are read. */
    private VectorPipedInputStream receivedStream;

    /**
     * Input end of the outgoing pipe that run() drains; it is fed through sendSink and created
     * only by connect().
     */
    private VectorPipedInputStream sendStream;

    /** Output stream through which outgoing data is queued for sending. */
    private VectorPipedOutputStream sendSink;

    /**
     * Output end of the incoming pipe; run() writes each received datagram payload here, and
     * readers take it from receivedStream.
     */
    private VectorPipedOutputStream receivedSink;

    /** UDP socket for reading and writing Datagram packets to/from a remote server. */
    private DatagramSocket socket;

    /** the server's hostname or IP address */
    private String hostAddress;

    /** the port on which the server is listening */
    private int portNumber;

    /**
     * indicates whether or not this UDP protocol is connected to a remote server
     */
    private boolean connected;

    /** The Inet address of the remote server. */
    private InetAddress remoteAddress;

    /** the version of this protocol header */
    protected int version = 16;

    /**
     * the timeout used for this protocol
     */
    private long timeOut = 0;

    /** a singular number that identifies this network protocol */
    private int tag;

    /** a mnemonic name for the protocol suitable for inclusion in logs */
    private String tagName;

    /**
     * The data output stream of this protocol, over sendSink; set by connect().
     */
    private DataOutputStream dataOutput;

    /**
     * The data input stream of this protocol, over receivedStream; set by connect().
     */
    private DataInputStream dataInput;

    /**
     * Default Constructor
     * 
     */
    public UdpProtocol() {
        super();
        // Tag 17 is the value that ProtocolFactory.createSimilar and createForTag map to this
        // class, and the slot registerByTag files it under.
        setTag(17);
        setTagName("UDP");
    }

    /**
     * This constructor wraps an existing UDP socket and marks the protocol as connected.
     * 
     * @param socket
     *            - an existing UDP socket
     */
    public UdpProtocol(DatagramSocket socket) {
        this();
        this.socket = socket;
        // Only connect() creates the piped streams that run() uses; this constructor sets just the
        // socket and the connected flag.
        setConnected(true);
    }

    /**
     * Has the protocol established a data encrypted connection.
     * 
     * @return True if encrypted, otherwise False.
     */
    @Override
    public boolean isSecure() {
        return false;
    }

    /**
     * Appends fields unique to this class to the log file.
     * 
     * @param pla
     *            - the log file into which fields unique to this class will be appended
     */
    @Override
    public void appendLogAttributes(PaneLogAttribute pla) {
        pla.appendPair("PROTOCOL", getTagName());
        pla.appendPair("PARAMETERS", "[" + getHostAddress() + ":" + getPortNumber()
                + "]");
    }

    /**
     * Sets the datagram socket used by this protocol.
     * 
     * @param socket
     *            - a socket the user want to transform to UDP protocol class.
     * @exception IOException
     *                - A problem cast socket to Datagram socket.
     */
    @Override
    public void setSocket(Object socket) throws IOException {
        try {
            // A non-DatagramSocket argument fails the cast and is reported as an IOException
            // carrying the cast error's text; null passes the cast unchanged.
            this.socket = (DatagramSocket) socket;
        } catch (Throwable e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * This method is not supported.
     * 
     * @return a SocketChannel (Always throws an exception)
     * @throws IOException
     *             - always
     */
    public SocketChannel getChannel() throws IOException {
        throw new IOException("NOT Implemented");
    }

    /**
     * Resolves the remote host, opens a datagram socket and sets up the piped streams
     * used by run().
     * 
     */
    @Override
    public void connect() {
        try {
            // connect() may succeed only once per instance; a second call, or a call after the
            // socket constructor, fails here.
            if (isConnected()) {
                throw new IOException(LogHelper
                        .getResource("ALREADY_CONNECTED_2"));
            }
            remoteAddress = InetAddress.getByName(hostAddress);
            socket = new DatagramSocket();
            // Bounds each socket.receive in run() to 50 ms when no datagram arrives.
            socket.setSoTimeout(50);
            receivedStream = new VectorPipedInputStream("");
            sendSink = new VectorPipedOutputStream("");
            receivedSink = new VectorPipedOutputStream("");
            sendStream = new VectorPipedInputStream("");
            // Each sink is joined to its own stream, so bytes written to one end can be read from
            // the other.
            receivedSink.connect(receivedStream);
            sendStream.connect(sendSink);
            sendStream.setTimeOut(50l);
            dataInput = new DataInputStream(receivedStream);
            dataOutput = new DataOutputStream(sendSink);
            setConnected(true);
        } catch (Throwable e) {
            // Lets the checked IOException escape connect(), which declares none. Any failure,
            // including an unresolvable host, reaches the caller as an IOException holding only
            // the original's text.
            throw rethrowUnchecked(new IOException(e.toString()));
        }

    }

    /**
     * Closes the socket and the received-data sink and marks this protocol as not
     * connected.
     * 
     */
    @Override
    public synchronized void disconnect() throws IOException {
        // A null socket means not connected, or already closed by disconnect() or run(), so
        // repeated calls do nothing.
        if (socket != null) {
            socket.close();
            socket = null;
            if (receivedSink != null) {
                receivedSink.close();
                receivedSink = null;
            }
            setConnected(false);
        }
    }

    /**
     * Gets an input stream for this server protocol socket.
     * 
     * @return Protocol's data input stream
     */
    @Override
    public DataInputStream getDataInputStream2() {
        return dataInput;
    }

    /**
     * Gets an output stream for this server protocol socket.
     * 
     * @return Protocol's data output stream
     */
    @Override
    public DataOutputStream getDataOutputStream2() {
        return dataOutput;
    }

    /**
     * Gets host address.
     * 
     * @return hostAddress of the server
     */
    @Override
    public String getHostAddress() {
        return hostAddress;
    }

    /**
     * Gets the port number.
     * 
     * @return portNumber - the port number of the server
     */
    @Override
    public int getPortNumber() {
        return portNumber;
    }

    /**
     * This method returns the version of this protocol header.
     * 
     * @return version
     */
    @Override
    public int getVersion() {
        return version;
    }

    /**
     * indicates whether or not this UDP protocol is connected to a remote server
     * 
     * @return True, if UDP protocol is connected to a remote server otherwise, it
     *         returns false
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * This method reads the protocol version, host address and port number from the
     * stream.
     * 
     * @param dis
     *            - the <DataInputStream> object which is to read from
     * @throws IOException
     *             - if it encounter a problem reading from the stream.
     */
    @Override
    public void readFromStream(DataInputStream dis) throws IOException {
        // Only the version byte and what follows are read; the tag byte that writeToStream puts
        // first is consumed by ProtocolFactory.readProtocol before this is called.
        version = dis.readByte();
        switch (version) {
        case 16:

            hostAddress = dis.readUTF();
            // Read unsigned to match writeShort in writeToStream, so port 65535 is written as
            // 0xFFFF and read back as 65535, not -1.
            portNumber = dis.readUnsignedShort();
            break;
        default:
            // Any version other than 16 is rejected before host or port are read, leaving the
            // stream just past the version byte.
            throw new IOException("Protocol version is not supported:"
                    + version);
        }
    }

    /**
     * Sends queued outgoing data to the remote host and writes received datagrams to the
     * received sink until the thread is interrupted, then closes the socket.
     * 
     */
    @Override
    public void run() {

        // Sends use a packet built for each send; receives use their own full-size packet.
        DatagramPacket datagramPacket = null;
        byte[] receiveBuffer = new byte[65535];
        DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);

        while (!Thread.currentThread().isInterrupted()) {

            try {
                int remaining;
                // Everything queued at this moment goes out as one datagram: two writes of 10 and
                // 20 bytes queued before a pass are sent as a single 30-byte datagram.
                if ((remaining = sendStream.available()) != 0) {
                    byte[] sendData = new byte[remaining];

                    sendStream.read(sendData);
                    datagramPacket = new DatagramPacket(sendData, sendData.length,
                            remoteAddress, portNumber);

                    socket.send(datagramPacket);
                }
            } catch (InterruptedIOException e) {
                // An interrupted or ended outgoing pipe stops the loop: the flag is set and
                // continue returns to the while test.
                Thread.currentThread().interrupt();
                continue;
            } catch (EOFException e) {
                Thread.currentThread().interrupt();
                continue;
            } catch (Throwable t) {
                LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
                if (!Thread.currentThread().isInterrupted()) {
                    Thread.currentThread().interrupt();
                }
                continue;
            }

            try {
                receivePacket.setLength(receiveBuffer.length);
                socket.receive(receivePacket);
                int length = receivePacket.getLength();
                // Zero-length datagrams are not forwarded to the received sink.
                if (length != 0) {
                    receivedSink.write(receivePacket.getData(), 0, receivePacket
                            .getLength());
                    receivedSink.flush();

                }
            } catch (SocketTimeoutException e) {
                // no datagram arrived within the timeout; keep relaying
            } catch (InterruptedIOException e) {
                if (!Thread.currentThread().isInterrupted()) {
                    Thread.currentThread().interrupt();
                }
            } catch (Throwable t) {
                LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
                if (!Thread.currentThread().isInterrupted()) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        /* close everything */
        try {
            // Runs once the loop exits. Nulling the socket afterwards makes a later disconnect()
            // do nothing.
            socket.close();
            receivedSink.close();
            socket = null;
            receivedSink = null;

        } catch (Throwable t) {
            LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
        }
    }

    /**
     * This method is used to set the status of Inet Protocol object i.e connected or not
     * connected.
     * 
     * @param value
     *            - that would be the status of the connection.
     */
    private void setConnected(boolean value) {
        connected = value;
    }

    /**
     * This method is used to set the hostAddress.
     * 
     * @param value
     *            - the host address.
     */
    @Override
    public void setHostAddress(String value) {
        hostAddress = value;
    }

    /**
     * This method is used to set the number of the port.
     * 
     * @param value
     *            - the number of the port.
     */
    @Override
    public void setPortNumber(int value) {
        portNumber = value;
    }

    /**
     * This method writes data to stream which include protocol tag, version, host address
     * and port number.
     * 
     * @param dos
     *            - the data output stream to write to
     * @throws IOException
     *             - if it encounter a problem writing to the stream
     */
    @Override
    public void writeToStream(DataOutputStream dos) throws IOException {
        dos.write(getTag());
        switch (version) {
        case 16:
            dos.write(version);
            dos.writeUTF(hostAddress);
            dos.writeShort(portNumber);
            break;
        default:
            throw new IOException("Protocol version is not supported:"
                    + version);
        }
    }

    /**
     * This method is used to get the tag from Inet Protocol object.
     * 
     * @return the tag.
     */
    @Override
    public int getTag() {
        return tag;
    }

    /**
     * This method is used to get Tag Name from Inet Protocol object.
     * 
     * @return the tagName.
     */
    @Override
    public String getTagName() {
        return tagName;
    }

    /**
     * This method is used to set the tag to Inet Protocol object.
     * 
     * @param value
     *            - the value of tag.
     */
    @Override
    public void setTag(int value) {
        tag = value;
    }

    /**
     * This method is used to set the Tag's name
     * 
     * @param value
     *            - the name of tag.
     */
    @Override
    public void setTagName(String value) {
        tagName = value;
    }

    /**
     * This method returns the timeout being used for this protocol
     * 
     * @return timeout
     */
    @Override
    public long getTimeOut() {
        return timeOut;
    }

    /**
     * This method sets the timeout to be used for this protocol
     * 
     * @param timeOut
     *            - the timeout
     */
    @Override
    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * This method is not supported.
     * 
     * @return always 0
     */
    public long getKeepAliveTime() {
        return 0;
    }

    /**
     * This method is not supported.
     * 
     * @return always 0
     */
    public long getIdleTimeout() {
        return 0;
    }

    /**
     * For identification of PROTOCOL type
     */
    @Override
    public String getType() {
        return "UDP";
    }

    /**
     * This method is not supported.
     */
    public void setKeepAliveTime(long timeOut) {
    }

    /**
     * This method is not supported.
     */
    public void setIdleTimeout(long timeOut) {
    }

    /**
     * Throws the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so the Throwable is thrown as it is. The
        // RuntimeException return type lets callers write "throw rethrowUnchecked(...)" so the
        // compiler treats the path as ending.
        throw (T) thrown;
    }

}
