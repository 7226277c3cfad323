/*
 * Tag bytes that MessageCodec writes before each field and matches on read.
 */
package net.rim.ippp.a.b.t.aT.aU.aV.codec;

public interface Slots {
	/* Slot IDs */
	public static final int SLOT_0 = 0;

	public static final int SLOT_1 = 1;

	public static final int SLOT_2 = 2;

	public static final int SLOT_3 = 3;

	public static final int SLOT_4 = 4;

	public static final int SLOT_5 = 5;
}
