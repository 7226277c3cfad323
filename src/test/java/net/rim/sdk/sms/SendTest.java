package net.rim.sdk.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The SMS that Send builds from a properties file: the simulator's header struct and the modem's PDU. */
public class SendTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String hex( byte[] b )
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream( bout );
        SMSHelper.printArray( out, b, false );
        return bout.toString();
    }

    private static Properties props( String... kv )
    {
        Properties p = new Properties();
        for ( int i = 0; i < kv.length; i += 2 ) p.setProperty( kv[ i ], kv[ i + 1 ] );
        return p;
    }

    private static String pdu( Properties p ) throws Exception
    {
        SMSHeader header = new SMSHeader( p );
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        header.writePDU( bout );
        header.encodeData( SMSHelper.getByteArray( p, null, "data", new byte[ 0 ] ),
            SMSHelper.getByteArray( p, null, "userDataHeader", null ), bout );
        return hex( bout.toByteArray() );
    }

    @Test
    public void sendDeliversTheMessageThatReceivePrintsBack() throws Exception
    {
        File f = tmp.newFile( "sms.properties" );
        FileWriter w = new FileWriter( f );
        w.write( "destAddr.addressValue=2125550199\nsmsPriority=2\nscTimeStamp=0x1122334455\nreplyPath=true\n"
            + "data=Hello from Send\n" );
        w.close();

        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        DatagramSocket simulator = new DatagramSocket( 21316 );
        simulator.setSoTimeout( 5000 );
        Thread receive = new Thread( () -> Receive.main( new String[ 0 ] ) );
        byte[] b;
        try
        {
            System.setOut( new PrintStream( printed, true ) );
            receive.start();
            Send.main( new String[] { "-z", f.getPath() } );
            DatagramPacket p = new DatagramPacket( new byte[ 2048 ], 2048 );
            simulator.receive( p );
            assertEquals( 2, p.getPort() );
            b = java.util.Arrays.copyOf( p.getData(), p.getLength() );
            // hand it on to Receive as the simulator does, until Receive has taken it
            for ( int i = 0; i < 50 && receive.isAlive(); i++ )
            {
                simulator.send( new DatagramPacket( b, b.length, InetAddress.getLocalHost(), 21317 ) );
                receive.join( 100 );
            }
        }
        finally
        {
            System.setOut( stdout );
            simulator.close();
        }

        // 28-byte addresses: flag, length, type, plan, reserved, digits as values 0-9
        assertEquals( 194 + 15, b.length );
        assertEquals( 1, b[ 28 ] );
        assertEquals( 10, b[ 32 ] );
        assertEquals( 2, b[ 36 ] );
        assertEquals( 9, b[ 45 ] );
        assertEquals( 0x55, b[ 128 ] ); // scTimeStamp, little-endian QWORD
        assertEquals( 0x11, b[ 132 ] );
        assertEquals( 3, b[ 149 ] ); // smsRecordStatus default
        assertEquals( 2, b[ 151 ] ); // smsPriority
        assertEquals( 1, b[ 190 ] ); // replyPath
        assertEquals( "Hello from Send", new String( b, 194, 15, "ISO-8859-1" ) );

        String out = printed.toString().replace( "\r", "" );
        assertTrue( out, out.contains( "1\t10\t# length\n1\t1\t# TYPE_OF_NUMBER\n1\t1\t# NUMBERING_PLAN\n1\t0\t# reserved 0\n20\t\"2125550199\"" ) );
        assertTrue( out, out.contains( "# scTimeStamp QWORD\n\n8\t" + 0x1122334455L ) );
        assertTrue( out, out.contains( "# smsRecordStatus SMS_RECORD_STATUS\n\n1\t3" ) );
        assertTrue( out, out.contains( "# smsPriority SMS_PRIORITY\n\n1\t2" ) );
        assertTrue( out, out.contains( "# replyPath BOOL\n\n4\t1" ) );
        assertTrue( out, out.contains( "15\t\"Hello from Send\"" ) );
    }

    @Test
    public void pduPacksSevenBitTextAfterTheSubmitHeader() throws Exception
    {
        // no service centre, SMS-SUBMIT, reference 0, 10 digits international, PID 0, DCS class 1,
        // validity AA, then 10 septets in 9 octets
        assertEquals( "001100" + "0A91" + "2152551099" + "00" + "11" + "AA" + "0A" + "E8329BFD4697D9EC37",
            pdu( props( "destAddr.addressValue", "1225550199", "data", "hellohello" ) ) );
        // an odd digit count ends in F
        assertEquals( "00110003912" + "1F3" + "0011AA" + "01" + "61",
            pdu( props( "destAddr.addressValue", "123", "data", "a" ) ) );
    }

    @Test
    public void pduCodingsAndUserDataHeader() throws Exception
    {
        Properties p = props( "destAddr.addressValue", "12", "userDataHeaderPresent", "true", "userDataHeader", "\u0005\u0000\u0003\u0001\u0002\u0001",
            "smsCodingScheme.msgCoding", "1", "data", "AB" );
        // 0x51 marks the user data header; 8-bit data: length counts header and data bytes
        assertEquals( "00510002912100" + "15" + "AA" + "08" + "050003010201" + "4142", pdu( p ) );
        // 7-bit data: length counts septets (7 for the 6-octet header, then 2), the text starts after 1 fill bit
        p = props( "destAddr.addressValue", "12", "userDataHeaderPresent", "true", "userDataHeader", "\u0005\u0000\u0003\u0001\u0002\u0001",
            "data", "hi" );
        assertEquals( "00510002912100" + "11" + "AA" + "09" + "050003010201" + "D069", pdu( p ) );

        p = props( "destAddr.addressValue", "12", "smsCodingScheme.msgCoding", "2", "data", "AB" );
        assertEquals( "00110002912100" + "19" + "AA" + "04" + "00410042", pdu( p ) );

        p = props( "destAddr.addressValue", "12", "smsCodingScheme.msgWaitingIndPresent", "1",
            "smsCodingScheme.msgWaitingInd.storeMessage", "true", "smsCodingScheme.msgWaitingInd.indActive", "true",
            "smsCodingScheme.msgWaitingInd.indType", "1" );
        assertEquals( "00110002912100" + "D9" + "AA" + "00", pdu( p ) );
    }

    @Test
    public void missingFieldsTakeDefaultsAndBadNumbersNameTheirField() throws Exception
    {
        Properties empty = new Properties();
        assertEquals( 3, SMSHelper.getInt( empty, null, "smsRecordStatus", 3 ) );
        assertEquals( 0x10, SMSHelper.getInt( props( "a.b", "0x10" ), "a", "b", 0 ) );
        assertTrue( SMSHelper.getBoolean( props( "f", "1" ), null, "f", false ) );
        try
        {
            new SMSHeader( props( "srcAddr.typeOfNumber", "" ) );
            fail();
        }
        catch ( NumberFormatException e )
        {
            assertEquals( "srcAddr.typeOfNumber: not a number: \"\"", e.getMessage() );
        }
    }
}
