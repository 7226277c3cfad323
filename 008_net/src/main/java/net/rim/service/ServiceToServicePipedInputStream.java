package net.rim.service;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;

import net.rim.service.logging.ServiceControlManagerLogger;

/**
 * Receiving end of a one-way object pipe. Objects handed over by the output stream are queued and
 * read back in arrival order, and a read blocks while the queue is empty.
 */
public  class ServiceToServicePipedInputStream {

    /** Exception thrown when a blocked read is interrupted. */
    private static InterruptedIOException interrupted = new InterruptedIOException();
    /** Flag indicating the stream is closed */
    private boolean closed;
    /** List of elements */
    private ArrayList<Object> elements;

    /** Flag indicating the stream is connected */
    private boolean connected;
    /** Name of this stream */
    private String name;
    /** Connected output stream */
    private ServiceToServicePipedOutputStream	stspouts;

    /** Destination service identity. */
    private String				destinationServiceId;

    /** Source service identity. */
    private String				sourceServiceId;
    /** To synchronize reading and writing */
    private Object lock = new Object();

    /** Creates a new instance not connected to an output stream */
    
    public ServiceToServicePipedInputStream(){ }

    /**
     * Starts unconnected. The queue is only created by connect(), and the connected checks stop
     * inserts and reads before that.
     */
    public ServiceToServicePipedInputStream(String newName)
    throws IOException {
        setName(newName);
        setConnected(false);
    }

    public ServiceToServicePipedInputStream(ServiceToServicePipedOutputStream newStspouts , String newName)
    throws IOException{
        this(newName);
        connect(newStspouts);
    }

    /* Return the destinationServiceId. */
    public String getDestinationServiceId() {
        return destinationServiceId;
    }

    /**
     * Get the name of ServiceToServicePipedInputStream
     */
    public String getName() {
        return name;
    }

    /* Return the sourceServiceId. */
    public String getSourceServiceId() {
        return sourceServiceId;
    }

    public void setDestinationServiceId(String destinationServiceId) {
        this.destinationServiceId = destinationServiceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSourceServiceId(String sourceServiceId) {
        this.sourceServiceId = sourceServiceId;
    }

    /**
     * Allowed once, on a connected and open stream; a second call throws. Objects still queued are
     * discarded.
     */
    public void close()
    throws IOException	{
        if (! isConnected() || isClosed()){
            throw new IOException(" "+ServiceControlManagerLogger.getResource("NOT_CONNECTED_OR_CLOSED")+" ");
        }
        else {
            synchronized(lock){
                setConnected(false);
                setClosed(true);
                elements = null;
                lock.notifyAll(); // wake blocked readers so they see the stream closed
            }
        }
    }

    /**
     * connected is set before calling back into the output stream. That stream's own call to
     * connect(this) then finds this stream connected to the same partner and returns quietly
     * instead of looping.
     */
    public void connect(ServiceToServicePipedOutputStream newStspouts) 
    		throws IOException{
        if (!connected){
            if(newStspouts == null)
            	throw new IOException(ServiceControlManagerLogger.getResource("NEWSTSPOUTS_NULL"));
            stspouts = newStspouts;
            elements = new ArrayList<Object>();
            connected = true;
            stspouts.connect(this);
        }
        else if(stspouts != null && stspouts != newStspouts)
        	throw new IOException(" "+ServiceControlManagerLogger.getResource("ALREADY_CONNECTED")+" ");
    }

    /**
     * Null values are dropped silently, so the queue never holds null and readObject never returns
     * it.
     */
    protected void insert(Object value)
    throws IOException {
        if(!isConnected() || isClosed())
        	throw new IOException(" "+ServiceControlManagerLogger.getResource("NOT_CONNECTED_OR_CLOSED")+" ");
        else	if(value != null)
        	synchronized(lock){
        		elements.add(value);
        		// One notify per inserted object wakes at most one waiting reader for it.
        		lock.notify(); // ready to read the objects
        	}
    }

    /**
     * Returns a bolean indicating the state of close.
     * @return boolean
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Returns a bolean indicating the state of connection.
     * @return boolean
     */
    public boolean isConnected() {
        return connected;
    }

    private Object loadObject()
    throws IOException {
        Object obj = null;
        try {
        	synchronized(lock){
	        	// A loop, not an if: a woken reader must check again because another reader may
	        	// already have taken the element.
	        	while(!isClosed() && elements.size() == 0)
	        		lock.wait(); // notified by insert method, it's ready to read, or by close
	        	if(isClosed())
	        		throw new IOException(ServiceControlManagerLogger.getResource("NOT_CONNECTED_OR_CLOSED"));
	        	obj = elements.remove(0);
        	}
        }
        catch(InterruptedException ie){
            // Catching InterruptedException clears the thread's interrupt status. Callers only see
            // the shared InterruptedIOException.
            throw interrupted;
        }
        return obj;
    }

    /*
     * Reads the next object, blocking until one is available.
     * @return the next object
     * @exception IOException if the stream is not connected or is closed.
     */
    public Object readObject()
    throws IOException {
        if(! isConnected()|| isClosed())
        	throw new IOException(ServiceControlManagerLogger.getResource("NOT_CONNECTED_OR_CLOSED"));
        else
        	return loadObject();
    }

    
    

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
