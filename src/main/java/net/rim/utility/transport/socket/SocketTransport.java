/*
 * Runs one blocking TCP connection per instance. The constructor starts a daemon reader thread
 * that connects, feeds each received chunk to the Decoder until the chunk is used up, and passes
 * every decoded packet to the TransportListener, while send writes from the caller's thread. The
 * listener hears socketConnected, then packets, then at most one socketException, and always one
 * final socketDisconnected. The closed flag is shared by both threads and marks shutdown.
 */
package net.rim.utility.transport.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

import net.rim.ippp.ssl.nio.Decoder;

/**
 * A TCP connection that connects in the background, cuts what it reads into packets with a
 * decoder and hands them to a listener. Sends are written in the caller's thread.
 */
public class SocketTransport implements Runnable {

    private final InetSocketAddress address;
    private final Decoder decoder;
    private final TransportListener listener;
    private volatile Socket socket;
    private volatile OutputStream out;
    private volatile boolean closed;

    public SocketTransport(InetSocketAddress address, Decoder decoder, TransportListener listener) {
        this.address = address;
        this.decoder = decoder;
        this.listener = listener;
        // The thread starts before the constructor returns, so listener callbacks may arrive
        // before the caller has stored this instance.
        Thread reader = new Thread(this, "SocketTransport-" + address);
        reader.setDaemon(true);
        reader.start();
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !closed;
    }

    public void send(ByteBuffer data) throws IOException {
        // out is set only after the connect succeeds, so sends made before socketConnected fail
        // with IOException.
        OutputStream o = out;
        if (o == null || closed) {
            throw new IOException("Not connected to " + address);
        }
        // Reading through a duplicate leaves the caller's buffer position untouched, so packetSent
        // gets the buffer as it was passed.
        ByteBuffer copy = data.duplicate();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        // The lock keeps the bytes of concurrent sends from interleaving on the stream.
        synchronized (this) {
            o.write(bytes);
            o.flush();
        }
        listener.packetSent(this, data);
    }

    public void close() {
        // Set before the socket is closed, so the read failure this causes in the reader thread is
        // not reported as socketException.
        closed = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    public void run() {
        try {
            Socket s = new Socket();
            s.connect(address);
            socket = s;
            out = s.getOutputStream();
            listener.socketConnected(this);
            InputStream in = s.getInputStream();
            byte[] buf = new byte[8192];
            int n;
            // A read returns -1 at end of stream, which ends the loop; buf is reused for every
            // chunk.
            while (!closed && (n = in.read(buf)) > 0) {
                ByteBuffer chunk = ByteBuffer.wrap(buf, 0, n);
                // The inner loop relies on decode consuming bytes on each call; a null result
                // means the bytes so far hold no whole packet.
                while (chunk.hasRemaining()) {
                    Object packet = decoder.decode(chunk);
                    if (packet != null) {
                        listener.packetArrived(this, packet);
                    }
                }
            }
        } catch (IOException e) {
            if (!closed) {
                listener.socketException(this, e);
            }
        }
        // Reached on every exit path, including a failed connect, so socketDisconnected is always
        // the last callback.
        closed = true;
        listener.socketDisconnected(this);
    }
}
