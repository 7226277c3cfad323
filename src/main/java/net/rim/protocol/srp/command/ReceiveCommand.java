/*
 * Handles an incoming RECEIVE packet. It opens a stream to the GME service through the shared
 * SRPprotocol and writes the packet there, decrypting element 2 first when the session has a
 * secure channel. It then drops the pending message for the packet's device and queues an
 * acknowledgement on the session's outbound queue. Any Throwable is logged at debug level and ends
 * processing, so a failed write also skips the acknowledgement.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.ProtocolConstants2;
import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.SecureChannel;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.protocol.srp.packet.element.Element2;
import net.rim.protocol.srp.packet.element.IntegerElement;
import net.rim.protocol.srp.thread.StatusPacketsThread;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.shared.service.log.LogService;

/**
 * Forwards the received packet to the GME service and acknowledges it.
 */
public class ReceiveCommand extends Command2
{
    private static Command2 instance;

    @Override
    public void process(SRPSession session)
    {
        SrpPacket packet = getPacket();
    	try
    	{
    		 ServiceToServiceFilterOutputStream callback =
    		     ServiceToServiceFilterOutputStream.create(SRPSession.getProtocol(), "GME", 1);

			SecureChannel secureChannel = session.getSecureChannel();
			// With a channel, a new packet is built with the same description, version, command
			// and element 1, plus element 2 with its data replaced by the decrypted bytes.
			if (secureChannel != null)
			{
				SrpPacket returnPacket = new SrpPacket();
				returnPacket.setDescription(packet.getDescription());
				returnPacket.setVersion(packet.getVersion());
				returnPacket.setCommand(packet.getCommand());
				returnPacket.addElement(packet.getElement(1));
				Element2 element = packet.getElement(2);
				byte [] decoded = secureChannel.decrypt2(element.getData());
				element.setData(decoded);
				returnPacket.addElement(element);
				callback.writePacket(returnPacket);
			} else
			{
			    callback.writePacket(packet);
			}
			
			session.getDispatcher().removePendingMessage(packet.getDeviceIdentificationString());
			
			// The acknowledgement echoes element 1 and carries integer 1. It uses the protocol
			// version constant rather than the incoming packet's version, and the incoming
			// description.
			SrpPacket ack = new SrpPacket();
			ack.setVersion(ProtocolConstants2.PROTOCOL_VERSION);
			ack.setCommand(ReceiveCommand.getInstance());
			ack.addElement(packet.getElement(1));
			
			IntegerElement ele = new IntegerElement();
			ele.setIntValue(1);
			ack.addElement(ele);			
			ack.setDescription(getPacket().getDescription());
			
			StatusPacketsThread packetQueue = session.getOutboundQueue();
			packetQueue.enqueue(ack);
		} catch (Throwable t)
		{
		    SrpLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, t);
		} 
    }

	public String getName()
	{
		return "RECEIVE";
	}
	
	static public Command2 getInstance()
	{
	    // Creates the shared instance on the first call and returns that same instance afterwards.
	    if (instance == null)
	        instance = new ReceiveCommand();
	    
	    return instance;
	}

	public byte getTag() {
		return 5;
	}

	public boolean isValid() {
		return true;
	}

	@Override
	public int getMode() {
		return 1;
	}

	@Override
	public void readFromStream(InputStream in)
	{
		
	}
}
