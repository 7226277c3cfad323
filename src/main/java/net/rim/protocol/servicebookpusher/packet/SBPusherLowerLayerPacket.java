/*
 * Carries one device-bound payload between this layer and the one below. readFromStream takes a
 * four-byte big-endian length, rejects a negative one, then reads exactly that many bytes into
 * data. Both the read and setData keep dataLength equal to the payload size. The device
 * identification string is never read from the stream and must be set separately.
 */
package net.rim.protocol.servicebookpusher.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import net.rim.utility.formatting.FormatByteArray;

public class SBPusherLowerLayerPacket
    {
    
    private String deviceIdentificationString;
    int dataLength;
    byte[] data;
    
    public byte[] getData()
        {
        return data;
        
        }
    
    public String getDeviceIdentificationString()
        {
        return deviceIdentificationString;
        
        }
    
    public void setDeviceIdentificationString(String identificationString)
        {
        deviceIdentificationString = identificationString;
        }
    
    public void readFromStream(InputStream ins) throws Throwable
        {
        try
            {
            
            DataInputStream dins = new DataInputStream(ins);
            
            dataLength = dins.readInt();
            
            if (dataLength < 0)
                {
                throw new IOException("invalid data length: " + dataLength);
                }
            
            data = readBytes(dins, dataLength);
            }
        catch (Throwable t)
            {
            // Resets the trace to this frame before rethrowing the same object, so stack traces
            // point here rather than to the original throw site.
            t.fillInStackTrace();
            throw t;
            }
        }
    
    /**
     * read may return fewer bytes than asked, so the loop continues until length bytes have
     * arrived; a length of 10000 takes reads of at most 8192, then 1808. The starting capacity is
     * capped at the buffer size, so a large claimed length is not allocated up front. A zero
     * length returns an empty array.
     */
    private static byte[] readBytes(DataInputStream dins, int length)
            throws IOException
        {
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream baos =
                new ByteArrayOutputStream(Math.min(length, buffer.length));
        int remaining = length;
        while (remaining > 0)
            {
            int count = dins.read(buffer, 0, Math.min(buffer.length, remaining));
            if (count < 0)
                {
                throw new EOFException();
                }
            baos.write(buffer, 0, count);
            remaining -= count;
            }
        return baos.toByteArray();
        }
    
    public void setData(byte[] b)
        {
        data = b;
        if (b != null)
            {
            dataLength = b.length;
            }
        else
            {
            dataLength = 0;
            }
        }
    
    public String toString()
        {
        
        return "SBPusherLowerLayerPacket -> PIN: = " + deviceIdentificationString
                + ", LEN: = " + dataLength + ", DATA: = [" + FormatByteArray.toHexString(data) + "]";
        }
    }
