/*
 * Control packet with status code 6. When executed, its only action is to send a control
 * acknowledgement back to the sender if the packet asks for one; it has no body, so reading
 * consumes nothing and writing emits only the three control header bytes.
 */
package net.rim.protocol.mdplayer.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.mdplayer.environment.MdpLayerEnvironment;
import net.rim.protocol.mdplayer.environment.MdpLayerReceivedPacketEnvironment;
import net.rim.protocol.mdplayer.logging.MdpLayerLogConstants;
import net.rim.protocol.mdplayer.logging.MdpLayerLogger;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class MdpLayerControlPagerInfoRequestPacket extends MdpLayerControlPacket 
{
	
	public MdpLayerControlPagerInfoRequestPacket() {
		// Code 6 matches the key create uses for this class.
		this.setStatusCode((byte)6);
	}

	public void appendLogAttributes(PaneLogAttribute attribute) 
	{
		attribute.append(MdpLayerLogConstants.Attribute_TYPE,"ControlPagerInfoRequest");
		attribute.append(MdpLayerLogConstants.Attribute_REFERENCEID,this.getReferenceId());
		attribute.append(MdpLayerLogConstants.Attribute_MOREFLAG,this.isMoreData());
		attribute.append(MdpLayerLogConstants.Attribute_SEQUENCENUMBER,this.getSequenceNumber());
		attribute.append(MdpLayerLogConstants.Attribute_ACKREQUIRED,this.isImmediateAckRequired());
		attribute.append(MdpLayerLogConstants.Attribute_STATUS,this.getStatusCode());
	}
	
	
	public void execute(MdpLayerEnvironment environment) 
	{
		// Unlike the abort packet, the environment check sits inside the try, so any throwable
		// from the whole method is logged and swallowed.
		try
		{
			if (environment instanceof MdpLayerReceivedPacketEnvironment)
			{
				MdpLayerReceivedPacketEnvironment receivedPacketEnvironment =
					(MdpLayerReceivedPacketEnvironment) environment;
				
				if (this.isImmediateAckRequired())
				{
					MdpLayerControlPacketAcknowledgmentPacket controlAck =
						new MdpLayerControlPacketAcknowledgmentPacket();
					// The reference id is echoed and the addresses swapped so the acknowledgement
					// returns to the sender; the ack's constructor sets its sequence number to
					// 127.
					controlAck.setReferenceId(this.getReferenceId());
					controlAck.setSourceAddress(this.getDestinationAddress());
					controlAck.setDestinationAddress(this.getSourceAddress());
					
					ServiceToServiceFilterOutputStream packetsOutputStream =
					receivedPacketEnvironment.getMdpLayerPacketsOutputStream();
					
					packetsOutputStream.writePacket(controlAck);
				}
			} else
			{
				// Environment types other than the received-packet one are logged and otherwise
				// ignored.
				MdpLayerLogger.log(MdpLayerLogger.getResource("EV_WRONG_ENV"));
			}
		}
		catch (Throwable th)
		{
			MdpLayerLogger.logStackTraceOfThrowable(th);
		}
	}


	public int getPacketSize() {
		//There is no additional information expected for this packet
		return 0;
	}
	
	public void readFromStream(InputStream ins) throws IOException 
	{
		//No information expected for this packet	
	}

	public void writeToStream(OutputStream outs) throws IOException 
	{
		//Call the super classes packet write to stream.
		super.writeToStream(outs);
	}
}
