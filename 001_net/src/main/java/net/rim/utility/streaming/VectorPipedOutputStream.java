package net.rim.utility.streaming;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

import net.rim.ippp.base.io.stream.exception.StreamClosedException;
import net.rim.shared.SharedLogger;

/**
 * Adapt from PipedOutputStream. Only limite change is input data is initialized as collection of
 * byte[]
 */
public class VectorPipedOutputStream extends OutputStream
{

    /**
     * Shared end marker queued on close. The reader recognizes it by type.
     */
    private static EOFException EOF_EXCEPTION = new EOFException();

    private boolean closed;

    /**
     * Writes only collect here. Nothing reaches the reader until flush or close: writing 3 bytes
     * and then flushing queues one 3-byte chunk.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);

    private VectorPipedInputStream input;

    private boolean connected;

    private String name;

    /**
     * Constructor .
     * 
     * @param name
     * @throws IOException
     */
    public VectorPipedOutputStream(String name) throws IOException
    {
        this.setName(name);
    }

    /**
     * Constructor .
     * 
     * @param input. VectorPipedInputStream.
     * @param name .
     * @throws IOException
     */
    public VectorPipedOutputStream(VectorPipedInputStream input, String name) throws IOException
    {
        this.setName(name);
        this.connect(input);
    }

    /**
     * close the streams
     * 
     * @throws IOException
     */
    @Override
    public void close() throws IOException
    {
        if (this.connected)
        {

            if (!this.closed)
            {
                try
                {
                    // Closing a ByteArrayOutputStream has no effect, so the flush below can still
                    // read the buffer.
                    this.buffer.close();

                    // closed is set before flush so flush takes the closing branch and queues the
                    // end marker.
                    this.setClosed(true);

                    // If the reader is already closed, the flush is skipped and no end marker is
                    // sent.
                    if (!this.input.isClosed())
                    {
                        this.flush();
                    }
                } 
                catch (IOException ioe)
                {
                    // Resets the stack trace to this point before rethrowing.
                    ioe.fillInStackTrace();

                    throw ioe;
                }

            }
        } 
        else
        {
            // Closing an unconnected stream throws.
            throw new IOException(" The VectorePipedOutputStream[" + this.getName() + "] "
                    + SharedLogger.getResource("IS_NOT_CONNECTED") + " ");
        }
    }

    /**
     * connect to the input stream.
     * 
     * @param input. VectorPipedInputStream.
     * @throws IOException or NullPointerException
     */
    public void connect(VectorPipedInputStream input) throws IOException, NullPointerException
    {
        // Connecting again to the same input does nothing; a different input throws.
        if (!this.connected)
        {
            // A null input throws NullPointerException, not IOException.
            if (input == null) throw new NullPointerException(" " + SharedLogger.getResource("VPINS_NULL") + " ");

            this.input = input;

            // connected is set before input.connect(this), so the input's call back into connect
            // returns without looping.
            this.setConnected(true);
            this.input.connect(this);

        } else if (this.input != input)
        {
            throw new IOException(" The VectorPipedOutputStream[" + this.getName() + "] "
                    + SharedLogger.getResource("IS_ALREADY_CONNECTED") + "  VectorPipedInputStream["
                    + this.input.getName() + "]");
        }
    }

    /**
     * Sends the buffered data to the input stream; once this stream is closed, the end of
     * stream is sent as well.
     * 
     * @throws IOException
     */
    @Override
    public void flush() throws IOException
    {
        if (this.connected)
        {
            if (!this.input.isClosed())
            {

                if (!this.isClosed())
                {
                    // Open stream with an empty buffer: nothing is queued.
                    if (this.buffer.size() > 0)
                    {
                        this.input.insert(this.buffer.toByteArray(), null);
                    }
                } else
                {

                    if (this.buffer.size() > 0)
                    {
                        // Remaining data and the end marker go in one insert, data first, so the
                        // reader gets the final bytes before end of stream.
                        this.input.insert(this.buffer.toByteArray(), VectorPipedOutputStream.EOF_EXCEPTION);
                    } else
                    {
                        this.input.insert(null, VectorPipedOutputStream.EOF_EXCEPTION);
                    }
                }
                // Reached only if insert did not throw. After a failed insert the bytes stay
                // buffered.
                this.buffer.reset();
            } else
            {
                throw new IOException(" The VectorePipedInputStream[" + this.input.getName() + "] "
                        + SharedLogger.getResource("IS_CLOSED") + " ");
            }
        } else
        {

            throw new IOException(" The VectorePipedInputStream[" + (this.input == null ? null : this.input.getName())
                    + "] " + SharedLogger.getResource("IS_NOT_CONNECTED"));
        }
    }

    /**
     * return the name of this output stream.
     * 
     * @return name.
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * return the closed status.
     * 
     * @return true if this output stream has been closed.
     */
    public boolean isClosed()
    {
        return this.closed;
    }

    /**
     * set the this output stream has been closed.
     * 
     * @param closed. boolean which indicate the status .
     */
    private void setClosed(boolean closed)
    {
        this.closed = closed;
    }

    /**
     * set the status of connection.
     * 
     * @param connected .
     */
    public void setConnected(boolean connected)
    {
        this.connected = connected;
    }

    /**
     * set the name of this output stream.
     * 
     * @param name.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /*
     * (non-Javadoc)
     * @see java.io.OutputStream#write(byte[])
     */
    @Override
    public void write(byte[] bytes) throws IOException
    {
        // After close, every write throws StreamClosedException.
        if (this.isClosed()) throw new StreamClosedException();

        if (this.connected)
        {
            if (!this.input.isClosed())
            {

                // Buffered only; see flush.
                this.buffer.write(bytes);
            } else
                throw new IOException("The VectorInputStream[" + this.input.getName() + "] "
                        + SharedLogger.getResource("IS_CLOSED") + " ");
        } else
        {

            throw new IOException(" The VectorePipedOutputStream[" + this.getName() + "] "
                    + SharedLogger.getResource("IS_NOT_CONNECTED") + " ");
        }
    }

    /*
     * (non-Javadoc)
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException
    {
        if (this.isClosed()) throw new StreamClosedException();

        if (this.connected)
        {
            if (this.input.isClosed() != true)
            {

                this.buffer.write(bytes, offset, length);
            } else
            {
                throw new IOException("The VectorInputStream[" + this.input.getName() + "] "
                        + SharedLogger.getResource("IS_CLOSED") + " ");
            }
        } else
        {

            throw new IOException(" The VectorePipedOutputStream[" + this.getName() + "] "
                    + SharedLogger.getResource("IS_NOT_CONNECTED") + " ");
        }
    }

    /*
     * (non-Javadoc)
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(int theByte) throws IOException
    {
        if (this.isClosed()) throw new StreamClosedException();

        if (this.connected)
        {
            if (this.input.isClosed() != true)
            {

                this.buffer.write(theByte);
            } else
                throw new IOException("The VectorInputStream[" + this.input.getName() + "] "
                        + SharedLogger.getResource("IS_CLOSED") + " ");
        } else
        {

            throw new IOException(" The VectorePipedOutputStream[" + this.getName() + "] "
                    + SharedLogger.getResource("IS_NOT_CONNECTED") + " ");
        }
    }

    /**
     * call flush() and send the IOException to the input stream; an EOFException closes this stream
     * 
     * @throws IOException.
     */
    public void write(IOException ioe) throws IOException
    {
        if (this.isClosed()) throw new StreamClosedException();

        if (this.connected)
        {
            if (this.input.isClosed() != true)
            {

                // Other exceptions flush pending bytes first so the reader gets them before the
                // error. An EOFException closes the stream instead, so the shared marker is sent
                // rather than ioe.
                if (!(ioe instanceof EOFException))
                {
                    this.flush();
                    this.input.insert(null, ioe);
                } else
                {
                    this.close();
                }
            } else
                throw new IOException("The VectorInputStream[" + this.input.getName() + "] "
                        + SharedLogger.getResource("IS_CLOSED") + " ");
        } else
        {

            throw new IOException(" The VectorePipedOutputStream[" + this.getName() + "] "
                    + SharedLogger.getResource("IS_NOT_CONNECTED") + " ");
        }
    }

    /**
     * check the current state of ths output stream.
     * 
     * @return current state.
     */
    public boolean isConnected()
    {
        return connected;
    }
}
