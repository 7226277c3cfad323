/*
 * Turns each ImPacket read from the pipe into an ImDevicePacket parsed from its data, then copies
 * over the routing fields the parse does not supply: device id, message id, lower-layer id and the
 * encrypted flag.
 */
package net.rim.service.filterstreames;

import net.rim.device.im.core.protocol.packet.ImDevicePacket;
import net.rim.protocol.im.ImPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

public class ImInputFilter extends ServiceToServiceFilterInputStream
{
    @Override
    public Object readPacket()
    {
		ImPacket aPacket =(ImPacket)getServiceToServicePipedInputStream().readObject();

		ImDevicePacket aSE = ImDevicePacket.parse(aPacket.getData());
		aSE.setDeviceIdentificationString(aPacket.getDeviceIdentificationString());
		aSE.setId(aPacket.getID());
		aSE.setLowerLayerId(aPacket.getLowerLayerId());
		aSE.setEncrypted(aPacket.isEncrypted());

        return aSE;
    }
}
