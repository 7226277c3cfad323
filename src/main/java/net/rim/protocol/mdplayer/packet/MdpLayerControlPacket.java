/*
 * Base for control packets, which carry a 3-byte header whose status code selects the concrete
 * subclass. create turns a received code into a new instance of the matching subclass, building
 * its code-to-class table on first use. writeToStream packs reference id, more-data flag, sequence
 * number, ack-required flag and status into those three bytes. It also holds the linked datagram
 * and acknowledged flag that AssociatedWithDatagram requires.
 */
package net.rim.protocol.mdplayer.packet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.protocol.mdplayer.logging.MdpLayerLogger;

/**
 * Represents the super class for a MDP layer control packet. This packet is setup specifically to retrieve
 * the control packet code and create the proper sub class for the inside of this packet.
 */
public abstract class MdpLayerControlPacket extends MdpLayerPacket implements AssociatedWithDatagram
{


	//Local fixed members
	private int headerLength =3;
	/**
	 * The constructor sets every control packet's sequence number to this value; 127 fills the low
	 * seven bits, leaving the top bit for the ack-required flag.
	 */
	private static final byte CONTROLPACKETCODE = 127;
	
	
	//Data members within the packet.
	private byte referenceId;
	private boolean moreData;
	private boolean immediateAckRequired;
	private byte sequenceNumber;
	private byte statusCode;

	//Internal Members
	private MdpLayerDatagram mdpLayerDatagram;
	private boolean acknowladged; 
	
	/**
	 * Code-to-class map for create, built on first use and shared by all instances.
	 */
	private static Hashtable controlPacketClasses;

	
	public MdpLayerControlPacket()
	{
		super();
		
		this.setSequenceNumber(CONTROLPACKETCODE);
	}

	/**
	 * Returns a new instance of the subclass for the given code, or null when the code has no
	 * entry or instantiation fails; the error is logged, not thrown. For example, code 6 yields a
	 * MdpLayerControlPagerInfoRequestPacket, while code 9 makes get return null, whose newInstance
	 * call throws and is caught.
	 */
	public static  MdpLayerControlPacket create(
			byte controlPacketCode) 
	{
		// Load the Control packet Class Data if it is null on create.
		if (getControlPacketClasses()==null)
		{
			Hashtable controlPacketClassInfo = new Hashtable();
			
 
			// Each subclass is instantiated once here only to obtain its Class.
			controlPacketClassInfo.put(new Byte((byte)(0)),new MdpLayerControlAbortPacket().getClass());
			controlPacketClassInfo.put(new Byte((byte)(1)),new MdpLayerControlRefusePacket().getClass());
			controlPacketClassInfo.put(new Byte((byte)(2)),new MdpLayerControlStatusRequestPacket().getClass());
			controlPacketClassInfo.put(new Byte((byte)(3)),new MdpLayerControlReceiptConfirmationPacket().getClass());
			controlPacketClassInfo.put(new Byte((byte)(4)),new MdpLayerControlResendRequestPacket().getClass());
			controlPacketClassInfo.put(new Byte((byte)(5)),new MdpLayerControlRefuseVersionPacket().getClass());
			controlPacketClassInfo.put(new Byte((byte)(6)),new MdpLayerControlPagerInfoRequestPacket().getClass());
			controlPacketClassInfo.put(new Byte((byte)(7)),new MdpLayerControlPagerInfoResponsePacket().getClass());
			setControlPacketClasses(controlPacketClassInfo);
		}
	
		MdpLayerControlPacket mdpLayerControlPacket = null;
		
		try
		{
			mdpLayerControlPacket = (MdpLayerControlPacket) 
				((Class)getControlPacketClasses().get(new Byte(controlPacketCode))).newInstance();
		}
		catch (Throwable th)
		{
			MdpLayerLogger.logStackTraceOfThrowable(th);
		}
		
		return mdpLayerControlPacket;
	}

	private static Hashtable getControlPacketClasses() 
	{
		return controlPacketClasses;
	}

	public int getHeaderLength() 
	{
		return headerLength;
	}

	public MdpLayerDatagram getMdpLayerDatagram() 
	{
		return mdpLayerDatagram;
	}

	public byte getReferenceId() {
		return referenceId;
	}

	public byte getSequenceNumber() {
		return sequenceNumber;
	}

	public byte getStatusCode() {
		return statusCode;
	}

	public boolean isAcknowladged() {
		return acknowladged;
	}

	public boolean isImmediateAckRequired() {
		return immediateAckRequired;
	}

	public boolean isMoreData() {
		return moreData;
	}

	public void setAcknowladged(boolean acknowladged) {
		this.acknowladged = acknowladged;
	}

	private static void setControlPacketClasses(Hashtable controlPacketClasses) {
		MdpLayerControlPacket.controlPacketClasses = controlPacketClasses;
	}

	public void setImmediateAckRequired(boolean immediateAckRequired) {
		this.immediateAckRequired = immediateAckRequired;
	}

	public void setMdpLayerDatagram(MdpLayerDatagram mdpLayerDatagram) {
		this.mdpLayerDatagram = mdpLayerDatagram;
	}

	public void setMoreData(boolean moreData) {
		this.moreData = moreData;
	}

	public void setReferenceId(byte referenceId) {
		this.referenceId = referenceId;
	}

	public void setSequenceNumber(byte sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setStatusCode(byte statusCode) {
		this.statusCode = statusCode;
	}

	public void writeToStream(OutputStream outs) throws IOException 
	{
		// Masking with 0xff turns each signed byte into 0 to 255 before the flag bits are set or
		// cleared.
		int refId = this.getReferenceId() & 0xff;
		int sqNumber = this.getSequenceNumber() & 0xff ;
		int status = this.getStatusCode() & 0xff;
		
		if (this.isMoreData())
		{
			refId |= 0x80;
		} else
		{	
			refId &= 0x7F;
		}
		
		if (this.isImmediateAckRequired())
		{
			sqNumber |= 0x80;
		} else
		{
			sqNumber &= 0x7F;
		}
		
		// Example: reference id 5 with more data gives 0x85, sequence 127 with ack required gives
		// 0xFF, and status 6 gives 0x06, so the header is 0x85 0xFF 0x06, matching headerLength 3.
		outs.write(refId);
		outs.write(sqNumber);
		outs.write(status);
	}
	
}
