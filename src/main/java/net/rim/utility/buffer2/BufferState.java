/*
 * The three phases a buffer moves through; fromString accepts only an exact constant name and
 * throws IllegalArgumentException otherwise.
 */
package net.rim.utility.buffer2;

enum BufferState {
	READING,
	WRITING,
	DONE;
	
	public static BufferState fromString(String name) {
		return Enum.valueOf(BufferState.class, name);
	}
}
