package net.rim.utility.streaming;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;

import net.rim.shared.SharedLogger;

/**
 * Adapt from PipedInputStream. Only limite change is input data is initialized as collection of
 * byte[]
 */
public class VectorPipedInputStream extends InputStream
{

    /**
     * One shared instance, rethrown by available() on every call once eof is set.
     */
    private static final EOFException EOF_EXCEPTION = new EOFException();

    /**
     * Counts queue entries (chunks and exceptions), not bytes. At this size insert closes this
     * stream and throws.
     */
    private static final int MAX_QUEUED_CHUNKS = 1000;

    /**
     * Starts empty, so the first read or available() pulls from the queue.
     */
    private ByteArrayInputStream currentChunk = null;

    /**
     * Per-instance scratch array for read().
     */
    private byte[] singleByte = new byte[1];

    /**
     * FIFO of byte[] chunks and IOException entries, kept in insert order. An EOFException entry
     * marks end of stream.
     */
    private ArrayList queue;

    private boolean closed = false;

    private boolean connected;

    private boolean eof;

    private String name;

    private VectorPipedOutputStream output;

    /**
     * Milliseconds to wait for data. 0 waits without limit, as Object.wait(0) does.
     */
    private long timeOut = 0;

    /**
     * Creates an unconnected input stream.
     * 
     * @param name
     */
    public VectorPipedInputStream(String name) throws IOException
    {
        // Creates queue and currentChunk before anything can insert.
        resetVariables();
        setName(name);
    }

    /**
     * Creates an input stream connected to the given output stream.
     * 
     * @param output
     * @param name
     */
    public VectorPipedInputStream(VectorPipedOutputStream output, String name) throws IOException
    {
        this.resetVariables();
        this.setName(name);
        // connect also links the output back to this stream.
        this.connect(output);
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#available()
     */
    @Override
    public synchronized int available() throws IOException
    {
        if (!this.isConnected())
        {
            throw new IOException(getClass().getName() + "->available()->" + "[VectorInputStream "
                    + SharedLogger.getResource("IS_NOT_CONNECTED") + "]");
        }

        if (this.isEof()) throw VectorPipedInputStream.EOF_EXCEPTION;

        // Bytes left in the current chunk are reported before the queue is touched.
        int available = this.currentChunk.available();
        if (available != 0) return available;

        if (this.queue.size() > 0)
        {
            // Frees a queue slot. notifyAll wakes threads waiting on this stream's monitor.
            Object chunkOrException = this.queue.remove(0);
            notifyAll();

            try
            {
                // Entries are either byte[] or IOException. A failed cast means an exception
                // entry, thrown only after all data queued before it. An EOFException also sets
                // eof.
                byte[] chunk = (byte[]) chunkOrException;
                this.currentChunk = new ByteArrayInputStream(chunk);
                return this.currentChunk.available();

            } catch (ClassCastException e)
            {
                if (chunkOrException instanceof EOFException)
                {
                    this.setEof(true);
                    throw (EOFException) chunkOrException;
                } else
                    throw (IOException) chunkOrException;
            }
        }
        // An empty queue returns 0 without blocking.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#close()
     */
    @Override
    public synchronized void close() throws IOException
    {
        // Wakes readers blocked in loadInputStream; they see closed and return.
        notifyAll();
        if (isConnected())
        {
            if (!isClosed())
            {
                // Drops queued data and the current chunk. A second close does nothing, but
                // closing an unconnected stream throws.
                resetVariables();
                setClosed(true);
            }
        } else
        {
            throw new IOException(getClass() + " -> close() -> " + " [ VectorInputStream"
                    + SharedLogger.getResource("IS_NOT_CONNECTED") + " ]");
        }
    }

    /**
     * connect with the pipeout stream
     * 
     * @param output
     */
    public void connect(VectorPipedOutputStream output) throws IOException
    {
        // Connecting again to the same output is silently accepted; a different output throws.
        if (!isConnected())
        {
            if (output == null) { throw new IOException("[ " + SharedLogger.getResource("NEWVPOUTS_NULL")
                    + "]"); }
            this.output = output;

            // connected is set before output.connect(this), so its call back into connect takes
            // the else branch instead of looping.
            this.setConnected(true);
            this.output.connect(this);
        } else
        {
            if ((this.output != null) && (this.output != output)) { throw new IOException(
                    "[VectorPipedInputStream " + SharedLogger.getResource("VECTORPIPEDINPUTSTREAM_ALREADY_CONNECTED")
                            + "]");
            }
        }
    }

    /**
     * get the name of input stream.
     * 
     * @return name of input stream.
     */
    public String getName()
    {
        return name;
    }

    public long getTimeOut()
    {
        return this.timeOut;
    }

    /**
     * called only by the associatedDataOutputStream, insert a chunk of data or an IOExcepion
     * in the vector
     * 
     * @param chunk
     *            The chunk binary , it can be null if chunk is equals to IOException
     * @param ioException
     *            The IOException received . When insert a real exception this param must be null.
     * @throws IOException
     */
    public synchronized void insert(byte[] chunk, IOException ioException) throws IOException
    {
        // After close, inserts are dropped without an error.
        if (this.isClosed()) return;

        if (!isConnected()) { throw new IOException(getClass() + " -> insert(ioException) -> "
                + "[ VectorInputStream " + SharedLogger.getResource("IS_NOT_CONNECTED") + " ]"); }

        if (this.isEof()) { throw new IOException(getName() + " " + SharedLogger.getResource("IS_CLOSED")); }

        // Reaching the cap closes this reader, so blocked readers return -1 and later inserts are
        // dropped.
        if (this.queue.size() >= VectorPipedInputStream.MAX_QUEUED_CHUNKS)
        {
            SharedLogger.log(4, "VectorPipedInputStream is full");
            setClosed(true);
            throw new IOException(getName() + " buffer full");
        }
        // Null or empty chunks are never queued, so a read never loads a zero-length chunk. The
        // exception is queued after the chunk, so data precedes the error.
        if ((chunk != null) && (chunk.length > 0)) this.queue.add(chunk);
        if (ioException != null) this.queue.add(ioException);
        notifyAll();
    }

    /**
     * return the closed status.
     * 
     * @return the status of this stream.
     */
    public boolean isClosed()
    {
        return this.closed;
    }

    /**
     * return the connected status.
     * 
     * @return the connected status.
     */
    public boolean isConnected()
    {
        return this.connected;
    }

    /**
     * return true in the case that Eof is reached
     * 
     * @return the status of this stream.
     */
    public boolean isEof() throws IOException
    {
        // Throws on an unconnected stream, so read() and available() fail there too.
        if (this.connected) return this.eof;

        throw new IOException(getClass() + " -> insert(ioException) -> " + "[ VectorInputStream "
                + SharedLogger.getResource("IS_NOT_CONNECTED") + " ]");
    }

    /**
     * load the current InputStream from the vector of queued byte[].
     * 
     * @throws IOException
     */
    private void loadInputStream() throws IOException
    {
        // Loops so a wake-up that finds the queue still empty waits again.
        while ((this.queue.size() == 0) && !isClosed())
        {
            try
            {
                wait(getTimeOut());
                // close() wakes this wait. Returning with currentChunk empty lets read return -1.
                if (isClosed())
                {
                    return;
                } else
                {
                    // With a timeout, any wake-up that still finds no data throws
                    // InterruptedIOException. The limit applies to each wait, not in total.
                    if ((getTimeOut() != 0) && (this.queue.size() == 0)) { throw new InterruptedIOException(); }
                }
            } catch (InterruptedException ex)
            {
                throw new InterruptedIOException();
            }
        }

        if (this.queue.size() > 0)
        {
            Object chunkOrException = this.queue.remove(0);
            notifyAll();

            try
            {
                byte[] chunk = (byte[]) chunkOrException;
                this.currentChunk = new ByteArrayInputStream(chunk);

            } catch (ClassCastException e)
            {
                if (chunkOrException instanceof EOFException)
                {
                    this.setEof(true);

                    throw (EOFException) chunkOrException;
                } else
                    throw (IOException) chunkOrException;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#mark(int)
     */
    @Override
    public void mark(int readAheadLimit)
    {
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#markSupported()
     */
    @Override
    public boolean markSupported()
    {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() throws IOException
    {
        // Masking keeps byte 0xFF as 255, so only end of stream yields -1.
        if (this.read(this.singleByte) == -1) return -1;

        return (this.singleByte[0]) & 0xFF;
    }

    /**
     * 
     * read the byte array , and fill it.
     * 
     * @throws IOException
     */
    @Override
    public int read(byte[] bytes) throws IOException
    {
        return this.read(bytes, 0, bytes.length);

    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException
    {
        try
        {
            // Checked first, so once eof is set every read returns -1. An unconnected stream
            // throws here.
            if (this.isEof()) return -1;
            if ((offset < 0) || (length < 0)) throw new IOException(" off = " + offset + " len = " + length);
            if (length == 0) return 0;
            if (bytes == null)
            {
                bytes = new byte[length];
            }
            if (bytes == null) return (int) skip(length);

            if ((offset + length) > bytes.length) throw new IOException("bytes.length =" + bytes.length + " off ="
                    + offset + " len =" + length);

            synchronized (this)
            {
                if (this.currentChunk.available() == 0)
                {
                    this.loadInputStream();
                    // A close during the wait makes the read return -1.
                    if (isClosed()) return -1;
                }
            }

            // Returns at most the bytes left in the current chunk, so a read can return fewer than
            // length even when more chunks are queued.
            return this.currentChunk.read(bytes, offset, length);

        } catch (EOFException e)
        {
            // An EOFException from the queue ends the read with -1. Any other queued IOException
            // propagates to the caller.
            this.setEof(true);
        }
        return -1;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#reset()
     */
    @Override
    public void reset() throws IOException
    {
        throw new IOException(SharedLogger.getResource("MARK_RESET_NOT_SUPPORTED"));
    }

    /**
     * default reset method called when new VectorPipedInputStream instantiated.
     */
    private void resetVariables()
    {
        this.setEof(false);
        this.queue = new ArrayList();
        this.currentChunk = new ByteArrayInputStream(new byte[0]);
    }

    private synchronized void setClosed(boolean closed)
    {
        this.closed = closed;

        if (closed) notifyAll();
    }

    /**
     * set the connected status.
     * 
     * @param connected
     */
    public void setConnected(boolean connected)
    {
        this.connected = connected;
    }

    private synchronized void setEof(boolean eof)
    {
        this.eof = eof;
        // Wakes waiting threads so they can see end of stream.
        if (eof) notifyAll();
    }

    /**
     * set the name of this input stream.
     * 
     * @param name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    public void setTimeOut(long timeOut)
    {
        this.timeOut = timeOut;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#skip(long)
     */
    @Override
    public synchronized long skip(long n) throws IOException
    {
        if (n <= 0)
        {
            return 0;
        }
        byte[] temp = new byte[(int) Math.min(n, 0x10000000L)];
        int count = this.read(temp);
        return count < 0 ? 0 : count;
    }

}
