/*
 * Holds three byte arrays by reference; after clearBuffers, each getter returns null until its
 * setter is called again.
 */
package net.rim.protocol.mdplayer;

public class PacketBuffers
{
	private byte[] firstBuffer;
	private byte[] secondBuffer;
	private byte[] thirdBuffer;
	
    public byte[] getFirstBuffer() {
        return firstBuffer;
    }
    
    public byte[] getSecondBuffer() {
        return secondBuffer;
    }
    
    public byte[] getThirdBuffer() {
        return thirdBuffer;
    }
	/**
	 * This only drops the references; the arrays themselves are left as they were.
	 */
	public void clearBuffers()
	{
		firstBuffer = null;
		secondBuffer = null;
		thirdBuffer = null;		
	}
	public void setFirstBuffer(byte[] byteBuffer)
	{
		firstBuffer = byteBuffer;
	}
	public void setSecondBuffer(byte[] byteBuffer)
	{
		secondBuffer = byteBuffer;
	}
	public void setThirdBuffer(byte[] byteBuffer)
	{
		thirdBuffer = byteBuffer;
	}
}
