package net.rim.utility.streaming;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.buffer.ByteArrayListInputStream;

/**
 *
 * An <code>VectorPipedInputStream</code> should be connected to
 * an <code>VectorPipedOutputStream</code> to get data to read.
 * Typically, one thread reads from an
 * <code>VectorPipedInputStream</code> object (this is the receiving side),
 * and another thread writes to the corresponding
 * <code>VectorPipedOutputStream</code> object (this is the sending side).
 */
public class VectorPipedInputStream extends InputStream {

    // maximum number of buffered bytes
    private final static int MAX_BUFFER_SIZE = 32768000;

    //Byte Array buffer to store in chunks
    private ByteArrayListInputStream buffer;

    //intermedite buffer for one byte
    private byte[] singleByte;

    // if closed
    private boolean closed;

    // if connected to an output stream
    private boolean connected;

    // if end of the stream has been reached
    private boolean eof;

    // if a pending IOException is present
    private IOException pendingException;

    // the name of this stream. May be null.
    private String name;

    // the Output stream connected to this Input stream
    private VectorPipedOutputStream output;

    //the timeout of the stream in ms.
    private long timeOut;

    // constructors

    /**
     * Creates a new <code>VectorPipedInputStream</code>.  The resulting
     * object must be connected to a <code>VectorPipedOutputStream</code>
     * before data will be read from it.
     */
    public VectorPipedInputStream(String name) {
        buffer = null;
        singleByte = new byte[1];
        closed = false;
        connected = false;
        eof = false;
        pendingException = null;
        timeOut = 0;
        output = null;
        // Creates the chunk buffer and clears eof. This must run before any read or insert, since
        // both use buffer without null checks.
        resetVariables();
        setName(name);
    }

    /**
     * Creates a new <code>VectorPipedInputStream</code> so
     * that it is connected to the <code>src</code> argument.
     *
     * @param src the stream to connect to.
     */
    public VectorPipedInputStream(VectorPipedOutputStream src, String name)  throws IOException {
        buffer = null;
        singleByte = new byte[1];
        closed = false;
        connected = false;
        eof = false;
        pendingException = null;
        timeOut = 0;
        output = null;
        resetVariables();
        setName(name);
        // connect also connects src back to this stream.
        connect(src);
    }

    // Public Methods

    /**
     * Returns the number of bytes that can be read from this input
     * stream without blocking.
     *
     * @return     the number of bytes that can be read from this input
     *             stream without blocking.
     * @exception IOException if the stream is closed by its write end prematurely
     */
    @Override
    public synchronized int available() throws IOException {
        if (isConnected()) {
            // Once the stream is drained and at its end, this throws the pending exception or an
            // EOFException instead of returning 0.
            checkForEof();
            return buffer.available();
        } else {
            throw new IOException( getClass().getName() + "->available()->"+
                "[VectorInputStream " +SharedLogger.getResource("IS_NOT_CONNECTED")+"]");
        }
    }

    /**
     * Closes this piped input stream and releases any system resources
     * associated with the stream.
     *
     * @exception IOException  if an I/O error occurs.
     */
    @Override
    public synchronized void close() throws IOException {
        // Wakes blocked readers, which then see the closed flag and return -1.
        notifyAll();
        if (isConnected()) {
            if (!isClosed()) {
                // Discards unread bytes. Data arriving later is dropped, because insert ignores
                // closed streams.
                resetVariables();
                setClosed(true);
            }
        } else {
            throw new IOException( getClass() +" -> close() -> " +
                " [ VectorInputStream"+ SharedLogger.getResource("IS_NOT_CONNECTED")+" ]");
        }
    }

    /**
     * Connects this stream to the <CODE>src</CODE> stream.
     * The <CODE>src</CODE> stream must have been previously created.
     *
     * @param src the stream to connect to.
     * @exception IOException  The stream has not been previously created.
     */
    public void connect(VectorPipedOutputStream src) throws IOException {
        if (!isConnected()) {
            if (src == null) {
                throw new IOException("[ "+ SharedLogger.getResource("NEWVPOUTS_NULL")+"]");
            }
            // output and connected are set before calling back into src. When src calls
            // connect(this), this stream already counts as connected to src and returns, which
            // ends the mutual calls. Connecting again to the same src does nothing.
            this.output = src;
            setConnected(true);
            this.output.connect(this);
        } else if (this.output != null && this.output != src) {
            throw new IOException("[VectorPipedInputStream " + SharedLogger.getResource("VECTORPIPEDINPUTSTREAM_ALREADY_CONNECTED")+"]");
        }
    }

    /**
     * @return the name of this PipedStream.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the timeout for this stream, in milliseconds.
     * The default timeout is 0 (will wait indefinitely
     *
     * @return the number of of milliseconds.
     */
    public long getTimeOut() {
        return this.timeOut;
    }

    /**
     * reveives byte data from the out put stream and writes it to this buffer.
     *
     * @param b the byte array to write.
     * @param ioException any exception that occured on the write side of the stream. If it is not null
     * the stream is considered at its end.
     * @exception IOException if the stream is not connected, the stream is already at its end
     * or the buffer is full
     */
    protected synchronized void insert(byte[] b, IOException ioException) throws IOException {
        // A closed stream silently drops incoming data.
        if (!isClosed()) {
            if (!isConnected()) {
                throw new IOException(getClass() +" -> insert(ioException) -> "+
                                    "[ VectorInputStream "+ SharedLogger.getResource("IS_NOT_CONNECTED") +" ]");
            }

            if (isEof()) {
                throw new IOException(getName() + " " + SharedLogger.getResource("IS_CLOSED"));
            } else {
                // The limit is 32768000 bytes of unread data. It is checked before the new chunk
                // is added, so one chunk can push the total past it. Reaching the limit closes the
                // stream and ends it.
                if (buffer.available() >= MAX_BUFFER_SIZE) {
                    SharedLogger.log(LogService.LEVEL_DEBUG, "VectorPipedInputStream is full");
                    setClosed(true);
                    setEof(true, null);
                    throw new IOException(getName() + " buffer full");
                }
            }

            // A null or empty array adds nothing, but it may still carry the end-of-stream
            // exception.
            if (b != null && b.length > 0) {
                buffer.addChunk(b);
            }

            // Any exception ends the stream. Readers get the buffered bytes first, then this
            // exception once.
            if (ioException != null) {
                setEof(true, ioException);
            }

            // Wakes readers waiting in waitForData.
            notifyAll();
        }
    }

    /**
     * Returns boolean value of closed.
     * @return boolean
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Returns boolean value of connected.
     * @return boolean
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Returns boolean value of eof.
     * @return boolean
     */
    public boolean isEof() throws IOException {
        if (connected == true) {
            return eof;
        } else {
            throw new IOException(getClass() +" -> insert(ioException) -> "+
                    "[ VectorInputStream "+ SharedLogger.getResource("IS_NOT_CONNECTED") +" ]");
        }
    }

    /*
     * block until there is data to read or if we've hit EOF
     */
    private void waitForData() throws IOException {
        // The caller must hold this monitor, since wait is called. With timeout 0, a wakeup that
        // finds the stream still empty and open just waits again.
        while(buffer.available() == 0 && !isEof() && !isClosed()) {
        try {
            wait(getTimeOut());
            if ( !isClosed() ) {
            // With a non-zero timeout, a single wait that ends without data throws
            // InterruptedIOException.
            if ((getTimeOut() != 0) && (buffer.available() == 0)) {
                // timed out without data
                throw new InterruptedIOException();
            }
            }
            else {
            // The closed flag ends the wait, and read then returns -1.
            return; // stream closed
            }
        } catch (InterruptedException ie) {
            // thread is interupted
            throw new InterruptedIOException();
        }
        }
        checkForEof();
    }

    private void checkForEof() throws IOException {
        if (buffer.available() == 0 && isEof()) {
            try {
            if (pendingException != null) {
                throw pendingException;
            } else {
                throw new EOFException();
            }
            } finally {
            // The pending exception is thrown only once. Later calls throw a new EOFException.
            pendingException = null;    // one-time use
            }
        }
    }

    /**
     * Reads the next byte of data from input stream that is buffered.
     * If no data is buffered this method will block until data is
     * available or end of feed is reached.
     * The value byte is returned as
     * an <code>int</code> in the range <code>0</code> to
     * <code>255</code>. If no byte is available
     * because the end of the stream has been reached, the value
     * <code>-1</code> is returned.
     * <p>
     * This method blocks until input data is available, the end of
     * the stream is detected, or an exception is thrown.
     *
     * @return     the next byte of data, or <code>-1</code> if the end of the
     *             stream is reached.
     * @exception IOException if an I/O error occurs
     */
    @Override
    public int read() throws IOException {
        if ( -1 == read(singleByte) ) {
            return -1;
        }
        // Masks to 0..255 so a byte of 0xFF is not mistaken for -1.
        return singleByte[0] & 0xFF ;
    }

    /**
     * Reads a specified number of bytes from input stream
     * into an array of bytes.
     * <p>
     * This method blocks until the requested number of bytes
     * are read, data is available, end of file is detected.
     * The amount of bytes returned is random (depending on
     * speed of the underlying stream).
     *
     * @param b    the buffer into which the data is read.
     *
     * @return the number of bytes read into the array b.
     *
     * @exception IOException if an I/O error occurs or end
     *            of file is reached
     */
    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * Reads a specified number of bytes from input stream
     * into an array of bytes.
     * <p>
     * This method blocks until the requested number of bytes
     * are read, data is available, end of file is detected.
     * The amount of bytes returned is random (depending on speed
     * of the underlying stream).
     *
     * @param b    the buffer into which the data is read.
     * @param off  the start offset of the data.
     * @param len  the maximum number of bytes read.
     *
     * @return the number of bytes read into the array b.
     *
     * @exception IOException if an I/O error occurs or end
     *            of file is reached
     */
    @Override
    public int read(byte b[], int off, int len) throws IOException {
        try {
            // End of stream is reported only after every buffered byte has been read.
            if (isEof() && buffer.available() == 0) {
                checkForEof(); // throws a pending write-side exception once
                return -1; //end of stream is reached
            }
            if (off < 0 || len < 0 ) {
                throw new IOException( " off = " + off + " len = " + len);
            }
            if (len == 0) {
                return 0; //noting asked to read
            }

            // A null array is replaced by a scratch array, so the bytes are consumed and dropped.
            if (b == null) {
                b = new byte[len];
                off = 0;
            }

            if (off + len > b.length) {
                throw new IOException(
                "bytes.length =" + b.length + " off =" + off + " len =" + len);
            }
            // Only the wait is synchronized with insert and close.
            synchronized (this) {
                if (buffer.available() == 0) {
                    waitForData();
                    if (isClosed()) return -1;
                }
            } // synchronized

            // May return fewer than len bytes and does not wait for more.
            int returnValue = buffer.read(b, off, len);
            return returnValue;
        } catch (EOFException eof) {
            // An EOFException, whether pending or new, becomes -1. Other pending exceptions reach
            // the caller.
            setEof(true, eof);
            return -1;

        }
    }

    /**
     * Method not supported.
     *
     * @exception IOException always thrown.
     */
    @Override
    public void reset() throws IOException {
        throw new IOException(SharedLogger.getResource("MARK_RESET_NOT_SUPPORTED"));
    }

    /**
     * Resets the variables to their defaults
     */
    private void resetVariables() {
        // Clears eof and any pending exception.
        setEof(false, null);
        // A new buffer drops any unread chunks.
        buffer = new ByteArrayListInputStream();
    }

    /**
 * Sets the internal closed flag.
     * @param val the new flag.
     */
    private synchronized void setClosed(boolean val) {
        this.closed = val;

        if (val == true) {
            // wake up all threads waiting for data
            notifyAll();
        }
    }

    /**
 * Sets the internal connected flag.
     * @param val the new flag.
     */
    public void setConnected(boolean val) {
        this.connected = val;
    }

    /**
 * Sets the internal eof flag.
     * @param val the new flag.
     */
    private synchronized void setEof(boolean val, IOException e) {
        this.eof = val;

        this.pendingException = e;

        if (val == true) {
            // wake up all threads waiting for data
            notifyAll();
        }
    }

    /**
     * Sets NAME.
     * @param v the new value of name.
     */
    public void setName(String v) {
        this.name = v;
    }

    /**
     * Sets the timeout for this stream, in milliseconds.
     * @param value specifies the number of milliseconds until timeout.
     *                          0 indicates wait indefinitely.
     */
    public void setTimeOut(long value) {
        // 0 waits indefinitely. Any other value makes a read that finds no data after one wait of
        // this length throw InterruptedIOException.
        this.timeOut = value;
    }

    /**
     * Skips n bytes of input from this input stream.
     * Skipped bytes won't be available any more, they are
     * lost forever.
     *
     * @param   n   the number of bytes to be skipped.
     * @return     the actual number of bytes skipped.
     * @exception  IOException  if an I/O error occurs.
     */
    @Override
    public long skip(long n) throws IOException {
        // Skips by reading into a temporary array of at most 0x10000000 bytes, so it can skip
        // fewer than n bytes. It returns 0 at end of stream or when n is not positive.
        if (n <= 0) {
            return 0;
        }
        byte[] bytes = new byte[(int) Math.min(n, 0x10000000L)];
        int count = read(bytes);
        return count < 0 ? 0 : count;
    }
}
