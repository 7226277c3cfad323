/*
 * Carries one data payload through the GME layer in both directions. On receipt, GmeMessage.parse
 * reads the common header and calls parseBody, which bounds-checks the payload length, picks a
 * cipher from the payload's key id and from whether confirmed destinations were parsed, and
 * decrypts. When decryption fails it sends a TransactionFailureMessage back through the dispatcher
 * and then throws. execute passes the result upward as a HigherLayerPacket and may answer with a
 * DeliveryMessage. For sending, the HigherLayerPacket constructor fills the header fields and
 * writeTo writes the header followed by the data body.
 */
package net.rim.protocol.gme.implementation.message;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.protocol.gme.compressionencryption.CodecRegistry;
import net.rim.protocol.gme.compressionencryption.Encrypted;
import net.rim.protocol.gme.compressionencryption.PayloadCipher;
import net.rim.protocol.gme.implementation.logging.GmeLogger;
import net.rim.shared.SharedLogger;
import net.rim.utility.formatting.MoreEncoding;
import net.rim.shared.service.log.LogService;

public class DataMessage extends GmeMessage
{
    private boolean pushBackFlag = false;
    /**
     * Passed to the HigherLayerPacket built in execute. It stays false for messages built from a
     * HigherLayerPacket. parseBody sets it true on the pass-through branches, or to the cipher's
     * isEncrypted() result after decryption.
     */
    private boolean decrypted = false;
    /**
     * Holds the decrypted payload on receipt and the prefixed payload for outgoing messages.
     * writeTo needs it to be non-null.
     */
    byte[] payload;

    /**
     * This is the maximum payload size for incoming GME messages. It is overridden
     * when running on the BES.
     */
    private static int maxDataSize;
    /**
     * The default limit is 64000 bytes. On BES or HOMEBES the SRP.max.kb property, read once at
     * class load, is taken in kilobytes. Its default of 1024 gives 1024 × 1024 = 1048576 bytes,
     * and a setting of 2048 gives 2097152.
     */
    static
    {
        maxDataSize = 64000;
        if( MDSMode.isBES() || MDSMode.isHOMEBES() )
        {
            maxDataSize = RimPublicProperties.getInstance().getIntProperty( "SRP.max.kb",
                                                                            1024 ) * 1024;
        }
    }

    public DataMessage()
    {
        super();
        command = DATA_COMMAND;
    }

    /**
     * Maps the packet onto the header: the compressed flag becomes delivery requested, the
     * extension becomes the content id, the header becomes the destination, the checksum the relay
     * id, the trailer the source, the status the sequence, the sequence the transaction id and the
     * message type the version.
     */
    public DataMessage( HigherLayerPacket packet )
    {
        super();
        command = DATA_COMMAND;
        setDeliveryRequested( packet.isCompressed() ); 
        setContentId( packet.getExtension() );
        
        // Prefix the payload with four zero bytes.
        byte[] payload = packet.getPayload();
        // For example, a 10-byte payload becomes a 14-byte array whose bytes 0..3 are zero and
        // whose bytes 4..13 hold the original. parseBody's minimum length of 4 matches this
        // prefix.
        byte[] legacyPayload = new byte[ payload.length + 4 ];
        System.arraycopy( payload,0,legacyPayload,4,payload.length ); 
        setPayload( legacyPayload );
        
        setDestination( packet.getHeader() );
        setRelayId( packet.getChecksum() );
        setSource( packet.getTrailer() );
        setSequence( packet.getStatus() );
        setTransactionId( packet.getSequence() );
        setVersion( packet.getMessageType() );

    }

    public void setPushBackFlag( boolean flag )
    {
        pushBackFlag = flag;
    }

    public boolean isPushBackFlag()
    {
        return pushBackFlag;
    }

    /**
     * Runs after GmeMessage.parse has consumed the header and the command byte, so source, content
     * id and hasConfirmedDestinations are already set. It throws MessageDataException when the
     * length falls outside 4..maxDataSize, when no cipher is found or the cipher fails, or when
     * decryption yields null.
     */
    @Override
    protected void parseBody( DataInputStream in ) throws IOException, MessageDataException
    {
        final String className = "GmeDataMessage";
        final String methodName = "parseMessageDependantData";

        // The skipped byte is the 0x40 that writeTo writes after the command byte.
        in.read(); // Skip one byte.

        // A length of 3 is rejected as short. With the default limit, 64001 is rejected as long,
        // and 4 through 64000 go on.
        int payloadLength = MoreEncoding.readMoreEncodedNumber( in );
        if( payloadLength < 4 )
        {
            throw new MessageDataException( className, methodName, SharedLogger.getResource( "DATA_MSG_SHORT" )
                                                                   + " "
                                                                   + payloadLength, getSource(), getDestination(),
                                            isDeliveryRequested(), getTransactionId(), getContentId() );
        }
        if( payloadLength > maxDataSize )
        {
            throw new MessageDataException( className, methodName, SharedLogger.getResource( "DATA_MSG_LONG" )
                                                                   + " "
                                                                   + payloadLength, getSource(), getDestination(),
                                            isDeliveryRequested(), getTransactionId(), getContentId() );
        }

        payload = readBytes( in, payloadLength );

        // Choose a cipher based on the key identifier of the payload.
        PayloadCipher encrypted = null;
        boolean failedLegacyEncrypted = false;

        String permissionBits = Encrypted.readKeyId( payload );

        // With confirmed destinations, the default cipher is chosen only when the key id matches
        // the literal and the content id is PROTOCOL_SIGNATURE. Every other case forwards the
        // payload unchanged and flags it, so the failure path below is skipped.
        if( hasConfirmedDestinations )
        {
            if( permissionBits != null && permissionBits.equals( "0+S+0" ) )
            {
                if( Arrays.equals( getContentId(), PROTOCOL_SIGNATURE ) )
                {
                    encrypted = CodecRegistry.getDefaultEncrypted();
                }
                else
                {
                    // The payload is passed on without decryption.
                    failedLegacyEncrypted = true;
                    decrypted = true;
                }
            }
            else
            {
                // The payload is passed on without decryption.
                failedLegacyEncrypted = true;
                decrypted = true;
            }
        }
        else
        {
            // Without confirmed destinations, a matching key id selects the fallback cipher.
            // Otherwise CodecRegistry.resolve chooses from the source and the payload, and may
            // return null.
            if( permissionBits != null && permissionBits.equals( "0-S-0" ) )
            {
                encrypted = CodecRegistry.getFallbackEncrypted();
            }
            else
            {
                // Resolve the cipher from the source and the payload.
                encrypted = CodecRegistry.resolve( getSource(), payload );
            }
        }

        // Now decrypt the payload
        if( encrypted != null )
        {
            try
            {
                // The length checks above applied to the raw bytes. The decrypted result replaces
                // them and is checked again only for null.
                payload = encrypted.decrypt( getSource(), payload );
                decrypted = encrypted.isEncrypted();
            }
            catch( SecurityException sex )
            {
                GmeLogger.log( LogService.LEVEL_ERROR, "GME Decryption Error: "
                                  + new String( getSource() )
                                  + " "
                                  + sex.getMessage() );

                // Send a decryption failure back to the sender.
                TransactionFailureMessage failureMessage = buildFailureMessage();
                dispatcher.processOutgoing( failureMessage );

                // Throwing after the failure has been dispatched keeps parse from returning this
                // message, so execute never runs for it.
                throw new MessageDataException( className, methodName, SharedLogger.getResource( "DATA_MSG_CANNOTDECRYPT" )
                                                                       + " "
                                                                       + new String( getSource() ), getSource(), getDestination(),
                                                isDeliveryRequested(), getTransactionId(), getContentId() );

            }
        }
        else
        {
            // Reached when no cipher was found and the pass-through flag is clear.
            if( !failedLegacyEncrypted )
            {
                // No cipher could be resolved for the payload, so it cannot be
                // passed along.
                TransactionFailureMessage failureMessage = buildFailureMessage();
                dispatcher.processOutgoing( failureMessage );

                payload = null;
                throw new MessageDataException( className, methodName, SharedLogger.getResource( "DATA_MSG_CANNOTDECRYPT" )
                                                                       + " "
                                                                       + new String( getSource() ), getSource(), getDestination(),
                                                isDeliveryRequested(), getTransactionId(), getContentId() );
            }
        }

        if( payload == null )
        {
            throw new MessageDataException( className, methodName, SharedLogger.getResource( "DATA_MSG_SHORT" )
                                                                   + " "
                                                                   + payloadLength, getSource(), getDestination(),
                                            isDeliveryRequested(), getTransactionId(), getContentId() );
        }

    }

    /**
     * The reply goes back to the sender with source and destination swapped. The transaction id
     * fills both id fields, and delivery, ack and push back are all off. The dispatcher must be
     * non-null because the caller dispatches the reply through it.
     */
    public TransactionFailureMessage buildFailureMessage()
    {
        TransactionFailureMessage failureMessage = new TransactionFailureMessage();
        failureMessage.setDispatcher( dispatcher );
        failureMessage.setDestination( getSource() );
        failureMessage.setSource( getDestination() );
        failureMessage.setDeliveryRequested( false );
        failureMessage.setAckRequired( false );
        failureMessage.setContentId( getContentId() );
        failureMessage.setUsePushBack( false );
        failureMessage.setTransactionId( getTransactionId() );
        failureMessage.setTransactionId2( getTransactionId() );
        failureMessage.setLowerLayerId( getLowerLayerId() );
        // Error code for a payload that cannot be decrypted.
        failureMessage.setErrorCode( 112 );
        return failureMessage;
    }

    /**
     * Forwards the message to the higher layer keyed by the packet's extension. Confirmed
     * destinations become routing tags, and their presence becomes the ack-required flag. A
     * confirmation goes back to the source only when delivery was requested, no confirmed
     * destinations were parsed, and the content id is not PROTOCOL_SIGNATURE. Any Throwable,
     * including one that stops the confirmation, is only logged.
     */
    @Override
    public void execute()
    {
        try
        {
            HigherLayerPacket higherLayerPacket = new HigherLayerPacket( getVersion(),
                                                                         getSource(),
                                                                         getDestination(),
                                                                         getRelayId(),
                                                                         isDeliveryRequested(),
                                                                         getTransactionId(),
                                                                         getContentId(),
                                                                         getPayload(),
                                                                         decrypted );

            higherLayerPacket.setRoutingTags( getConfirmedDestinations() );
            higherLayerPacket.setAckRequired( hasConfirmedDestinationsSet() );
            higherLayerPacket.setStatus( getSequence() );

            higherLayerPacket.setLowerLayerId( getLowerLayerId() );

            dispatcher.sendToHigherLayer( higherLayerPacket.getExtension(), higherLayerPacket );

            if( isDeliveryRequested() && !hasConfirmedDestinationsSet() )
            {
                if( !Arrays.equals( getContentId(), PROTOCOL_SIGNATURE ) )
                {

                    DeliveryMessage confirmedMessage = new DeliveryMessage();
                    confirmedMessage.setDispatcher( getDispatcher() );
                    confirmedMessage.setVersion( getVersion() );
                    confirmedMessage.setDestination( getSource() );
                    confirmedMessage.setContentId( getContentId() );
                    confirmedMessage.setTransactionId( getTransactionId() );
                    // The confirmation echoes the received transaction id in both id fields and
                    // carries this message's destination as its confirmed data.
                    confirmedMessage.setConfirmedTransactionId( getTransactionId() );
                    confirmedMessage.setConfirmedData( getDestination() );
                    dispatcher.processOutgoing( confirmedMessage );
                }
            }
        }
        catch( Throwable t )
        {
            GmeLogger.logException( "GmeDataMessage", "execute", t );
        }
    }

    public byte[] getPayload()
    {
        return payload;
    }

    public void setPayload( byte[] payload )
    {
        this.payload = payload;
    }

    @Override
    public String toString()
    {
        return "Data Message"; //$NON-NLS-1$
    }

    /**
     * After the common header come the command byte 0x03, the 0x40 marker that parseBody skips,
     * the more-encoded payload length and the payload bytes.
     */
    @Override
    public void writeTo( OutputStream out ) throws IOException
    {
        super.writeTo( out );

        out.write( DATA_COMMAND );
        out.write( (byte)0x40 );

        MoreEncoding.writeMoreEncodedNumber( out, payload.length );
        writeValue( out, payload );

    }

    /**
     * This message is the expected side and the argument is the actual. The argument must be a
     * DataMessage. Payloads are compared byte for byte and printed in the platform default
     * charset.
     */
    @Override
    public String describeDifferences( GmeMessage message )
    {
        String difference = super.describeDifferences( message );

        DataMessage dataMessage = (DataMessage)message;
        if( !Arrays.equals( dataMessage.getPayload(), payload ) )
        {
            difference += ( "Expected data is " //$NON-NLS-1$
                            + new String( payload ) + ", actual is " //$NON-NLS-1$
                            + new String( dataMessage.getPayload() ) + ". " ); //$NON-NLS-1$
        }

        return difference;
    }
}
