package net.rim.protocol.iplayer.packet.control;

/**
 *  Runs the disconnect processing of a <code>DisconnectOrderPacket</code>
 *  on a job pool thread.
 */
public class DisconnectTask implements Runnable
{
    private DisconnectOrderPacket disconnectOrder;
    
    public DisconnectTask( DisconnectOrderPacket order) {
        disconnectOrder = order;
    }
    
    @Override
    public void run() {
        // Runs the order's disconnect processing on a disconnect job pool thread.
        disconnectOrder.run();        
    }
}
