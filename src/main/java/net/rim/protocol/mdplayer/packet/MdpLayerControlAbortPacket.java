/*
 * Handles a received abort control packet, status code 0. When asked, it first writes a control
 * acknowledgement back to the sender, then removes the matching entry from the shared received
 * datagram table; an abort with no matching entry is only logged. It has no body, so reading
 * consumes nothing and writing emits only the three control header bytes.
 */
package net.rim.protocol.mdplayer.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.protocol.mdplayer.MdpLayerSharedData;
import net.rim.protocol.mdplayer.environment.MdpLayerEnvironment;
import net.rim.protocol.mdplayer.environment.MdpLayerReceivedPacketEnvironment;
import net.rim.protocol.mdplayer.logging.MdpLayerLogConstants;
import net.rim.protocol.mdplayer.logging.MdpLayerLogger;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.utility.formatting.FormatByteArray;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class MdpLayerControlAbortPacket extends MdpLayerControlPacket 
{

	public MdpLayerControlAbortPacket()
	{
		// Status 0 is the same code that MdpLayerControlPacket.create maps to this class.
		this.setStatusCode((byte)0);
	}
	
	public void appendLogAttributes(PaneLogAttribute attribute) 
	{
		attribute.append(MdpLayerLogConstants.Attribute_TYPE,"ControlAbort");
		attribute.append(MdpLayerLogConstants.Attribute_REFERENCEID,this.getReferenceId());
		attribute.append(MdpLayerLogConstants.Attribute_MOREFLAG,this.isMoreData());
		attribute.append(MdpLayerLogConstants.Attribute_SEQUENCENUMBER,this.getSequenceNumber());
		attribute.append(MdpLayerLogConstants.Attribute_ACKREQUIRED,this.isImmediateAckRequired());
		attribute.append(MdpLayerLogConstants.Attribute_STATUS,this.getStatusCode());
	
	}
	

	/**
	 * Acts only in a received-packet environment; any other environment is logged and ignored. Any
	 * throwable inside, such as a failed ack write or a null received table, is logged and
	 * swallowed, and a failed write also skips the table removal.
	 */
	public void execute(MdpLayerEnvironment environment) 
	{
		//Casting the Environment to the related environment surrounding and proceeding with the execution.
		if (environment instanceof MdpLayerReceivedPacketEnvironment)
		{
			MdpLayerReceivedPacketEnvironment mdpLayerReceivedPacketEnvironment =
				(MdpLayerReceivedPacketEnvironment) environment;
			
			try
			{
				if (this.isImmediateAckRequired())
				{
					MdpLayerControlPacketAcknowledgmentPacket mdpLayerControlPacketAcknowledgmentPacket =
						new MdpLayerControlPacketAcknowledgmentPacket();
					
					// The ack echoes the reference id and swaps the addresses so it goes back to
					// the sender.
					mdpLayerControlPacketAcknowledgmentPacket.setReferenceId(this.getReferenceId());
					mdpLayerControlPacketAcknowledgmentPacket.setSourceAddress(this.getDestinationAddress());
					mdpLayerControlPacketAcknowledgmentPacket.setDestinationAddress(this.getSourceAddress());
					
					ServiceToServiceFilterOutputStream mdpLayerPacketsOutputStream = 
						mdpLayerReceivedPacketEnvironment.getMdpLayerPacketsOutputStream();
					
					mdpLayerPacketsOutputStream.writePacket(mdpLayerControlPacketAcknowledgmentPacket);
				}
				
				// The key is the dotted source address, a colon and the reference id in decimal.
				// The lookup only succeeds if the table was filled using the same key form.
				String sourceAddressKey = 
					FormatByteArray.toDotedString(this.getSourceAddress()).toString() + ":" +
					this.getReferenceId();
				
				Hashtable receivedDatagramTable = MdpLayerSharedData.getReceivedDatagramTable();
				if (receivedDatagramTable.containsKey(sourceAddressKey))
				{
					receivedDatagramTable.remove(sourceAddressKey);
				}else
				{
					// Reached when no entry matches, for example a second abort for the same
					// source and reference id after the first removed it; the reference id is
					// appended to the logged text.
					MdpLayerLogger.log(MdpLayerLogger.getResource("EV_ABORT_DATAGRAM")+this.getReferenceId());
				}
			}
			catch (Throwable th)
			{
				MdpLayerLogger.logStackTraceOfThrowable(th);
			}
		}
		else
		{
			MdpLayerLogger.log(MdpLayerLogger.getResource("EV_WRONG_ENV_ON"));
		}
	}
	
	public int getPacketSize() 
	{
		//Packet does not expect any additional information.
		return 0;
	}
	
	/**
	 * No body bytes follow the control header, so nothing is read.
	 */
	public void readFromStream(InputStream ins) throws IOException 
	{
		
	}

	public void writeToStream(OutputStream outs) throws IOException 
	{
		//Write out the control packet version of the header information.
		super.writeToStream(outs);	
	}
}
