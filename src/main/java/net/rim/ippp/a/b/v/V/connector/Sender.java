/*
 * Opens a non-blocking TCP channel to a fixed host and port on a background thread, retrying every
 * retryDelay milliseconds until the connection completes, then sends ByteBuffers through it. The
 * connecting thread and callers share plain fields: the thread sets connected, while write
 * failures and markDisconnected clear it. close stops the retry loop by interrupting the thread
 * and closes the channel. write expects the channel to exist and be connected, so callers check
 * isConnected first.
 */
package net.rim.ippp.a.b.v.V.connector;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import net.rim.ippp.a.b.g.w.logging.LogUtil;

/**
 * Sender connects to a remotely-running Connector Listener thread and enables
 * messages to be sent to it.
 */
public class Sender implements Runnable
{
    /**
     * Static, so it is shared by every Sender. The value is in milliseconds, as passed to
     * Thread.sleep.
     */
    public static int retryDelay = 10000;   // default 10 seconds

    private InetSocketAddress address = null;
    private SocketChannel channel = null;
    private String host;
    private int port;
    private boolean connected = false;
    private boolean connecting;
    private boolean reconnect = false;
    private String threadName = "Connecting";
    private Thread thread;


    private Sender() {}

    public Sender(String host, int port) {
        this.host = host;
        this.port = port;
        // The address is built once here, so every reconnect targets the same resolved host.
        this.address = new InetSocketAddress(this.host, this.port);
    }


    private void connect()
    {
        try {
            if (null != this.channel) {
                this.channel.close();
            }
            this.channel = SocketChannel.open();
            this.channel.configureBlocking(false);
            // On a non-blocking channel, connect usually returns before the connection is made and
            // leaves it pending. connectLoop completes it with finishConnect.
            this.channel.connect(this.address);
        }
        catch(IOException e) {
            LogUtil.logMessage(1, "Sender NOT created");
        }
    }


    private void connectLoop() {
        this.connecting = true;
        try {
            while (this.connecting) {
                // A fresh channel is opened only when none exists or the last attempt is no longer
                // pending, so an attempt still in progress gets further finishConnect calls
                // instead of being restarted.
                if (null == this.channel || !this.channel.isConnectionPending()) {
                    connect();
                }
                try {
                    if (this.channel.isConnectionPending()) {
                        // finishConnect returns false while the attempt is still in progress. An
                        // IOException, such as a refused connection, is ignored, so the next round
                        // opens a new channel.
                        this.channel.finishConnect();
                    }
                }
                catch(IOException exception) {
                }

                if (this.channel.isConnected()) {
                    connecting = false;
                    connected = true;
                    LogUtil.logMessage(3, "connection TO remote listener created");
                }
                else {
                    // Sleeping between attempts is where close() interrupts the thread, and the
                    // InterruptedException ends the loop.
                    Thread.sleep(Sender.retryDelay);
                }
            }
        }
        catch(InterruptedException ex) {
        }
    }

    public Thread start() {
        try {
            // With reconnect set, the old channel is closed and dropped so connectLoop starts from
            // a new one. The started thread is returned, or null if closing failed.
            if (this.reconnect) {
                if (null != this.channel) {
                    this.channel.close();
                }
                this.channel = null;
            }
            this.thread = new Thread(this, threadName);
            this.thread.start();
            return thread;
        }
        catch(IOException e) {
            LogUtil.logMessage(1, "Sender could NOT connect");
            return null;
        }
    }


    public boolean isConnected() {
        return this.connected;
    }

    public void markDisconnected() {
        this.connected = false;
    }


    public void run() {
        connectLoop();
    }


    public void write(ByteBuffer bb) {
        int x = 0;
        try {
            // The caller passes the buffer still in fill mode and it is flipped here. For example,
            // 12 bytes put into a 64-byte buffer become position 0 and limit 12, and the loop
            // writes until all 12 are sent.
            bb.flip();
            while (bb.hasRemaining()) {
                x = channel.write(bb);
            }
        }
        catch (IOException ex) {
            // After a failure the unsent bytes are dropped and connected reads false.
            this.connected = false;
        }
    }

    public void close() {
        try {
            if (this.connecting) {
                this.connecting = false;
                // The interrupt wakes the thread from its retry sleep, so the loop ends at once
                // instead of after up to retryDelay.
                this.thread.interrupt();
            }
            if (null != this.channel) {
                this.channel.close();
                this.channel = null;
                LogUtil.logMessage(3, "sending socket closed");
            }
        }
        catch(IOException ioex)
        {
            LogUtil.logMessage(3, "problems closing sender socket");
        }
        LogUtil.logMessage(3, "Sender shutdown");
    }


}
