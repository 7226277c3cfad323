/*
 * Builds error and notice packets for a device. The no-argument constructor sets the fixed type,
 * sequence -1, a zero footer, an empty payload, a zero header length and a freshly generated
 * device id. The other constructors then replace the device id and put an error code in the
 * sequence, log the error and may count a dropped connection. The code comes from the exception
 * type, or is fixed at -256 for a text message.
 */
package net.rim.ippp.packet;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.core.server.gateway.im.connection.error.TimeoutIOException;
import net.rim.ippp.util.IdGenerator;
import net.rim.shared.StatisticsLogger;

public class MdsMessagePacket
    extends DevicePacket
{
    public MdsMessagePacket()
    {
        super();
        this.setType( '\u2004' );
        this.setSequence( -1 );
        this.setFooter( new byte[]{ 0, 0, 0, 0 } );
        this.setData( new byte[0] );
        this.setHeaderLength( ( char )0 );
        
        this.setDeviceId(IdGenerator.nextId());
    }

    @Override
    public String getOpcodeName()
    {
        return "OPCODE_MDS_MESSAGE";
    }

    public MdsMessagePacket( String deviceId, Throwable t, boolean notifyMds )
    {
        this();
        int errorCode = -1;
        
        this.setDeviceId(deviceId);
        
        // EOFException maps to -255, TimeoutIOException to -253, any other IOException to -254 and
        // everything else to -256. EOFException is itself an IOException, so its test must come
        // before the general one.
        if( t instanceof EOFException )
            errorCode = -255;
        else if( t instanceof TimeoutIOException )
            errorCode = -253;
        else if( t instanceof IOException )
        {
            errorCode = -254;
            // Only the general IOException case and the other-throwable case count a dropped
            // connection, and only when notifyMds is true.
            if (notifyMds)
                StatisticsLogger.increment( "ImConnectionDropped" );
        }
        else
        {
            errorCode = -256;
            if( t.getMessage() == null )
            {
                // A throwable with no message is logged as the throwable itself, so something
                // identifying still reaches the log.
                ProxyLog.log( 4, t );
            }
            if (notifyMds)
                StatisticsLogger.increment( "ImConnectionDropped" );
        }
        this.setSequence( errorCode );
        
        // A null message is logged as an empty string.
        String errorMessage = t.getMessage() == null ? "" : t.getMessage();
    	ProxyLog.log(4, "YahooError: " + errorMessage + "; deviceId: " + deviceId);
    }
    public MdsMessagePacket( String deviceId, String message, boolean notifyMds )
    {
        this();
        int errorCode = -256;
        
        this.setDeviceId(deviceId);
        this.setSequence( errorCode );
        
    	ProxyLog.log(4, "YahooError: " + message + "; deviceId: " + deviceId);
    	
        if (notifyMds)
            StatisticsLogger.increment( "ImConnectionDropped" );
    }


    public MdsMessagePacket( DataInputStream in )
    	throws IOException
    {
    	
    }
    
    private boolean notified;
}
