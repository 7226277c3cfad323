/*
 * Contract for objects that expose a flag byte and an acknowledged state.
 */
package torbeto.mirrim.gateway;

public interface PacketFlags {

	public byte getFlags();

	public boolean isAcknowledged();
}
