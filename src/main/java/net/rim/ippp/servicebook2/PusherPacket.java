/*
 * Holds one length-prefixed packet. readFrom fills data and length from a stream framed as a
 * four-byte big-endian length followed by that many bytes. setData sets both fields together for
 * outgoing use. The pin is kept apart through setPin, and reading never touches it.
 */
package net.rim.ippp.servicebook2;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.app.common.util.format.ByteFormat;

public class PusherPacket
{

    public byte data[];
    private String pin;
    public int length;

    public PusherPacket()
    {
    }

    public byte[] getData()
    {
        return data;
    }

    public String getPin()
    {
        return pin;
    }

    public void setPin(String s)
    {
        pin = s;
    }

    public void readFrom(InputStream inputstream)
        throws Throwable
    {
        try
        {
            DataInputStream datainputstream = new DataInputStream(inputstream);
            length = datainputstream.readInt();
            // A negative length is rejected before any payload is read.
            if(length < 0)
                throw new IOException("invalid packet length: " + length);
            data = readBytes(datainputstream, length);
        }
        catch(Throwable throwable)
        {
            // fillInStackTrace resets the trace to this point before the same throwable is
            // rethrown.
            throwable.fillInStackTrace();
            throw throwable;
        }
    }

    private static byte[] readBytes(DataInputStream in, int len)
        throws IOException
    {
        // Bytes are collected in chunks of at most 8192, so memory grows with the bytes actually
        // received and is not allocated up front from the declared length. A length of 0 skips the
        // loop and returns an empty array.
        int chunk = Math.min(len, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte buf[] = new byte[chunk];
        int remaining = len;
        while(remaining > 0)
        {
            // read may return fewer bytes than asked, so the loop repeats until the declared count
            // is reached. If the stream ends first, it throws EOFException.
            int n = in.read(buf, 0, Math.min(buf.length, remaining));
            if(n < 0)
                throw new EOFException();
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public void setData(byte abyte0[])
    {
        data = abyte0;
        if(abyte0 != null)
            length = abyte0.length;
        else
            length = 0;
    }

    public String toString()
    {
        return "SBPusherLowerLayerPacket -> PIN: = " + pin + ", LEN: = " + length + ", DATA: = " + "[" + ByteFormat.toHexSpaced(data) + "]";
    }
}
