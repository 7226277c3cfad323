package torbeto.mirrim.database;

import java.util.Vector;

import net.rim.device.apps.internal.qm.proxy.wzyv;
import net.rim.device.apps.internal.qm.proxy.x;

/**
 * <p>Interface for Proxy Registry implementation.
 * </p>
 */
public interface ProxyRegistry {
    /**
     * List active queues.
     * @return Vector of queues.
     */
    Vector listQueues();
    
    /**
     * Check for existence of the given queue by name.
     * @param qName name of queue.
     * @return <code>true</code> if the queue exists.  <code>false</code> otherwise.
     */
    boolean hasQueue( String qName );
    
    /**
     * Check to see if the given queue has been dropped.
     * @param qName name of queue.
     * @return <code>true</code> if the queue has been dropped. <code>false</code> otherwise.
     */
    boolean isDropped( String qName );
    
    /**
     * Return packets associated with the given queue.
     * @param qName name of queue.
     * @return array of packets.
     */
    wzyv[] getPackets( String qName );
    
    /**
     * Return the queue with the given name.
     * @param qName queue name.
     * @return queue.
     */
    x getQueue( String qName );
    
    /**
     * Add a route between the source and router.
     * @param source iid or qname.
     * @param router target queue.
     * @return <code>true</code> if the route was added.
     */
    boolean addRoute( String source, String router );
    
    /**
     * Remove a route between source and router.
     * @param source iid or qname.
     * @param router target queue.
     * @return <code>true</code> if the route was removed.
     */
    boolean removeRoute( String source, String router );
    
    /**
     * Check if the given source is routed.
     * @param source iid or qname.
     * @return <code>true</code> if the source is routed.
     */
    boolean isRouted( String source );
    
    /**
     * Check if an expression matches a source.
     * @param regex expression.
     * @param source source to match.
     * @return <code>true</code> if the regex matches the source.
     */
    boolean matches( String regex, String source );

    /**
     * Create a packet.
     * @param qName queue name.
     * @param payload packet payload.
     * @return the packet.
     */
    wzyv createPacket( String qName, String payload );

    wzyv createPacketWithHeader( String qName, String payload, String headers );
    
    /**
     * Return the queue with the given name.
     * @param qName queue name.
     * @return queue.
     */
    x getQueueByName( String qName );
    
    /**
     * Check to see if a queue has any waiting packets.
     * @param qName queue name.
     * @return <code>true</code> if the queue has waiting packets. <code>false</code> otherwise.
     */
    boolean hasPending(String qName);

    /**
     * Clear the queue.
     */
    void flush();
}
