/*
 * Handles a STATUS packet about a datagram. Element 1 is the datagram tag, and element 2 is a
 * status index turned into a Status, which gets the session as owner and is told the tag. When a
 * third element equals 1, a ConfirmCommand packet echoing the tag and description is queued on the
 * session's outbound queue. Any failure is logged at debug level.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.protocol.srp.packet.element.IntegerElement;
import net.rim.protocol.srp.thread.StatusPacketsThread;
import net.rim.protocol.srp.status.Status;
import net.rim.shared.service.log.LogService;

public class StatusCommand extends Command2
{
    private static Command2 instance;
    
    
    public void process(SRPSession session)
    {
        SrpPacket statusPacket = getPacket();

		try 
		{
	        // A missing packet or tag element is logged and ends processing before any status is
	        // notified.
	        if (statusPacket == null)
	        {
	            SrpLogger.log(LogService.LEVEL_DEBUG, SrpLogger	.getResource("PACKET_NULL"));
	            return;
	        }
            
	        // get datagram id tag from packet
	        IntegerElement tag = (IntegerElement) statusPacket.getElement(1);	        
	        if (tag == null)
	        {
	            SrpLogger.log(LogService.LEVEL_DEBUG, SrpLogger.getResource("PACKET_TAG_NULL"));
	            return;
	        }
	        IntegerElement ele = (IntegerElement) statusPacket.getElement(2);
	        int index = ele.getIntValue().intValue();
	        // Only the low 8 bits of the index reach Status.forTag: 4 stays 4, 260 becomes 4, and
	        // 255 becomes -1.
	        byte xByte = (byte) index;
	        
	        Status status = Status.forTag(xByte);	                
	        status.setOwner(session);
	        status.notifyDatagramStatus(tag.getIntValue());
	        
	        // Packets with only two elements get no confirmation, and an ack value other than 1
	        // also sends nothing.
	        if (statusPacket.getElementCount() < 3)
	        return;

			IntegerElement ele1 = (IntegerElement) statusPacket.getElement(3);
			int ack = ele1.getIntValue().intValue();
			if (ack != 1)
			    return;
				
			SrpPacket newPacket = new SrpPacket();
			newPacket.setVersion(session.getVersion());
			newPacket.setCommand(ConfirmCommand.getInstance());
			// The confirmation reuses the incoming tag element itself and takes the session's
			// version.
			newPacket.addElement(tag);
			newPacket.setDescription(statusPacket.getDescription());

			StatusPacketsThread packetQueue = session.getOutboundQueue();
			packetQueue.enqueue(newPacket);
				    
		} 
		catch (Throwable t)
		{	
	        SrpLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, t);
		}
    }

	public String getName()
	{
		return "STATUS";
	}
	
	static public Command2 getInstance()
	{
	    if (instance == null)
	        instance = new StatusCommand();
	    
	    return instance;
	}

	public byte getTag() {
		return 4;
	}

	public boolean isValid() {
		return true;
	}

	@Override
	public int getMode() {
		return 1;
	}

	@Override
	public void readFromStream(InputStream in) {
		
	}
}
