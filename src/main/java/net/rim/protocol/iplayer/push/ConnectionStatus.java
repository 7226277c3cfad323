package net.rim.protocol.iplayer.push;

import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.connection.ServerInitiatedConnection;
import net.rim.protocol.iplayer.packet.IPLayerPacket;

/**
 * Gate that, with push flow control on, lets only one connection send at a time and holds each
 * next packet until the previous one is acked or times out.
 */
public class ConnectionStatus
{
    private boolean takenByConnection = false;
    private ServerInitiatedConnection connection;
    private int connectionId = 0;
    private int tag = 0;
    private long timestamp = 0;
    private long delay = 0;
    private long connectionDelay;
    private long packetDelay;
    private boolean pushControl;
   
    /**
     * Flow-control settings are read once here, so later property changes don't affect an existing
     * instance.
     */
    public ConnectionStatus(ServerInitiatedConnection connection)
    {
        // Init the property
        pushControl = Boolean.valueOf(IPLayerSharedData.getProperties().getProperty("IPPP.queue.flowcontrol.push.active", "false")).booleanValue();
       
        connectionDelay = Long.parseLong(IPLayerSharedData.getProperties().getProperty("IPPP.queue.flowcontrol.push.delaybetweenconnections", "0"));
        packetDelay = Long.parseLong(IPLayerSharedData.getProperties().getProperty("IPPP.queue.flowcontrol.push.delaybetweenpackets", "0"));
        this.connection = connection;
        connectionId = this.connection.getConnectionId();    
    }
   
    /**
     * Taking the gate rebinds connection and connectionId to the caller, so a later
     * beforeSendingPacket reads that caller's timeout.
     */
    public boolean allowNextPacket(ServerInitiatedConnection connection)
    {
        // Push control disabled means allow
        if(!pushControl)
        {
            return true;
        }
       
        // Allow the packet if the timestamp is reached
        if(System.currentTimeMillis() < timestamp)
        {
            return false;
        }
        // Only allow one connection to send packets at a time
        // Allow the connection if:
        // 1. No other connection has taken the allowed status
        // 2. The accessing connection is the one that has taken the allowed status
        int conId = connection.getConnectionId();

        if( takenByConnection && connectionId != conId )
        {            
            return false;
        }
        else
        {
            takenByConnection = true;
            this.connection = connection;
            connectionId = conId;
            return true;
        }
    }
   
    public void beforeSendingPacket(IPLayerPacket p)
    {
        // If push control is disabled do nothing
        if(!pushControl)
        {
            return;
        }
   
        // Set when connection timeouts
        tag = p.getID();
        // Until the ack for this packet id arrives, the gate stays shut up to the connection's
        // absolute timeout.
        timestamp = connection.getAbsoluteTimeout();
    }
   
    /**
     * An ack for any tag other than the last one sent leaves the timestamp unchanged.
     */
    public void ackReceived(int packetTag)
    {
        if(!pushControl)
        {
            return;
        }
       
        // Add the delay if the last tag sent has been received
        // Only add the delay if the connection didn't end
        if(packetTag == tag)
        {
            timestamp = System.currentTimeMillis();
            // No packet delay after the final packet; reset adds the connection delay instead.
            if(!connection.isLastPacketSent())
            {
                timestamp += packetDelay;
            }
        }
    }
   
    public int getConnectionId()
    {
        return connectionId;
    }
   
    /**
     * Frees the gate and makes every connection wait connectionDelay ms, e.g. 500 gives half a
     * second between connections.
     */
    public void reset()
    {
        takenByConnection = false;
        timestamp = System.currentTimeMillis() + connectionDelay;
    }
}
