package net.rim.ippp.push;

import java.util.Random;

public class ConnectionIdGenerator {

	// generate an id between 0x80000000 and 0xFFFF0000
	private static int nextId = 
			((new Random()).nextInt(Integer.MAX_VALUE) & 0xFFFF0000) | 0x80000000;

	/**
	 * Always returns a negative int; -1 is skipped by wrapping to 0x80000000.
	 */
	public static synchronized int next() {
		if (nextId == -1) { // overflow
			nextId = 0x80000000;
		}
		return nextId++;
	}
}
