package net.rim.protocol.srp.command;

import java.io.IOException;
import java.io.InputStream;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.srp.SRPprotocolSharedData;
import net.rim.protocol.srp.logging.SRPLogConstants;
import net.rim.protocol.srp.logging.SRPLogger;
import net.rim.protocol.srp.packet.SRPpacket;
import net.rim.protocol.srp.packet.dataelement.SRPpacketDataByteArrayElement;
import net.rim.protocol.srp.packet.dataelement.SRPpacketDataIntegerElement;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.server.service.push.PushService;

/*
 * Handles a device state report: stores the device's coverage flag
 * and passes the status on to the push service.
 */
public class SRPSTATEcommand extends SRPcommand
{
    /**
     * Cached instance for getSimpleConstructedInstance, created on the first call.
     * SRPcommand.create does not use it and builds a new instance on each call.
     */
    private static SRPcommand simpleConstructedInstance;
    
    /**
     * Data element 1 holds the PIN bytes and element 2 the state flags. Any failure, such as a
     * missing element or a wrong element type, is caught and logged at level 1, and nothing is
     * sent back.
     */
    public void execute( SRPprotocolSharedData sharedData )
    {
        SRPpacket commandPacket = this.getSRPpacket();
     
        try
        {
            SRPpacketDataByteArrayElement pinElement = 
                (SRPpacketDataByteArrayElement) 
                commandPacket.getDataElementAt( 1 );
            
            // The PIN bytes are decoded with the platform default charset.
            String pin = new String(pinElement.getData());
            
            SRPpacketDataIntegerElement integerElement = 
                (SRPpacketDataIntegerElement) 
                commandPacket.getDataElementAt( 2 );
            
            int state = integerElement.asInteger().intValue();
            
            logState( pin, state );
            
            // Bit 1 of the state flags marks the device as in coverage.
            boolean coverage = (state & 2) > 0; 
            
            DeviceStorageInterface deviceStorage =
                DeviceStorage.getDeviceStorageFor( pin );
            // The stored record is rewritten only when it is absent or its flag differs, so
            // repeated reports with the same coverage leave storage alone. For example, state 3
            // gives 3 & 2 = 2, so coverage is true; state 1 gives false. The push service below is
            // notified on every report, changed or not.
            DeviceStorageRecord currentRecord =  deviceStorage.get( "DeviceCoverage" );
            if ( ( currentRecord == null )
                || ( ( (Boolean) currentRecord.getData() ).booleanValue() != coverage ) )
            {
                deviceStorage.add( new DeviceStorageRecord( "DeviceCoverage", new Boolean( coverage ) ) );
            }
            ( (PushService) IPProxyServiceApplication.getServiceBroker().acquireService( "PUSH" ) )
                .handleDeviceStatus( pin, coverage );
        }
        catch( Throwable t)
        {
             SRPLogger.logStackTraceOfThrowable( 1, t );
        }
    }

    /**
     * @param pin
     * @param state
     */
    private void logState( String pin, int state )
    {
        if( SRPprotocolSharedData.isLoggingOn() )
        {
             PaneLogAttribute stateLog = new PaneLogAttribute();
             stateLog.append( SRPLogConstants.Attribute_PIN,
                       pin);
             stateLog.append( SRPLogConstants.Attribute_STATE,
                       state );
             SRPLogger.log( 4,
                       stateLog );
        }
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
            simpleConstructedInstance = new SRPSTATEcommand();
        }
        
        return simpleConstructedInstance;
    }
    
    /**
     * 
     * @return The name of this command
     */
    public String getName()
    {
        return "STATE";
    }  
    
    /**
     * 
     * @return The tag of this command
     */
    public byte getTag()
    {
        // Must match the key this class is registered under in SRPcommand.loadClasses (33).
        return 33;
    }
    
    public boolean isValid()
    {
        return true;
    }

    /**
     * Nothing to read, because the command is only its tag byte. numberOfBytesRequired returns 1
     * for the same reason.
     */
    public void readFromStream( InputStream inputStream ) throws IOException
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
