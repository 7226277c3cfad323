/*
 * Assembles a fixed sample message through a TlvEncoder backed by a BuilderOutputStream and
 * returns its bytes. It writes header bytes, then a mail block whose tags 1 and 4 carry the same
 * address, tag 8 a short string and tag 7 the current time, then a text block with a short body.
 * Each string length given to writeLength is its char count, which equals its byte count only for
 * ASCII text like these literals.
 */
package net.rim.protocol.cmimelayer.parser;

import java.io.IOException;

public class TestMessageBuilder implements CmimeConstants
{
    public byte [] buildTestMessage()
    {
        TlvEncoder tlv = new TlvEncoder(this, new BuilderOutputStream(this));
        
        try
        {
            tlv.writeByte(1);
            tlv.writeByte(16);
            tlv.writeByte(11);
            
            // mail block
            tlv.writeLength(1);
            tlv.writeByte(1);
            
            tlv.writeByte(1);
            String strValue = "tester@mail.example";
            tlv.writeLength(strValue.length());
            tlv.writeBytes(strValue);

            tlv.writeByte(4);
            tlv.writeLength(strValue.length());
            tlv.writeBytes(strValue);
            
            tlv.writeByte(8);
            strValue = "testing";
            tlv.writeLength(strValue.length());
            tlv.writeBytes(strValue);

            tlv.writeByte(7);
            tlv.writeLength(4);
            // Seconds since the epoch, cast to a 32-bit int.
            int timeStamp = (int)(System.currentTimeMillis() / 1000);
            tlv.writeInt(timeStamp);
            
            tlv.writeByte(-15);
            tlv.writeLength(4);
            tlv.writeByte(0x11);
            tlv.writeByte(0x22);
            tlv.writeByte(0x33);
            tlv.writeByte(0x44);

            // text block
            tlv.writeByte(-10);
            tlv.writeLength(1);
            tlv.writeByte(1);
            tlv.writeByte(0);
            
            tlv.writeByte(1);
            tlv.writeLength(2);
            
            tlv.writeByte(2);
            tlv.writeByte(1);
            tlv.writeByte(0);
            
            strValue = "This is a TEST.";
            tlv.writeLength(strValue.length());
            tlv.writeBytes(strValue);
        }
        catch( IOException ioe )
        {
        }
        // IOExceptions are ignored, so the encoder's bytes are returned whether or not every write
        // completed.
        return tlv.getBytes();
    }
}
