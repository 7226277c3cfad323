package net.rim.utility.streaming;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

import net.rim.shared.SharedLogger;

/**
 * Used for writing data to an associated <code>VectorPipedInputStream</code>.
 *
 * Similar to a <code>java.io.PipedOutputStream</code> connected to a <code>java.io.PipedInputStream</code>.
 * Written bytes are collected in an expanding buffer and handed to the associated
 * <code>VectorPipedInputStream</code> when the stream is flushed or closed.
 */
public class VectorPipedOutputStream
                        extends OutputStream {

    /**
     * Passed to the input as the end-of-stream marker, and the one instance is shared by every
     * stream.
     */
    private static EOFException EOF_EXCEPTION = new EOFException(); // single instance of EOFException

    // boolean to indicate of it is closed.
    private boolean closed;

    // the underlying buffer which is the byteArrayOutputSteam for efficiency.
    private ByteArrayOutputStream buffer;

    // the associated stream
    private VectorPipedInputStream input;

    // boolean to indicate if it is connected to the input
    private boolean connected;

    // name  of the output stream
    private String name;

    /**
     * Creates a new <code>VectorPipedOutputStream</code>.  The resulting
     * object must be connected to an
     * <code>VectorPipedInputStream</code> before data will be written to it.
     *
     */
    public VectorPipedOutputStream(String name){
    // Starts at 1024 bytes and grows. Bytes stay here until flush or close.
    buffer = new ByteArrayOutputStream(1024);
    closed = false;
    connected = false;
    input = null;
    setName(name);
    }

    /**
     * Creates a new <code>VectorPipedOutputStream</code> connected to the
     * VectorPipedInputStream <code>src</code>.  Data written to the resulting object
     * will be written to <code>src</code>.
     *
     * @param src The VectorPipedInputStream to stream this output stream to.
     * @exception IOException if propagated.
     */
    public VectorPipedOutputStream(VectorPipedInputStream src, String name) throws IOException {
        buffer = new ByteArrayOutputStream(1024);
        closed = false;
        connected = false;
        input = null;
        setName(name);
        connect(src);
    }

    /**
     * Closes this output stream and releases any system resources
     * associated with this stream. The general contract of <code>close</code>
     * is that it closes the output stream.
     *
     * @exception  IOException  if an I/O error occurs.
     */
    @Override
    public void close() throws IOException {
        if (connected) {
            if (!closed) {
                try {
                // Closing a ByteArrayOutputStream has no effect, so the bytes stay readable for
                // the flush below.
                buffer.close();
                // Marked closed before flushing so flush sends the remaining bytes with the
                // end-of-stream marker. If the input is already closed, nothing is sent.
                setClosed(true);
                if (!input.isClosed()) {
                    flush();
                }
                }
                catch (IOException ex) {
                // Resets the stack trace to this point before rethrowing.
                ex.fillInStackTrace();
                throw ex;
                }
            }
        } else {
            throw new IOException( " The VectorePipedOutputStream["+getName()+"] "+ SharedLogger.getResource("IS_NOT_CONNECTED") +" ");
        }
    }

    /**
     * Connects this  object to the VectorPipedInputStream <code>input</code>.
     * Unless connected to an VectorPipedInputStream, data copied to this stream will
     * NEVER be written anywhere.
     * An IOException is thrown if this stream is already connected to another input stream.
     *
     * @param input the VectorPipedInputStream to connect to
     */
    public void connect(VectorPipedInputStream input) throws IOException {
        if (!connected) {
            if (input == null ) {
                throw new NullPointerException (" "+SharedLogger.getResource("VPINS_NULL")+" ");
            }
            // input and connected are set before calling back, so the reciprocal connect sees this
            // stream connected to it and returns. Connecting again to the same input does nothing,
            // and a null input throws NullPointerException.
            this.input = input;
            setConnected(true);
            this.input.connect(this);
        } else if (this.input != input) {
            throw new IOException(" The VectorPipedOutputStream["+getName()+"] "+
                SharedLogger.getResource("IS_ALREADY_CONNECTED")+"  VectorPipedInputStream["+this.input.getName()+"]");
        }
    }

    /**
     * Flushes the buffered bytes to the connected input stream
     *
     * @exception  IOException  if an I/O error occurs.
     */
    @Override
    public void flush() throws IOException {
        // Bytes reach the reader only here, since write only buffers them.
        if (connected) {
            if (!input.isClosed()) {
                if (!isClosed()) {

                // An open stream with nothing buffered sends nothing.
                if (buffer.size() > 0) {
                    input.insert(buffer.toByteArray(), null);

                }
                }
                else {
                // After close, the end-of-stream marker is always sent, either with the remaining
                // bytes or alone.
                if (buffer.size() > 0) {
                    input.insert(buffer.toByteArray(), EOF_EXCEPTION);
                }
                else {
                    input.insert(null, EOF_EXCEPTION);
                }
            }
                // toByteArray copied the bytes, so clearing the buffer does not touch what the
                // input holds.
                buffer.reset();
            } else {
                throw new IOException( " The VectorePipedInputStream["+input.getName()+"] "+ SharedLogger.getResource("IS_CLOSED") + " ");
            }
        } else {
            throw new IOException(" The VectorePipedInputStream["+input.getName()+"] "+ SharedLogger.getResource("IS_NOT_CONNECTED"));
        }
    }

    /**
     * @return the name of this PipedStream.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the value of CLOSED
     * @return boolean
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Sets the internal closed flag.
     * @param val the new flag.
     */
    private void setClosed(boolean val) {
        this.closed = val;
    }

    /**
     * Sets the internal connected flag.
     * This is not safe operation. Will affect behaviour of the following method(s)
     *
     * @param val the new flag.
     */
    public void setConnected(boolean val) {
        this.connected = val;
    }

    /**
     * Sets NAME.
     * @param v the new value of name.
     */
    public void setName(String v) {
        this.name = v;
    }

    /**
     * Writes byte b[].length to the stream.
     *
     * @param b     The byte array to write.
     * @exception  IOException if propagated.
     */
    @Override
    public void write(byte b[]) throws IOException {
        // The checks run in the order closed, connected, input closed, and only the first failure
        // is reported.
        if (isClosed()) {
            throw new ClosedStreamException();
        } else {
            if (connected) {
                if (!input.isClosed()) {
                    buffer.write(b);
                } else {
                    throw new IOException("The VectorInputStream["+input.getName() +"] " + SharedLogger.getResource("IS_CLOSED") + " ");
                }
            } else {
                throw new IOException( " The VectorePipedOutputStream["+getName()+"] " + SharedLogger.getResource("IS_NOT_CONNECTED") + " ");
            }
        }
    }

    /**
     * Writes <code>len</code> of the <code>b</code> byte array from offset <code>off</code>
     * to the buffer of this stream.
     *
     * @param b     the data.
     * @param off   the start offset in the data.
     * @param len   the number of bytes to write.
     * @exception  IOException if propagated.
     */
    @Override
    public void write(byte b[], int off, int len) throws IOException {
        if (isClosed()) {
            throw new ClosedStreamException();
        } else {
            if (connected) {
                if (!input.isClosed()) {
                    buffer.write(b, off, len);
                } else {
                    throw new IOException("The VectorInputStream["+input.getName() +"] " + SharedLogger.getResource("IS_CLOSED") + " ");
                }
            } else {
                throw new IOException( " The VectorePipedOutputStream["+getName()+"] " + SharedLogger.getResource("IS_NOT_CONNECTED") + " ");
            }
        }
    }

    /**
     * Writes the one byte to the stream
     *
     * @param b     The byte to write.
     * @exception  IOException if propagated.
     */
    @Override
    public void write(int b) throws IOException {
        if (isClosed()) {
            throw new ClosedStreamException();
        } else {
            if (connected) {
                if (!input.isClosed()) {
                    buffer.write(b);
                } else {
                    throw new IOException("The VectorInputStream["+input.getName() +"] " + SharedLogger.getResource("IS_CLOSED") + " ");
                }
            } else {
                throw new IOException( " The VectorePipedOutputStream["+getName()+"] " + SharedLogger.getResource("IS_NOT_CONNECTED") + " ");
            }
        }
    }

    /**
     * Writes an IOException to the stream.
     * This edge case should only occur during an error.
     * If <code>io</code> is an EOFException, this stream is closed, which
     * forwards any pending bytes. Otherwise pending bytes are flushed and
     * the exception is passed to the input stream.
     *
     * @param io the IOException to write.
     * @exception IOException if stream is alread closed.
     */
    public void write(IOException io) throws IOException {
        if (isClosed()) {
            throw new ClosedStreamException();
        } else {
            if (connected) {
                if (!input.isClosed()) {
                    // Any other exception is sent after flushing, so the reader gets the buffered
                    // bytes before the error. The input is at its end afterwards.
                    if (!(io instanceof EOFException)) {
                    flush();
                    input.insert(null, io);
                }
                else {
                    // An EOFException is treated as a normal end, and close sends the pending
                    // bytes and the marker.
                    close();
                }
                } else {
                    throw new IOException("The VectorInputStream["+input.getName() +"] " + SharedLogger.getResource("IS_CLOSED") + " ");
                }
            } else {
                throw new IOException( " The VectorePipedOutputStream["+getName()+"] " + SharedLogger.getResource("IS_NOT_CONNECTED") + " ");
            }
        }
    }

    /**
     * Returns boolean value of connected.
     * @return boolean
     */
    public boolean isConnected() {
        return connected;
    }
}
