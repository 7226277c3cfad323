/*
 * Wraps each outgoing CmimePacket in a GmePacket carrying the device id, the packet id, this
 * service's source id and the serialized CMIME bytes, then writes it downstream with the push-back
 * setting copied over.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.cmimelayer.CmimePacket;
import net.rim.protocol.gme.GmePacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class CmimeOutputFilter extends ServiceToServiceFilterOutputStream
{
	@Override
	public void writePacket(Object packet)
	{
		//Wrap the cmime packet in a GME packet
		CmimePacket aCmime = (CmimePacket)packet;
		byte[] cmimeByteForm = aCmime.toByteArray();
		GmePacket aGmePacket = null;
		// An empty serialized form is sent as a null payload, so a zero-length array and null both
		// reach the GmePacket as null.
		aGmePacket =
			new GmePacket(
				0,
				new byte[0],
				aCmime.getDeviceIdentificationString().getBytes(),
				false,
				false,
				aCmime.getID(),
				//Src service id.
				getSourceServiceId().getBytes(),
				cmimeByteForm == null || cmimeByteForm.length == 0 ? null : cmimeByteForm);
		aGmePacket.setUsePushBack(aCmime.isUsePushBack());
		getServiceToServicePipedOutputStream().writeObject(aGmePacket);
		aGmePacket=null;
	}
}
