package net.rim.protocol.srp.command;

import java.io.IOException;
import java.io.InputStream;

import net.rim.protocol.srp.SRPprotocolSharedData;
import net.rim.protocol.srp.logging.SRPLogger;
import net.rim.protocol.srp.packet.SRPpacket;
import net.rim.protocol.srp.packet.dataelement.SRPpacketDataIntegerElement;
import net.rim.protocol.srp.packetstatus.SRPpacketStatus;

/*
 * This command is received from an SRP client to report the status of a packet.
 */
public class SRPSTATUScommand extends SRPcommand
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
       // Expected data elements: 1 is passed to the status handler and echoed in the COMPLETE
       // reply. 2 is the status code. 3 is an optional confirmation flag. Only element 1 is
       // null-checked. A missing element 2 or a non-integer element throws, and the catch below
       // logs it at level 4.
       try
       {
           SRPpacket commandPacket = this.getSRPpacket();
           if( commandPacket != null )
           {     
               SRPpacketDataIntegerElement aDataElement = 
                   (SRPpacketDataIntegerElement) commandPacket.getDataElementAt( 1 );
               if( aDataElement != null )
               {
                   aDataElement = 
                       (SRPpacketDataIntegerElement) commandPacket.getDataElementAt( 2 );    
                   SRPpacketStatus aSRPpacketStatus = 
                       SRPpacketStatus.create( (byte) aDataElement.asInteger().intValue() );
                   aSRPpacketStatus.setProtocolSharedData( sharedData );
                   
                   aDataElement = 
                       (SRPpacketDataIntegerElement) commandPacket.getDataElementAt( 1 );
                   aSRPpacketStatus.execute( aDataElement.asInteger() );
                   
                   // With fewer than three data elements there is no confirmation flag. The status
                   // has already been applied, so the method ends without a reply.
                   if( commandPacket.numberOfDataElements() < 3 )
                   {
                       // No confirmation field present.
                       return;
                   }
                   
                   aDataElement = 
                       (SRPpacketDataIntegerElement) commandPacket.getDataElementAt( 3 );
                   // Only the value 1 asks for a COMPLETE reply. Any other value is logged and
                   // ignored.
                   if( aDataElement.asInteger().intValue() == 0x01 )
                   {    
                       // Create a SRP packet with the COMPLETE command.
                       SRPpacket completeCmdSRPpacket = new SRPpacket();
                       // The reply uses the version agreed during authentication, not the version
                       // of the incoming packet.
                       completeCmdSRPpacket.setVersion( sharedData.getAuthenticatedVersion() );
                       completeCmdSRPpacket.setCommand( SRPCOMPLETEcommand.getSimpleConstructedInstance() ); 
                       
                       // Echo the first data element back
                       completeCmdSRPpacket.addPacketDataElement(
                           (SRPpacketDataIntegerElement) commandPacket.getDataElementAt( 1 ) );
                       
                       // Update the UID
                       completeCmdSRPpacket.setUID( commandPacket.getUID() );
                      
                       // Send the packet out
                       sharedData.getSRPprotocolPacketManagerRunnable().sendPacket( completeCmdSRPpacket );
                   }
                   else
                   {
                       SRPLogger.log( 4, SRPLogger.getResource( "CONF_FIELD_NOT_1" ) );
                   }
               }
               else
               {
                   SRPLogger.log( 4, SRPLogger.getResource( "PACKET_TAG_NULL" ) );
               }                   
           }
           else
           {
               SRPLogger.log( 4, SRPLogger.getResource( "PACKET_NULL" ) );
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
        return "STATUS";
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
            simpleConstructedInstance = new SRPSTATUScommand();
        }
        
        return simpleConstructedInstance;
    }

   /**
    * 
    * @return The tag of this command
    */
    public byte getTag()
    {
        // Must match the key this class is registered under in SRPcommand.loadClasses (4).
        return 4;
    }
    
    /**
     * 
     * @return Whether of not this command is valid.
     */
    public boolean isValid()
    {
        return true;   // Nothing to check.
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
