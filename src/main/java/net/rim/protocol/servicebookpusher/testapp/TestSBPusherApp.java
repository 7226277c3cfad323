/*
 * Sends two requests to a service on localhost port 5000, each over its own socket. Each request
 * holds an int request code (1, then 2), the PIN as modified UTF-8, the network id as an int, and
 * a single zero byte. The network argument maps case-insensitively to 3 for gprs, 0 for mobitex
 * and 1 for datatac; any other value prints usage and exits.
 */
package net.rim.protocol.servicebookpusher.testapp;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * This is a mock application designed to test the service book pusher.
 * It takes two arguments, the pin number to push to and the desired network
 * (mobitex or datatac or gprs).
 */
public class TestSBPusherApp {
    
    public static void main (String [] args) {
        
        // Parse app args
        if ( args.length != 2 ) {
            System.out.println( "Usage: TestSBPusherApp <pin number> <network>" );
            System.out.println( "Where <network> can be one of gprs, mobitex or datatac" );
            return;
        }

        String pin = args[0];
        String network = args[1];
        int networkId = -1;
        if ( network.equalsIgnoreCase( "gprs" ) ) {
            networkId = 3;    // GPRS
        } else if ( network.equalsIgnoreCase( "mobitex" ) ) {
            networkId = 0;    // Mobitex
        } else if ( network.equalsIgnoreCase( "datatac" ) ) {
            networkId = 1;
        } else {
                System.out.println( "Usage: TestSBPusherApp <pin number> <network>" );
            System.out.println( "<network> can be one of gprs, mobitex or datatac" );
            return;
        }
 
        // Any failure, such as no listener on port 5000, only prints the exception message; if the
        // first send fails, the second is not tried.
        try {
            Socket s = new Socket( "localhost", 5000 );
            DataOutputStream dOut = 
                new DataOutputStream( 
                    new BufferedOutputStream( s.getOutputStream() ) );
            
            dOut.writeInt( 1 );
            dOut.writeUTF( pin );       // PIN
            dOut.writeInt( networkId ); // Network
            dOut.writeByte( 0 );
            // Pushes the buffered bytes out before the stream and socket close.
            dOut.flush();
            dOut.close();
            s.close();

            s = new Socket( "localhost", 5000 );
            dOut = 
                new DataOutputStream( 
                    new BufferedOutputStream( s.getOutputStream() ) );
            
            dOut.writeInt( 2 );
            dOut.writeUTF( pin );       // PIN
            dOut.writeInt( networkId ); // Network
            dOut.writeByte( 0 );
            dOut.flush();
            dOut.close();
            s.close();
        } catch ( Exception e ) {
            System.out.println( e.getMessage() );
        }
    }
}
