package net.rim.protocol.srp.command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.protocol.srp.SRPprotocolSharedData;
import net.rim.protocol.srp.logging.SRPLogger;
import net.rim.protocol.srp.packet.SRPpacket;

/**
 *
 * This class represents base class for SRP commands.
 * Fields:
 *      Command Tagname:  The name associated with command
 *      Tag: A tag to uniquely identify the command in a packet
 *
 */
public abstract class SRPcommand 
{
    /**
     * Builds the tag table when the class is first initialized, so it exists before create can
     * run. The field declaration below has no initializer. Adding one would overwrite this table,
     * because static initializers run in textual order.
     */
    static
    {
         loadClasses();
    }
    
    // Contains all the classes of the commands mapped to their tags which are the keys.
    protected static Hashtable srpLayerCommandClasses;
    
    /**
     * The packet object this command is associated with
     */
    protected SRPpacket aSRPpacket;
    
    /**
     * 
     * @return Array representation of the command
     * @throws IOException
     */
    public byte[] asByteArray() throws IOException
    {
        // The serialized command is just its one tag byte.
        byte[] byteArray = { getTag() };
        return byteArray;   
    }

    /**
     * Create a command given the command tag.
     * @param command Command tag
     * @return Representation of the command
     * @throws IOException
     */
    public static SRPcommand create( byte command ) 
        throws IOException
    {
        try
        {   
            // Masking turns the signed byte into 0..255 so that tags above 127 find their keys.
            // For example, tag 240 arrives as the byte -16, and -16 & 0xFF = 240.
            Class c = (Class)srpLayerCommandClasses.get( new Integer( (command & 0x000000FF) ) );
            
            if ( c == null )
            {
                // This IOException is caught by the handler below and wrapped again, so callers
                // see its toString as the message.
                throw new IOException( " " + SRPLogger.getResource( "CREATE_FIND_CLASS" ) + " " + command );
            }
            // Each call returns a new instance. This requires an accessible no-argument
            // constructor, and the new instance has no packet until setSRPpacket is called.
            return  ( (SRPcommand)c.newInstance() );
        }
        catch( Throwable t)
        {
            throw new IOException( t.toString() );
        }    
    }
    
    /**
     * Executes the command
     */
    public abstract void execute( SRPprotocolSharedData sharedData );

    /**
     * Returns the name associated with the command
     * @return SRP packet command name
     */
    public abstract String getName();
    
    /**
     * 
     * @return SRP Command packet
     */
    public SRPpacket getSRPpacket()
    {
        return aSRPpacket;
    }

    /**
     * Returns the tag associated with command.
     * @return SRP packet command tag
     */    
    public abstract byte getTag();
    
    /**
     * 
     * @return Whether or not this command is valid
     */
    public abstract boolean isValid();
    
    /**
     * Loads the command classes.
     */
    private static void loadClasses()
    {
        // Keys are unsigned tag values, 0..255, boxed as Integer. Each key must equal that class's
        // getTag() & 0xFF. The instances are created only to get their classes.
        srpLayerCommandClasses = new Hashtable();
        
        srpLayerCommandClasses.put( new Integer( 2 ),
                               new SRPCONNECTcommand().getClass() );
        srpLayerCommandClasses.put( new Integer( 3 ),
                               new SRPSENDcommand().getClass() );
        srpLayerCommandClasses.put( new Integer( 4 ),
                               new SRPSTATUScommand().getClass() );
        srpLayerCommandClasses.put( new Integer( 5 ),
                               new SRPRECEIVEcommand().getClass() );
        srpLayerCommandClasses.put( new Integer( 7 ),
                               new SRPRETURNcommand().getClass() );
        srpLayerCommandClasses.put( new Integer( 8 ),
                               new SRPDATAcommand().getClass() );
        srpLayerCommandClasses.put( new Integer( 9 ),
                               new SRPPAUSEcommand().getClass() );
        srpLayerCommandClasses.put( new Integer( 10 ),
                               new SRPRESENDcommand().getClass() );
        srpLayerCommandClasses.put( new Integer( 19 ),
                               new SRPCANCELcommand().getClass() );
        srpLayerCommandClasses.put( new Integer( 20 ),
                               new SRPCOMPLETEcommand().getClass() );
        srpLayerCommandClasses.put( new Integer( 21 ),
                               new SRPSUBMITTEDcommand().getClass() );
        srpLayerCommandClasses.put( new Integer( 23 ),
                               new SRPRETURN_ACKcommand().getClass() );
        srpLayerCommandClasses.put( new Integer( 24 ),
                               new SRPDATA_ACKcommand().getClass() );
        srpLayerCommandClasses.put( new Integer( 25 ),
                               new SRPRESUMEcommand().getClass() );
        srpLayerCommandClasses.put( new Integer( 32 ),
                               new SRPSTATE_REQUESTcommand().getClass() );
        srpLayerCommandClasses.put( new Integer( 33 ),
                               new SRPSTATEcommand().getClass() );
        srpLayerCommandClasses.put( new Integer( 34 ),
                               new SRPSTATE_ACKcommand().getClass() );
        srpLayerCommandClasses.put( new Integer( 240 ),
                               new SRPRESETcommand().getClass() );
        srpLayerCommandClasses.put( new Integer( 252 ),
                               new SRPPINGcommand().getClass() );
        srpLayerCommandClasses.put( new Integer( 253 ),
                               new SRPPING_RESPONSEcommand().getClass() );
    }
    
    /**
     * The number of bytes required by this command.
     * @return The number of bytes required by the command.
     */
    public abstract int numberOfBytesRequired();
    
    /**
     * Reads the command packet from the InputStream.
     * @param cins Input stream that the method reads from and sets the
     * commands packets with that data read.
     * @throws IOException
     */
    public abstract void readFromStream ( InputStream cins ) throws IOException;
    
    /**
     * Sets the command to correspond to the packet.
     * @param packet The SRP packet this command is according for.
     */
    public void setSRPpacket( SRPpacket packet )
    {
        aSRPpacket = packet;
    }

    /**
     * Writes the command tag to the output stream
     * @param couts The output stream the tag is written to.
     * @throws IOException
     */
    public  void writeToStream( OutputStream couts ) throws IOException
    {
        // Only the low 8 bits are written, so tag 240 goes out as the byte 0xF0.
        couts.write( getTag() & 0xff );
    }
}
