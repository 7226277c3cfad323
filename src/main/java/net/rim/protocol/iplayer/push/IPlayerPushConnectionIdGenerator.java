/*
 * Hands out push connection ids that always stay negative, starting from a random multiple of
 * 65536 and wrapping back to Integer.MIN_VALUE.
 */
package net.rim.protocol.iplayer.push;

import java.util.Random;

public class IPlayerPushConnectionIdGenerator
{
    private static int connectionId;

    static
    {
        Random random = new Random();
        connectionId = (random.nextInt(Integer.MAX_VALUE)&0xFFFF0000) | 0x80000000;
    }

    public static synchronized int get()
    {
        // The reset happens before the return, so -1 is never handed out and the id after -2 is
        // 0x80000000.
        if(connectionId==-1)
        {
            connectionId = 0x80000000;
        }
        return connectionId++;
    }
}
