/*
 * Maps a GmePacket onto a LowerLayerPacket: the lower-layer id, message id and payload are copied,
 * and the device id bytes are decoded with the default charset and stored through setDis.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.gme.GmePacket;
import net.rim.protocol.iplayer.LowerLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class IpOutputFilter extends ServiceToServiceFilterOutputStream
{
    @Override
    public void writePacket(Object packet)
    {
    	LowerLayerPacket ip = new LowerLayerPacket();
    	GmePacket aPushPacket = (GmePacket)packet;
    	ip.setLowerLayerId(aPushPacket.getLowerLayerId());
    	String deviceId=new String(aPushPacket.getDeviceId());
    	ip.setID(aPushPacket.getMessageId());
		ip.setDis(deviceId);
		ip.setData(aPushPacket.getPayload());
		getServiceToServicePipedOutputStream().writeObject(ip);
		ip=null;
    }

}
