/*
 * Links an ImStream's data streams to a non-blocking TCP socket that is registered with a shared
 * selector thread. connect() stores the endpoint and the stream and captures their input and
 * output streams. start() opens the endpoint, requires it to be an NioTcpChannel with a connected
 * socket, and registers this object with the selector. writeBytes() pumps bytes from the input
 * stream into the socket, and writeToPipe() writes given bytes to the output stream. Failures lead
 * to cleanup(). The registered flag, set through the synchronized setRegistered(), gates both
 * writing paths, and writeBytes waits on this object's monitor until that flag is set.
 */
package net.rim.ippp.transport.channel.socket;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import net.rim.ippp.im.ImContext;
import net.rim.ippp.im.connection.ImStream;
import net.rim.ippp.core.server.gateway.im.connection.transport.channel.Channel;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.channel.nio.ChannelHandler;
import net.rim.ippp.channel.nio.NioTcpChannel;

public class SocketChannelConnection implements Channel, ChannelHandler {

    public net.rim.ippp.core.server.network.endpoint.channel.Channel endpoint;

    /**
     * Size of the array each writeBytes call allocates, so one read moves at most this many bytes
     * per pass.
     */
    public int bufferSize = 16384;
    public ImStream config;
    /**
     * Applied to both the endpoint and the config stream in connect(). Because it is static, a
     * change affects every connection made afterwards.
     */
    public static long defaultTimeout = 100;
    /**
     * Becomes true at the end of a successful start(). It is cleared by end of stream, caught
     * errors, failed registration, stop() and close(). writeBytes only sends while it is set, and
     * if it is false when writeBytes finishes, cleanup() runs.
     */
    private boolean active = false;
    private boolean readable;
    private boolean registered;
    private String host = "";
    private int port;
    private String logPrefix = "";

    public InputStream input;
    public OutputStream output;
    private SocketChannel socketChannel;
    private SelectionKey selectionKey;

    /**
     * The argument b is not used. The method reads chunks from input and writes each chunk fully
     * to the socket, looping while more input is already buffered. For example, if a read returns
     * 300 bytes and the socket takes 200 and then 100, the inner loop sleeps 100 ms once between
     * the two writes.
     */
    public void writeBytes(byte[] b) throws IOException
    {
        byte[] outData = new byte[bufferSize];
        try {
            boolean more;
            do {
                int n = 0;
                int bytes = 0;
                more = false;

                // The else branch is reached when input is null or read returns -1. An
                // InterruptedIOException from this read is caught below and leaves active
                // unchanged.
                if (input != null && ((n = input.read(outData)) > -1)) {

                    switch (n) {
                        case (0):
                            // No bytes from input stream, nothing to do
                            break;

                        default:
                            if (socketChannel != null && socketChannel.isConnected()) {
                                if (active) {

                                    if (ImContext.isStatsEnabled()) {
                                        LogUtil.logMessage(4, logPrefix + " Sending to server: " + new String(outData, 0, n));
                                    }

                                    ByteBuffer buffer = ByteBuffer.wrap(outData, 0, n);
                                    synchronized (this) {
                                        try {
                                            // Waits up to 2 seconds for a notify from
                                            // setRegistered or stop(). An early wakeup or an
                                            // interrupt falls through to the recheck below.
                                            if (!isRegistered()) {
                                                wait(2000);
                                            }
                                        } catch (InterruptedException e) {
                                            // not handled
                                        }
                                    }
                                    if (isRegistered()) {
                                        // A non-blocking write may accept fewer bytes than remain.
                                        // The loop therefore adds up the counts and sleeps 100 ms
                                        // between partial writes until all n bytes are sent.
                                        do {
                                            bytes = bytes + socketChannel.write(buffer);
                                            if (bytes != n) {
                                                try {
                                                    Thread.sleep(100);
                                                } catch (InterruptedException e) {
                                                    // not handled
                                                }
                                            }
                                        } while (bytes < n);
                                    } else {
                                        // Still unregistered after the wait, so the connection is
                                        // marked inactive and the selector is woken. The break
                                        // leaves the switch with more false, and cleanup() runs at
                                        // the end of the method.
                                        active = false;
                                        LogUtil.logMessage(4, logPrefix + " Cannot be registered with the selector; the channel will close");
                                        ImContext.getSelectorThread().wakeup();
                                        break;
                                    }

                                    if (ImContext.isStatsEnabled()) {
                                        LogUtil.logMessage(4, logPrefix + " Number of Bytes sent to server: " + bytes);
                                    }

                                    // Set only after a chunk has been fully sent; nothing in this
                                    // class clears it except a caller of setReadable.
                                    setReadable(true);
                                }

                                // Later passes only read data that is already buffered, so the
                                // loop stops instead of waiting for input that has not yet
                                // arrived.
                                if (input.available() > 0 && active) {
                                    more = true;
                                } else {
                                    more = false;
                                }
                            }

                            break;
                    }

                } else {
                    more = false;
                    // Only -1 marks the connection inactive; a null input just ends the loop.
                    if (n == -1) {
                        // End of stream -- closing socket
                        active = false;
                    }
                }
            } while (more);

        } catch (InterruptedIOException iioe) {
            // return
        } catch (ClosedChannelException cce) {
            LogUtil.logMessage(1, cce.getMessage());
            active = false;
        } catch (EOFException eof) {
            // end of stream, done
            active = false;
        } catch (Throwable t) {
            LogUtil.logException(1, t);
            active = false;
        }

        // Any path that left active false, including a stop() call, releases the streams, the
        // selector registration and the endpoint here.
        if (!active) {
            cleanup();
        }
    }

    /**
     * Writes and flushes b to the config output stream only while registered. Otherwise b is
     * dropped and the connection is torn down.
     */
    public void writeToPipe(byte[] b) throws IOException {

        if (isRegistered()) {
            output.write(b);
            output.flush();
        } else {
            active = false;
            cleanup();
        }
    }

    /**
     * Each stream close has its own try, so one failure still lets the other stream, the selector
     * registration and the endpoint be released. Fields are set to null, so a repeated call skips
     * the stream and endpoint steps already done.
     */
    public void cleanup() throws IOException
    {
        active = false;
        try {
            if (output != null) {
                try {        //close streams to release sockets
                    output.close();
                } catch (Throwable t) {
                    LogUtil.logException(1, t);
                }
                output = null;
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Throwable t) {
                    LogUtil.logException(1, t);
                }
                input = null;
            }

            // Removes this handler from the selector thread and cancels its key, so the socket
            // leaves selection before the endpoint is disconnected.
            ImContext.getSelectorThread().unregister(this);
            if(selectionKey != null) {
                selectionKey.cancel();
                selectionKey = null;
            }

            if (endpoint != null) {
                endpoint.disconnect();
                endpoint = null;
            }
            LogUtil.logInfo(LogUtil.formatKey("CHANNEL_CLEANUP") + logPrefix);

        } catch (Throwable t) {
            LogUtil.logException(1, t);
        }
    }

    /**
     * Must come before start(), which uses the endpoint and config set here. The input and output
     * streams are captured once, at this point.
     */
    public void connect(ImStream config, net.rim.ippp.core.server.network.endpoint.channel.Channel endpoint) throws IOException {
        this.endpoint = endpoint;
        this.endpoint.setTimeout(defaultTimeout);
        this.config = config;
        this.config.setTimeOut3(defaultTimeout);
        input = this.config.getDataInputStream();
        output = this.config.getDataOutputStream();
    }

    public void start() throws IOException
    {
        LogUtil.logInfo(LogUtil.formatKey("CHANNEL_STARTING"));

        endpoint.connect();
        // The cast requires the endpoint to be an NioTcpChannel; any other type makes start()
        // throw a ClassCastException after the endpoint has connected.
        socketChannel = ((NioTcpChannel)endpoint).getChannel();

        if(!socketChannel.isConnected()) {
            throw new IOException(LogUtil.formatKey("CHANNEL_CLOSED"));
        }

        host = endpoint.getHost();
        port = endpoint.getPort();
        // The log prefix has the form host:port:name; and is used in every later log line for this
        // connection.
        logPrefix = host + ":" + port + ":" + config.getName() + ";";
        // active is set only after registration. Writers still wait for the registered flag, so
        // the socket is written only after setRegistered(true).
        ImContext.getSelectorThread().register(socketChannel, this);
        active = true;
        LogUtil.logInfo(LogUtil.formatKey("CHANNEL_STARTED") + config.getName());
    }

    /**
     * Clears active and notifies a writer waiting for registration. The follow-up writeBytes call
     * runs with active false, so any input it reads is not sent, and it ends by running cleanup().
     */
    public synchronized void stop() throws IOException
    {
        active = false;
        this.notify();
        writeBytes(new byte[0]);
        LogUtil.logInfo(LogUtil.formatKey("CHANNEL_STOPPED") + logPrefix);
    }

    /**
     * Only flushes and closes the output stream. Unlike cleanup(), it neither unregisters from the
     * selector nor disconnects the endpoint. The logoff message is logged only if the connection
     * was active.
     */
    public void close() throws IOException {
        String logKey = LogUtil.formatKey("CHANNEL_LOGOFF") + logPrefix;
        if(active) {
            LogUtil.logMessage(4, logKey);
        }
        active = false;
        output.flush();
        output.close();
    }

    /**
     * Returns a fixed string of ten zeros until connect() sets config.
     */
    public String getName2() {
        if(config == null) {
            return "0000000000";
        }
        return config.getName();
    }

    public net.rim.ippp.core.server.network.endpoint.channel.Channel getEndpoint() {
        return endpoint;
    }

    public ImStream getConfig() {
        return config;
    }

    public void setSelectionKey(SelectionKey key) {
        this.selectionKey = key;
    }

    public SelectionKey getSelectionKey() {
        return this.selectionKey;
    }

    public SocketChannel getChannel() {
        return socketChannel;
    }

    public void setReadable(boolean value) {
        readable = value;
    }

    public boolean isReadable() {
        return readable;
    }

    /**
     * Synchronized because notify() needs the monitor. It wakes a writeBytes call that is waiting
     * for registration.
     */
    public synchronized void setRegistered(boolean value) {
        registered = value;
        this.notify();
    }

    public boolean isRegistered() {
        return registered;
    }

    public String getHost() {
        return host;
    }

    public  int getPort() {
        return port;
    }

}
