package net.rim.protocol.srp.command;

import java.io.IOException;
import java.io.InputStream;

import net.rim.protocol.srp.SRPprotocolSharedData;
import net.rim.protocol.srp.logging.SRPLogger;
import net.rim.protocol.srp.packet.SRPpacket;
import net.rim.protocol.srp.packet.dataelement.SRPpacketDataIntegerElement;
import net.rim.protocol.srp.packetstatus.SRPpacketStatus;
import net.rim.protocol.srp.packetstatus.SRPpacketStatusSubmmited;

/*
 * This command is received from an SRP client to report that a packet was submitted.
 */
public class SRPSUBMITTEDcommand extends SRPcommand
{
    /**
     * Cached instance for getSimpleConstructedInstance, created on the first call.
     */
    private static SRPcommand simpleConstructedInstance;
        
   /**
    * @see net.rim.protocol.srp.command.SRPcommand#execute( SRPprotocolSharedData ) 
    */
    public void execute( SRPprotocolSharedData sharedData )
    {        
        // Element 1 is handed to a new SRPpacketStatusSubmmited. Nothing is sent back to the
        // client. A null element 1 is ignored without logging. A null packet is logged at level 5,
        // and exceptions are logged at level 4.
        try
        {    
            SRPpacket commandPacket = this.getSRPpacket();
            if( commandPacket != null )
            {     
                SRPpacketDataIntegerElement aDataElement = 
                    (SRPpacketDataIntegerElement) commandPacket.getDataElementAt( 1 );
                if( aDataElement != null )
                {
                    // A new status object is made for each call, and it gets the shared data
                    // before execute runs.
                    SRPpacketStatus aSRPpacketStatus = new SRPpacketStatusSubmmited();                                                      
                    aSRPpacketStatus.setProtocolSharedData( sharedData );
                    aSRPpacketStatus.execute( aDataElement.asInteger() );
                }
            }
            else
            {
                SRPLogger.log( 5, SRPLogger.getResource( "PACKET_TAG_NULL" ) );
            }                   
       }
        catch( Throwable t )
        {
            SRPLogger.logStackTraceOfThrowable( 4, t );
        }
    }

    /**
     * 
     * @return The name of this command
     */
    public String getName()
    {
        return "SUBMITTED";
    }    
    
    /**
     * A static method that creates an instance of this command.
     * 
     * @return A reference to a new constructed SRP command.
     */
    public static SRPcommand getSimpleConstructedInstance()
    {
        if( simpleConstructedInstance == null )
        {
            simpleConstructedInstance = new SRPSUBMITTEDcommand();
        }        
        return simpleConstructedInstance;
    }
    
    /**
     * 
     * @return The tag of this command
     */
    public byte getTag()
    {
        // Must match the key this class is registered under in SRPcommand.loadClasses (21).
        return 21;
    }

    /**
     * 
     * @return Whether of not this command is valid.
     */
    public boolean isValid()
    {
        return true;  
    }
     
    /**
     * 
     * Reads the command from the Stream
     * 
     * @param ins The stream to read the command from.
     */
    public void readFromStream ( InputStream ins ) throws IOException
    {
        
    }
    
    /**
     * 
     * @return the number of bytes required by this command
     */
    public int numberOfBytesRequired()
    {
        return 1;
    }  
}
