/*
 * A packet with no body: reading from a stream consumes nothing, and executing or closing it does
 * nothing, so only its name identifies it.
 */
package net.rim.protocol.yahoo.packet;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * This class represents an empty packet.
 */
public class YahooEmpty extends YahooPacket
{
    public void readFromStream(DataInputStream is) throws IOException
    {
    }

    public void execute()
    {
    }

    public void closeConnection() throws IOException
    {
    }

    public String getName()
    {
        return "CANCEL_PACKET";
    }
}
