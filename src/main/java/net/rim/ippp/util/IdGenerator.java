/*
 * Hands out int IDs from one class-wide counter that starts at a random non-negative multiple of
 * 65536 and increments under the class lock.
 */
package net.rim.ippp.util;

import java.util.Random;

/**
 * Utility class to generate an ID
 */
public class IdGenerator
{
    // Start at a random value whose low 16 bits are zero
    private static int counter = (new Random()).nextInt(Integer.MAX_VALUE) & 0xFFFF0000;

    /**
     * Get the next ID.
     * 
     * @return The next ID.
     */
    public synchronized static int nextId()
    {
        return counter++;
    }
}
