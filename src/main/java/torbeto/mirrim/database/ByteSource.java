/*
 * Contract for a byte supplier: readByte yields one byte, hasMore a boolean.
 */
package torbeto.mirrim.database;

public abstract interface ByteSource {
	public abstract byte readByte();
	public abstract boolean hasMore();
}
