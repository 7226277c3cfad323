/*
 * States of a transfer; fromName needs the exact constant name and throws IllegalArgumentException
 * otherwise.
 */
package net.rim.utility.buffer2;

enum TransferState {

	ACTIVE,

	COMPLETED,

	FAILED,

	CANCELLED;

	public static TransferState fromName(String name) {
		return Enum.valueOf(TransferState.class, name);
	}

}
