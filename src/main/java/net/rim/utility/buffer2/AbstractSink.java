/*
 * Base class for a source that writes into one BufferSink destination. connect binds the
 * destination once and then calls onAttach. suspend and resume set a shared atomic flag and then
 * call subclass hooks. Subclasses read that flag through isSuspended, and getDestination throws
 * until connect has run.
 */
package net.rim.utility.buffer2;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractSink implements SuspendableSource, Capacity {

    private BufferSink destination;
    /**
     * Atomic so that a flag set by suspend or resume on one thread is visible to another thread
     * that polls isSuspended without a lock.
     */
    private final AtomicBoolean suspendedFlag = new AtomicBoolean(false);

    @Override
    public final void connect(BufferSink destination) {
        // The binding is one-shot: a second connect throws, even with the same destination, unless
        // reset has cleared it.
        if(this.destination != null) {
            throw new IllegalStateException("Destination is already initialized");
        }
        if(destination == null) {
            throw new NullPointerException("Destination cannot be null");
        }
        
        // The destination is stored before onAttach runs, so the hook can already call
        // getDestination.
        this.destination = destination;
        onAttach();
    }
    
    @Override
    public void suspend() {
    	// The flag is set before the hook runs, so onSuspend already sees isSuspended() as true.
    	suspendedFlag.set(true);
    	onSuspend();
    }
    
    @Override
    public void resume() {
    	suspendedFlag.set(false);
    	onResume();
    }
    
    public final BufferSink getDestination() {
    	BufferSink destination = this.destination;
        if(destination == null) {
            throw new IllegalStateException("Destination was not initialized");
        }
        return destination;
    }
    
    @Override
    public Capacity getType() {
        return this;
    }
    
    protected void onAttach() {}
    
    protected void reset() {
    	destination = null;
    }
    
    protected boolean isSuspended() {
    	return suspendedFlag.get();
    }
    
    protected abstract void onSuspend();
    protected abstract void onResume();
}
