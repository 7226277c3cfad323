/*
 * Reverses CmimeOutputFilter: takes a GmePacket and writes a CmimePacket with its message id, its
 * payload, and its device id decoded with the platform default charset; push-back and other GME
 * fields are dropped.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.cmimelayer.CmimePacket;
import net.rim.protocol.gme.GmePacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class CmimeEncodeOutputFilter extends ServiceToServiceFilterOutputStream
{
	@Override
	public void writePacket(Object packet)
	{
		//Build a cmime packet from the GME packet
		CmimePacket cmime = new CmimePacket();

		GmePacket aGmePacket = (GmePacket)packet;

		String deviceId=new String(aGmePacket.getDeviceId());
		byte[] data=aGmePacket.getPayload();

		cmime.setID(aGmePacket.getMessageId());
		cmime.setDeviceIdentificationString(deviceId);
		cmime.setData(data);

		getServiceToServicePipedOutputStream().writeObject(cmime);
	}
}
