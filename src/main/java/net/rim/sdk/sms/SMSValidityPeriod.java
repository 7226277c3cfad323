/*
 * Holds an SMS validity period read from properties and writes it either as a flag followed by a
 * 32-bit value or, in PDU form, as one fixed byte.
 */
package net.rim.sdk.sms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

class SMSValidityPeriod
{

    private boolean validityPeriodValidFlag;
    private int validityPeriod;

    SMSValidityPeriod( Properties props, String tag )
    {
        // Absent keys default to a false flag and a zero period.
        validityPeriodValidFlag = SMSHelper.getBoolean( props, tag, "validityPeriodValidFlag", false );
        validityPeriod = SMSHelper.getInt( props, tag, "validityPeriod", 0x00 );
    }

    void write( OutputStream out )
        throws IOException
    {
        // The flag comes before the value, so any reader of this stream must take them in that
        // order.
        SMSHelper.writeBOOL( out, validityPeriodValidFlag );
        SMSHelper.writeDWORD( out, validityPeriod );
    }

    void read( InputStream in )
        throws IOException, ClassNotFoundException
    {
    }

    void writePDU( OutputStream out )
        throws IOException
    {
        int validityPeriod = 0xAA;
        out.write( validityPeriod );
    }
}
