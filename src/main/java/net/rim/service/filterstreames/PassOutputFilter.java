/*
 * Writes each packet to the downstream pipe exactly as received, whatever its type.
 */
package net.rim.service.filterstreames;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class PassOutputFilter extends ServiceToServiceFilterOutputStream
{
    @Override
    public void writePacket(Object packet)
    {
        getServiceToServicePipedOutputStream().writeObject(packet);
    }
}
