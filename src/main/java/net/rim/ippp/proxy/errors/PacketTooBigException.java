/*
 * Checked I/O exception raised when a packet is oversized, with a fixed default message.
 */
package net.rim.ippp.proxy.errors;

import java.io.IOException;

public class PacketTooBigException extends IOException {
	public PacketTooBigException(String msg) {
		super(msg);
	}
	public PacketTooBigException() {
		super("Packet Too Big ERROR");
	}
}
