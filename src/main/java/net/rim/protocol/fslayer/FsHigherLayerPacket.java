package net.rim.protocol.fslayer;

/**
 * This is a packet sent by a higher layer to a file system layer.
 */
public class FsHigherLayerPacket{
	/**
	 * Arrays are stored by reference. reset drops both so the packet can be filled again.
	 */
	private byte[] payLoad;

	private byte[] destMan;

	/**
	 * @return the destMan
	 */
	public byte[] getDestMan() {
		return destMan;
	}

	/**
	 * @return the payLoad
	 */
	public byte[] getPayLoad() {
		return payLoad;
	}
	
	public void reset(){
		this.payLoad=null;
		this.destMan=null;
	}
	
	/**
	 * @param destMan the destMan to set
	 */
	public void setDestMan(byte[] destMan) {
		this.destMan = destMan;
	}

	/**
	 * @param payLoad the payLoad to set
	 */
	public void setPayLoad(byte[] payLoad) {
		this.payLoad = payLoad;
	}
}
