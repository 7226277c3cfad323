/*
 * Pairs a service with one named connection. The constructor gets an input and an output filter
 * for that name from the filter factories and marks itself connected when the service holds an
 * upstream link under the name. openPipe uses that flag to fetch the pipe end from the upstream or
 * the downstream side.
 */
package net.rim.ippp.bridge;

import net.rim.service.Service;

/**
 * creates the corresponding input filter & output filter for the service and name passed
 */
public class ServiceConnection {

	private Service service;
	private String name;
	private ServiceInputFilter reader;
	private ServiceOutputFilter writer;
	private boolean connected;
	private PipeEnd pipe;
  
    public ServiceConnection(Service s, String theName) throws Throwable {
		// Uses filter index 1.
		this (s, theName, 1);
		
	}
    public ServiceConnection(Service s, String theName, int iNum)
		throws Throwable {
		super();
		setName(theName);
		setService(s);
		// createInput returns null when no input filter is found, while createOutput throws
		// instead.
		setReader(ServiceInputFilter.createInput(getService(), getName(), iNum));
		setWriter(ServiceOutputFilter.createOutput(getService(), getName(), iNum));
		// Any name not held upstream leaves connected false, so openPipe looks it up downstream.
		if (getService().containsUpstream(getName())) {
			setConnected(true);
		}
	}
	

    public Service getService() {
        return service;
    }
    public ServiceInputFilter getReader() {
        return reader;
    }
    public ServiceOutputFilter getWriter(){
		return writer;
    }
    public String getName() {
        return name;
    }

	// synchronized so that only one pipe is opened at a time
    synchronized public PipeEnd openPipe(String myName) {
        if (isConnected()) {
            return getService().getUpstreamLinkKeyed(getName(), myName);
        }
        return getService().getDownstreamLinkKeyed(getName(), myName);
    }

    public boolean isConnected() {
        return connected;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public void setConnected(boolean bStatus){
		this.connected = bStatus;
    }

    public void setReader(ServiceInputFilter r) {
		this.reader = r;
    }
    public void setWriter(ServiceOutputFilter w){
		this.writer = w;
    }
    public void setName(String myName) {
		this.name = myName;
    }
}
