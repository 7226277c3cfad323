/*
 * Accepts one inbound TCP connection at a time on a non-blocking server channel and reads
 * length-prefixed messages from it on its own selector thread. Each message is a 4-byte big-endian
 * length followed by that many bytes, and complete messages are printed to standard output.
 * Framing state (header bytes, expected length, bytes received) persists across reads, so a header
 * or message may be split over any number of reads, and several messages may arrive in one read.
 * When the peer disconnects or a read fails, Connector2 is told to reset its sender and the client
 * is closed.
 */
package net.rim.ippp.a.b.v.V.connector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

import net.rim.ippp.a.b.g.w.logging.LogUtil;

/**
 * Listener listens on a thread for connections and messages sent by a remotely-running Connector Sender thread.
 * Each received message is printed to standard output.
 */
public class Listener implements Runnable
{
    public static int bufferSize = 1024;
    private static String threadName = "Listening";

    private int port = 0;
    private boolean stopped = false;
    private ServerSocketChannel serverChannel = null;
    private Selector selector = null;
    private SocketChannel clientChannel = null;
    private byte[] rawBuffer = new byte[bufferSize];
    /**
     * Every channel read lands in rawBuffer; readMessage indexes the array directly instead of
     * flipping the buffer.
     */
    private ByteBuffer readByteBuffer = ByteBuffer.wrap( rawBuffer, 0, rawBuffer.length );
    private ByteArrayOutputStream messageBuffer = null;
    private boolean active = false;
    private int messageLength = 0;
    private byte[] headerBytes = new byte[4];
    private ByteBuffer headerBuffer = ByteBuffer.wrap( headerBytes, 0, headerBytes.length );
    /**
     * Index of the last header byte stored: -1 means none yet, and 3 means all four are in so the
     * length can be parsed.
     */
    private int headerPos = -1;
    private int messagePos = 0;
    /**
     * Controls readMessage's read loop; closeClient clears it so that loop stops.
     */
    private boolean keepReading;
    private Thread listenerThread;
    private Connector2 connector = null;


    public Listener(int port, Connector2 connector) {
        this.port = port;
        this.connector = connector;
    }


    /**
     * Returns false if opening, binding or registering fails, in which case no thread is started.
     */
    public boolean start() {
        boolean success = true;
        try {
            serverChannel = ServerSocketChannel.open();
            serverChannel.configureBlocking(false);
            serverChannel.socket().bind(new InetSocketAddress(this.port));

            selector = Selector.open();
            serverChannel.register(selector, SelectionKey.OP_ACCEPT);

            listenerThread = new Thread(this, threadName);
            listenerThread.start();
            LogUtil.logMessage(3, "Listener started on port: " + this.port);
        }
        catch (IOException e) {
            LogUtil.logMessage(1, "Listener NOT created");
            success = false;
        }

        return success;
    }


    /**
     * Returns framing to the state of expecting a new header; used after each message and whenever
     * the client is closed.
     */
    private void reset() {
        this.messageBuffer = null;
        this.messagePos = 0;
        this.messageLength = 0;
        this.headerPos = -1;
        this.headerBuffer.clear();
    }

    /**
     * Prints with the platform default charset; any exception while printing is ignored so the
     * framing state is still reset.
     */
    private void finishMessage() {
        try {
            System.out.println(this.messageBuffer.toString());
        } catch (Exception e){
        }
        reset();
    }


    /**
     * Consumes bytesRead bytes already in rawBuffer, then keeps reading from the channel until a
     * read returns 0 or -1. begin is the index of the next unconsumed byte and len the count left.
     * Example: one 14-byte read holds header 6, six payload bytes and the next message's 4-byte
     * header. The header loop takes bytes 0 to 3 (begin 4, len 10); 10 exceeds the 6 still needed,
     * so bytes 4 to 9 are written, the message is finished, and the loop continues with begin 10,
     * len 4 to parse the next header.
     */
    private void readMessage(SocketChannel channel, int bytesRead) throws IOException {
        int begin = 0;
        int len = bytesRead;

        keepReading = true;
        while (keepReading) {
            if(headerPos != 3) {
                int headerLen;
                // With fewer than 4 bytes, take what is available up to the number still missing;
                // for example, headerPos -1 and len 2 stores two bytes and leaves headerPos 1, and
                // the next read supplies 3 - 1 = 2 more.
                if(len < 4) {
                    headerLen = begin + Math.min(len, 3 - headerPos);  //read what's there in this read
                }
                else {
                    headerLen = begin + 3 - headerPos;  //finish reading header
                }
                for(int i = begin; i < headerLen; i++) {
                    headerBuffer.put(readByteBuffer.get(i));
                    headerPos++;
                    begin++;
                    len--;
                }
            }

            // messageLength 0 marks a header not yet parsed, so this block runs once per message.
            if(headerPos == 3 && messageLength == 0) {  //headerpos 3 means the header has 4 bytes
                headerBuffer.flip();
                // Absolute getInt reads the four header bytes in big-endian order; a negative
                // value throws, and handleKey responds by closing the client.
                messageLength = headerBuffer.getInt(0);
                if(messageLength < 0) {
                    throw new IOException("Invalid message length: " + messageLength);
                }
                messageBuffer = new ByteArrayOutputStream(bufferSize);
            }

            if(len > 0) {
                // The read holds more than this message needs: write only the remainder, advance
                // begin past it, and loop to parse the following header from the same buffer
                // without reading again.
                if((this.messagePos + len) > this.messageLength) {
                    messageBuffer.write(readByteBuffer.array(), begin, this.messageLength - this.messagePos);
                    begin = begin + this.messageLength - this.messagePos;
                    len = len - (this.messageLength - this.messagePos);
                    finishMessage();
                    continue;
                }
                else {
                    messageBuffer.write(readByteBuffer.array(), begin, len);
                    this.messagePos+=len;
                    if(this.messagePos == this.messageLength) {
                        finishMessage();
                    }
                    // All bytes are consumed, so the next channel read refills rawBuffer from
                    // index 0.
                    begin = 0;
                }
            }
            else {
                begin = 0;
            }

            readByteBuffer.clear();
            len = channel.read(readByteBuffer);
            // A -1 here only ends the loop; the end of stream is detected by handleKey's own read
            // on the next select.
            if(len <= 0) keepReading = false;
        }
    }


    private void handleKey(SelectionKey key) {
        if (key.isAcceptable()) {
            try {
                // Only one sender connection is kept: a new connection closes the previous one
                // first, discarding any partial message.
                if (null != this.clientChannel) {
                    closeClient();
                }
                clientChannel = serverChannel.accept();
                clientChannel.configureBlocking( false );
                clientChannel.register(selector, SelectionKey.OP_READ);
                // Linger 0 makes close reset the connection at once instead of waiting for unsent
                // data.
                clientChannel.socket().setSoLinger(true, 0);
                clientChannel.socket().setKeepAlive(true);
                LogUtil.logMessage(3, "connection FROM remote sender accepted");
            }
            catch (Exception e) {
                LogUtil.logMessage(1, "remote sender connecting problem");
            }
        }
        else if (key.isReadable()) {
            SocketChannel sc = ((SocketChannel) key.channel());
            int numBytesRead = 0;
            try {
                // readMessage keeps reading and processing until a read returns no data
                readByteBuffer.clear();
                // The first read happens here so end of stream can be told apart from data;
                // readMessage then continues reading.
                numBytesRead = sc.read(readByteBuffer);
                // -1 means the sender closed its end: the local sender is told to reset, the key
                // is cancelled and the client is closed.
                if (-1 == numBytesRead) {   //-1 means EOF
                    connector.resetSender();
                    LogUtil.logMessage(3, "remote sender closed its socket");
                    key.cancel();
                    closeClient();
                }
                else {
                    readMessage(sc, numBytesRead);
                }
            }
            catch (IOException ioex) {
                // Also covers a negative length thrown by readMessage; the connection is dropped
                // and framing state is reset through closeClient.
                connector.resetSender();
                key.cancel();
                closeClient();
                LogUtil.logMessage(1, "problems reading data");
            }
        }
    }

    /**
     * Also stops an in-progress readMessage loop and discards partial framing state; clientChannel
     * is null afterwards even if close failed.
     */
    private void closeClient() {
        keepReading = false;
        try {
            if (null != clientChannel) {
                clientChannel.close();
                LogUtil.logMessage(3, "receiving socket closed");
            }
        }
        catch (IOException ioex2) {
            LogUtil.logMessage(1, "problems closing receiving socket");
        }
        clientChannel = null;
        reset();
    }


    /**
     * Loops until stop sets stopped; a select failure is logged and retried.
     */
    public void run() {
        LogUtil.logMessage(3, threadName + " thread started");
        while (!stopped) {
            try {
                selector.select();
            }
            catch (IOException ex) {
                LogUtil.logMessage(1, "Selector problems in Listener");
                continue;
            }

            Iterator readyKeys = selector.selectedKeys().iterator();
            while (readyKeys.hasNext()) {
                SelectionKey key = (SelectionKey)readyKeys.next();
                readyKeys.remove();
                handleKey(key);
            }
        }
        LogUtil.logMessage(3, threadName + " thread stopped");
    }


    /**
     * Closes the client first, then sets stopped and wakes select so run can leave its loop, then
     * closes the server channel and the selector.
     */
    public void stop() {
        try {
            closeClient();
            stopped = true;

            if (null != selector) {
                selector.wakeup();
            }

            if (null != serverChannel) {
                serverChannel.close();
                serverChannel = null;
                LogUtil.logMessage(3, "listening socket closed");
            }

            if (null != selector) {
                selector.close();
                selector = null;
            }

        }
        catch (IOException ioex) {
            LogUtil.logMessage(3, "problems closing listener socket");
        }
        LogUtil.logMessage(3, "Listener shutdown");
    }
}
