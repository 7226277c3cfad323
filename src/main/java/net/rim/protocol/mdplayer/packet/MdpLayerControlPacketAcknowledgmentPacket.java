package net.rim.protocol.mdplayer.packet;

import net.rim.protocol.mdplayer.environment.MdpLayerEnvironment;
import net.rim.protocol.mdplayer.logging.MdpLayerLogConstants;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class MdpLayerControlPacketAcknowledgmentPacket extends MdpLayerPacketAcknowledgmentPacket 
{

	
	public MdpLayerControlPacketAcknowledgmentPacket()
	{
		super();
		
		// Sequence number 127 marks this acknowledgement as one for a control packet.
		super.setSequenceNumber((byte)127);
	}
	
	public void appendLogAttributes(PaneLogAttribute attribute) 
	{
		attribute.append(MdpLayerLogConstants.Attribute_TYPE,"ControlPacketAck");
		attribute.append(MdpLayerLogConstants.Attribute_REFERENCEID,this.getReferenceId());
		attribute.append(MdpLayerLogConstants.Attribute_MOREFLAG,this.isMoreData());
		attribute.append(MdpLayerLogConstants.Attribute_SEQUENCENUMBER,this.getSequenceNumber());
	}
	
	
	/**
	 * An acknowledgement needs no reply.
	 */
	public void execute(MdpLayerEnvironment environment) 
	{
		//Nothing to execute for a control packet acknowledgment.
		return;
	}

	public int getPacketSize() {
		//There is no additional information per packet.
		return 0;
	}
	
	/**
	 * Only calls passing a Byte object are ignored here. A primitive byte argument selects the
	 * inherited setter instead.
	 */
	public void setSequenceNumber(Byte sequenceNumber) 
	{
		//Ignore request to set on a MdpLayerPacketAcknowledgementPacket. This class statically sets
		//its sequence number
		return;
	}
}
