package net.rim.shared.service.server;

import java.util.HashSet;

/**
 * <code>ASServer</code> represents an AS server that is available for connections.  
 *
 */
public class ASServer implements Cloneable
{
    /**
     * Name of the AS server
     */
    public String hostName;
    /**
     * Administration port for the AS server
     */
    public int adminPort;
    /**
     * Host of the AS server
     */
    public String host;
    /**
     * Submit port of the AS server
     */
    public int submitPort;
    /**
     * Result port of the AS server
     */
    public int resultPort;
    public int weight;
    /**
     * Pins a dedicated server is registered for
     */
    public HashSet pins;
    /**
     * primary and dedicated choose where ServerPool.register files the server; changing them after
     * registration does not move it to another list.
     */
    boolean primary;
    boolean dedicated;
    private boolean available;
    /**
     * Zero until first marked unavailable, -1 after markAvailable; ServerPool reads it only while
     * the server is unavailable, to time its return to service.
     */
    long unavailableSince;
    private long lastUsed;
    boolean enabled;

    public ASServer( boolean primary, boolean dedicated )
    {
        this.primary = primary;
        this.dedicated = dedicated;
        this.pins = new HashSet(  );
        this.enabled = true;
        this.available = true;
        this.unavailableSince = 0;
        this.lastUsed = 0;
    }

    /**
     * Set whether the server may be marked unavailable
     */
    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    /**
     * Mark the server as currently unavailable
     */
    public synchronized void markUnavailable(  )
    {
        // With enabled false this does nothing, so failures never take the server out of rotation.
        if( enabled )
        {
            setAvailable( false );
            // The idle timeout in ServerPool.findServer is counted from this moment.
            unavailableSince = System.currentTimeMillis(  );
        }
    }

    /**
     * Mark the server as available to provide service
     */
    public synchronized void markAvailable(  )
    {
        setAvailable( true );
        unavailableSince = -1;
    }

    /**
     * Represent the attributes of this ASServer as a string
     */
    @Override
    public String toString(  )
    {
        return "AS Server (name=" + hostName + 
                ";isPrimary=" + primary + 
                ";host=" + host + 
                ";submitPort=" + submitPort + ",resultPort=" + resultPort +
                ";adminPort=" + adminPort + ")";
    }

    /**
     * Creates a copy of this server with a copy of its pin set
     */
    @Override
    public Object clone(  ) throws CloneNotSupportedException
    {
        super.clone(  );
        
        ASServer clone = new ASServer( this.primary, this.dedicated );
        clone.hostName = this.hostName;
        clone.host = this.host;
        clone.adminPort = this.adminPort;
        clone.submitPort = this.submitPort;
        clone.resultPort = this.resultPort;
        clone.weight = this.weight;
        // The pin set is copied so changing the clone's pins leaves this server's set untouched;
        // the pin strings themselves are shared.
        clone.pins = (HashSet)(this.pins.clone(  ));
        clone.setAvailable( this.isAvailable(  )  );
        clone.unavailableSince = this.unavailableSince;
        clone.lastUsed = this.lastUsed;
        
        return clone;
    }

    public synchronized void setLastUsed( long lastUsed )
    {
        this.lastUsed = lastUsed;
    }

    public synchronized long getLastUsed(  )
    {
        return this.lastUsed;
    }
    
    
    /**
     * Package-private: outside the package, availability changes only through markAvailable and
     * markUnavailable, which keep unavailableSince in step.
     */
    synchronized void setAvailable( boolean available )
    {
        this.available = available;
    }

    synchronized boolean isAvailable(  )
    {
        return this.available;
    }

}
