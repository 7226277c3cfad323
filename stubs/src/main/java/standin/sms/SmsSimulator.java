/*
 * Plain stand-in for the SMS port of the handheld simulator: a UDP peer on this machine. It takes
 * each SMS datagram that net.rim.sdk.sms.Send delivers to the simulator's port (21316) and hands
 * it on unchanged, as the message coming back from the device, to the port that
 * net.rim.sdk.sms.Receive listens on (21317).
 *
 * Usage: java standin.sms.SmsSimulator [<messages>]   (default: run until stopped)
 */
package standin.sms;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SmsSimulator
{
    static final int SIMULATOR_PORT = 21316;
    static final int RECEIVE_PORT = 21317;

    public static void main( String[] args ) throws Exception
    {
        int count = args.length > 0 ? Integer.parseInt( args[ 0 ] ) : -1;
        DatagramSocket socket = new DatagramSocket( SIMULATOR_PORT );
        System.out.println( "SMS simulator on UDP " + SIMULATOR_PORT + ", handing on to " + RECEIVE_PORT );
        byte[] buf = new byte[ 2048 ];
        for ( int n = 0; count < 0 || n < count; n++ )
        {
            DatagramPacket in = new DatagramPacket( buf, buf.length );
            socket.receive( in );
            System.out.println( "SMS of " + in.getLength() + " bytes from port " + in.getPort() );
            socket.send( new DatagramPacket( buf, in.getLength(), InetAddress.getLocalHost(), RECEIVE_PORT ) );
        }
        socket.close();
    }
}
