/*
 * Contract for packets linked to a datagram: the datagram, a reference id and an acknowledged
 * flag, each with getter and setter.
 */
package net.rim.protocol.mdplayer.packet;

public interface AssociatedWithDatagram 
{
	public MdpLayerDatagram getMdpLayerDatagram();
	public byte getReferenceId();
	public boolean isAcknowladged();
	public void setAcknowladged(boolean acknowladged);
	public void setMdpLayerDatagram(MdpLayerDatagram mdpLayerDatagram);
	public void setReferenceId(byte referenceId);
	
}
