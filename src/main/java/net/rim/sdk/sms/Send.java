/*
 * Builds an SMS from a properties file and sends it either to an OEM modem through AT commands in
 * PDU mode or as a UDP datagram to the local host. main parses options, loads the properties and
 * encodes the header, the optional user data header and the data into one buffer, and sendSMS
 * delivers the datagram form.
 */
package net.rim.sdk.sms;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Properties;

import net.rim.sdk.oem.OEMModem;

public class Send
{

    public static void main( String[] args )
    {
        Properties props = new Properties();
        String port = null;

        try
        {
            // Options are recognized only in the order -d, -z, -p. An index past the end or an
            // unreadable file reaches the catch and prints usage. With no arguments the properties
            // stay empty.
            if ( args.length > 0 )
            {
                int i = 0;
                if ( args[ i ].equals( "-d" ) )
                {
                    ++i;
                    SMSHelper.setDebug( true );
                }
                if ( args[ i ].equals( "-z" ) )
                {
                    ++i;
                    SMSHelper.setPuzzle();
                }
                if ( args[ i ].equals( "-p" ) )
                {
                    ++i;
                    port = args[ i++ ];
                }
                FileInputStream fin = new FileInputStream( args[ i ] );
                props.load( fin );
                fin.close();
            }
        }
        catch ( Exception ex )
        {
            System.out.println( "Usage: Send [-d] [-p <OEM port>] <datafile>" );
            return;
        }

        try
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            SMSHeader header = new SMSHeader( props );
            byte[] def = new byte[ 0 ];
            byte[] udh = SMSHelper.getByteArray( props, null, "userDataHeader", null );
            // Data defaults to an empty array, while a missing user data header stays null and is
            // skipped later.
            byte[] data = SMSHelper.getByteArray( props, null, "data", def );
            if ( port != null )
            {
                // Send to OEM port
                header.writePDU( bout );
                header.encodeData( data, udh, bout );
                byte[] pdu = bout.toByteArray();
                OEMModem modem = new OEMModem( port );
                modem.connect();
                PrintStream out = new PrintStream( modem.getOutputStream() );
                // AT+CMGF=0 puts the modem in PDU mode, so the AT+CMGS that follows takes an octet
                // count instead of text.
                out.println( "AT+CMGF=0" );
                modem.waitForResponse();
                out.print( "AT+CMGS=" );
                // The length given to AT+CMGS leaves out the first octet of the encoded PDU.
                out.print( pdu.length - 1 );
                out.println();
                modem.waitForInputPrompt();
                SMSHelper.printArray( out, pdu, false );
                // Ctrl-Z ends the PDU
                out.print( '\u001a' );
                modem.waitForResponse();
            }
            else
            {
                // Send as a datagram to the local SMS port
                header.write( bout );
                // The datagram payload is the header, then the user data header if there is one,
                // then the data, with nothing between them.
                if ( udh != null )
                {
                    bout.write( udh );
                }
                bout.write( data );
                sendSMS( bout );
            }
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    private static void sendSMS( ByteArrayOutputStream bout )
    {
        try
        {
            byte[] data = bout.toByteArray();
            // The socket binds local port 2 and the packet goes to port 21316 on the local host;
            // any failure is only printed.
            DatagramSocket dgsocket = new DatagramSocket( 0x02 );
            DatagramPacket dgpacket = new DatagramPacket( data, data.length, InetAddress.getLocalHost(),
                21316 );

            dgsocket.send( dgpacket );
            System.out.println( "sent packet: " + dgpacket );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
}
