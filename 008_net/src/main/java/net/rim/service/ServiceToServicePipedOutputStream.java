/*
 * One end of a one-to-one object pipe: connect pairs it with a ServiceToServicePipedInputStream,
 * and writeObject hands each non-null object to that stream's insert, which queues it for a
 * blocked reader. The two streams connect each other: out.connect(in) sets this side connected,
 * then in.connect(out) sets its own flag and calls back here, and that second call finds the same
 * stream and returns. The state is only flags, a name and two service ids; nothing here is
 * synchronized.
 */
package net.rim.service;

import java.io.IOException;

import net.rim.service.logging.ServiceControlManagerLogger;

public  class ServiceToServicePipedOutputStream {


    private boolean closed;
    private ServiceToServicePipedInputStream	stspins;
    private boolean connected;
    private String name;
    private String destinationServiceId;
    private String sourceServiceId;
    
    /**
     * Leaves name null and the stream unconnected until connect is called.
     */
    public  ServiceToServicePipedOutputStream() { }
    
    public ServiceToServicePipedOutputStream(String newName)
    throws IOException{
    	super();
    	setName(newName);
    }
    
    public ServiceToServicePipedOutputStream(ServiceToServicePipedInputStream newStspins , String newName)
    throws IOException{
    	this(newName);
    	connect(newStspins);
    }

    public String getDestinationServiceId() {
        return destinationServiceId;
    }

    public String getName() {
        return name;
    }

    public String getSourceServiceId() {
        return sourceServiceId;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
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

    public void close()
    throws IOException {
        // Only this side's flag is set, and the paired input stream stays open, so objects already
        // queued can still be read there.
        if(connected) closed = true;
        else	
        	throw new IOException( " The VectorePipedOutputStream["+ getName() + "] "+ ServiceControlManagerLogger.getResource("NOT_CONNECTED")+" ");
    }

    public void connect(ServiceToServicePipedInputStream newStspins) 
    		throws IOException,NullPointerException{
    	if(connected == false){
        	if(newStspins == null)
        		throw new NullPointerException( " " + ServiceControlManagerLogger.getResource("VPINS_NULL") + " ");
        	stspins = newStspins;
        	// The flag must be set before calling back, because the input stream's connect calls
        	// this method again and only the "already connected to the same stream" branch stops
        	// the mutual recursion.
        	setConnected(true);
        	stspins.connect(this);
        }
    	else if(stspins != newStspins)
    		throw new IOException( "ServiceToServicePipedInputStream[" + getName() + "] " + ServiceControlManagerLogger.getResource("IS_ALREADY_CONNECTED") + " VectorPipedInputStream["+ newStspins.getName() + "]" );
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isConnected() {
        return connected;
    }

    public void writeObject(Object obj)
    throws IOException {
        // Null objects are dropped without error, and insert can still throw if the input side has
        // been closed.
        if(!isConnected() || isClosed()) throw new IOException( " " + ServiceControlManagerLogger.getResource("NOT_CONNECTED_OR_CLOSED") + " ");
        else if(obj != null) stspins.insert(obj);
    }
}
