/*
 * Available transports; fromName accepts only the exact constant names.
 */
package net.rim.protocol.im.service.transport.mina;

public enum TransportType {
	SOCKET_TCP, SOCKET_UDP, VM_PIPE;
	
	public static TransportType fromName(String name) {
		return Enum.valueOf(TransportType.class, name);
	}
}
