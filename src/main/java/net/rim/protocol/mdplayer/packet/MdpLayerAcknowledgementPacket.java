package net.rim.protocol.mdplayer.packet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents the super class for any packets within the MDP Layer which are acknowledgement packets.
 */
public abstract class MdpLayerAcknowledgementPacket extends MdpLayerPacket implements AssociatedWithDatagram
{
	//Data members
	private byte referenceId;
	private boolean moreData;
	
	//Local fixed data members
	private int headerLength =1;

	//Internal Members
	private MdpLayerDatagram mdpLayerDatagram;
	private boolean acknowladged; 
	

	/**
	 * The header is the single byte that writeToStream writes.
	 */
	public int getHeaderLength() 
	{
		return headerLength;
	}

	public MdpLayerDatagram getMdpLayerDatagram() {
		return mdpLayerDatagram;
	}

	public byte getReferenceId() {
		return referenceId;
	}

	public boolean isAcknowladged() {
		return acknowladged;
	}

	public boolean isMoreData() {
		return moreData;
	}

	public void setAcknowladged(boolean acknowladged) {
		this.acknowladged = acknowladged;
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
	

	
	/**
	 * Write the header information out to the byte stream.
	 * 
	 * @param outs The output stream.
	 * 
	 * @throws IOException Thrown on IOExceptions.
	 */
	public void writeToStream(OutputStream outs) throws IOException
	{
		// The reference id goes out as one byte. Bit 7 holds the more-data flag and bits 0 to 6
		// hold the id. For example, id 5 with more data writes 0x85, and without more data writes
		// 0x05.
		int refId = getReferenceId() & 0xff;
		
		if (this.isMoreData())
		{
			refId |= 0x80;
		}
		else
		{
			refId &= 0x7f;
		}
		
		
		outs.write(refId);
	}
}
