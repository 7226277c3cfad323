/*
 * Wraps each ImDevicePacket in a GmePacket with its device id, id, lower-layer id and options, and
 * writes it downstream.
 */
package net.rim.service.filterstreames;

import net.rim.application.ipproxyservice.Features;
import net.rim.device.im.core.protocol.packet.ImDevicePacket;
import net.rim.protocol.gme.GmePacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class DeviceStateOutputFilter extends ServiceToServiceFilterOutputStream
{
	@Override
	public void writePacket(Object packet) 	{
		//Wrap the device packet in a GME packet
		ImDevicePacket aDS = (ImDevicePacket)packet;
		// Checked on every write, so a feature change takes effect from the next packet; the
		// result fills the constructor slot that BbmOutputFilter fills from isEncrypted.
		boolean bbimeEnabled = Features.hasFeature("bbime");
		GmePacket aGmePacket = null;
		aGmePacket = new GmePacket(0, new byte[0],aDS.getDeviceIdentificationString().getBytes(),false,
										    		bbimeEnabled, aDS.getId(), getSourceServiceId().getBytes(),
										            aDS.isEmpty() ? null : aDS.toByteArray());
											aGmePacket.setLowerLayerId(aDS.getLowerLayerId());
											aGmePacket.setOptions(aDS.getOptions());
		
		getServiceToServicePipedOutputStream().writeObject(aGmePacket);
	}
}
