/*
 * Defines the header shared by every GME message and the wire format around it. parse reads a
 * version byte, a run of tagged attributes ended by a zero byte, a four-byte transaction id, the
 * content id attribute and a command byte. It then uses COMMAND_CLASSES to create the matching
 * subclass, copies the header into it and lets parseBody read the rest. writeTo writes the same
 * header in the same order for subclasses, which append their command and body. Subclasses supply
 * execute and parseBody, and equals relies on describeDifferences, which compares the header
 * fields.
 */
package net.rim.protocol.gme.implementation.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import net.rim.protocol.gme.GmePacket;
import net.rim.protocol.gme.GmePacketType;
import net.rim.protocol.gme.implementation.logging.LogKeys;
import net.rim.shared.SharedLogger;
import net.rim.utility.formatting.MoreEncoding;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/** GME message basic class
 * The message body should be implemented in a derived concrete class associated with
 * a specific message (COMMAND) type.
 */
public abstract class GmeMessage implements GmePacket, ProtocolConstants2
{
    /**
     * writeTo writes 32 here, and parse accepts only 32 and copies the byte it read.
     */
    protected int version;
    protected byte[] contentId;
    protected int command;
    protected MessageDispatcher dispatcher;
    protected boolean deliveryRequested;
    protected byte[] destination;
    protected byte[] source;
    /**
     * parse never fills this from the wire, so it stays 0 there. It changes only through
     * setSequence, for example from a HigherLayerPacket status.
     */
    protected int sequence;
    protected byte[] relayId;
    /**
     * On the wire this is the four-byte big-endian value between the attribute terminator and the
     * content id attribute.
     */
    protected int transactionId;
    protected boolean ackRequired;
    protected int attempts;
    protected boolean usePushBack;
    protected String lowerLayerId;
    /**
     * parse fills these with lowercased hexadecimal relay ids. The flag is true only when at least
     * one id was collected, and DataMessage uses it to choose its decryption path.
     */
    protected String[] confirmedDestinations;
    protected boolean hasConfirmedDestinations;

    /**
     * Timestamp of the message.
     */
    protected long timestamp = -1;

    protected boolean replied = false;

    /**
     * Command type of data message.
     */
    public static final int DATA_COMMAND = 0x03;

    /**
     * Command type of delivery message.
     */
    public static final int DELIVERY_COMMAND = 0xFC;

    /**
     * Command type of system check message.
     */
    public static final int SYSTEM_CHECK_COMMAND = 0x0A;

    /**
     * Command type of system ok message.
     */
    public static final int SYSTEM_OK_COMMAND = 0x0B;

    /**
     * Command type of transaction failure message.
     */
    public static final int TRANSACTION_FAILURE_COMMAND = 0xFD;

    /**
     * Command type limit.
     */
    public static final int COMMAND_LIMIT = 0xFF;

    /**
     * Label of data message.
     */
    public static final String DATA_LABEL = "DATA"; //$NON-NLS-1$

    /**
     * Label of delivery message
     */
    public static final String DELIVERY_LABEL = "DELIVERY"; //$NON-NLS-1$

    /**
     * Label of system check message.
     */
    public static final String SYSTEM_CHECK_LABEL = "SYSTEM CHECK"; //$NON-NLS-1$

    /**
     * Label of system ok message.
     */
    public static final String SYSTEM_OK_LABEL = "SYSTEM OK"; //$NON-NLS-1$

    /**
     * Label of transaction failure message.
     */
    public static final String TRANSACTION_FAILURE_LABEL = "TRANSACTION_FAILURE"; //$NON-NLS-1$

    /**
     * Label of invalid command.
     */
    public static final String INVALID_LABEL = "INVALID"; //$NON-NLS-1$

    /**
     * Message classes indexed by command type.
     */
    protected static Class[] COMMAND_CLASSES = new Class[ COMMAND_LIMIT ];

    /**
     * Each entry is taken from a new instance of its subclass. The array length is COMMAND_LIMIT,
     * which is 255, so indexes 0..254 exist, and every command not listed maps to null.
     */
    static
    {
        COMMAND_CLASSES[ DATA_COMMAND ] = new DataMessage().getClass();
        COMMAND_CLASSES[ DELIVERY_COMMAND ] = new DeliveryMessage().getClass();
        COMMAND_CLASSES[ SYSTEM_CHECK_COMMAND ] = new SystemCheckMessage().getClass();
        COMMAND_CLASSES[ SYSTEM_OK_COMMAND ] = new SystemOkMessage().getClass();
        COMMAND_CLASSES[ TRANSACTION_FAILURE_COMMAND ] = new TransactionFailureMessage().getClass();
    }

    public String getLowerLayerId()
    {
        return lowerLayerId;
    }

    public void setLowerLayerId( String lowerLayerId )
    {
        this.lowerLayerId = lowerLayerId;
    }

    /**
     * Only subclasses construct messages, and each sets command itself. Ids, addresses and the
     * version stay unset until a setter or parse fills them.
     */
    protected GmeMessage()
    {
        sequence = 0;
        ackRequired = false;
        hasConfirmedDestinations = false;
    }

    /**
     * Serializes through writeTo into memory and gives the same bytes as toBytes.
     */
    public byte[] asByteArray() throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo( out );
        out.close();

        return out.toByteArray();
    }

    /**
     * The result has a null dispatcher until setDispatcher is called.
     */
    public static GmeMessage parse(
                                    byte[] byteArray,
                                    byte[] replacementSource )
    {
        return parse( byteArray, replacementSource, null );
    }

    public static GmeMessage parse(
                                    byte[] byteArray,
                                    byte[] replacementSource,
                                    MessageDispatcher _dispatcher )
    {
        return parse( new ByteArrayInputStream( byteArray ),
                      replacementSource,
                      _dispatcher );
    }

    /**
     * Returns a new, unparsed instance for a registered command. It returns null when the command
     * has no class or instantiation fails.
     */
    public static GmeMessage createForCommand( int command )
    {
        Class commandType = COMMAND_CLASSES[ command ];

        GmeMessage gmeMessage = null;
        try
        {
            if( commandType != null )
            {
                gmeMessage = (GmeMessage)commandType.newInstance();
            }
        }
        catch( InstantiationException ie )
        {
        }
        catch( IllegalAccessException iae )
        {
        }

        return gmeMessage;
    }

    /**
     * Returns the parsed subclass. When the command byte has no class, it returns an ErrorMessage
     * with error code 65 and reads no body. If instantiation fails the result is null. Every
     * throwable leaves through sneakyThrow, including checked ones the signature does not declare,
     * and IOExceptions are first wrapped in GmeException.
     */
    public static GmeMessage parse(
                                    InputStream byteStream,
                                    byte[] replacementSource,
                                    MessageDispatcher _dispatcher )
    {
        GmeMessage gmeMessage = null;
        final String className = "GmeMessage";
        final String methodName = "create";

        try
        {
            GmeMessage message = null;
            try
            {
                // DataInputStream does not buffer, so the reads through in and through byteStream
                // take bytes from the same stream in order.
                DataInputStream in = new DataInputStream( byteStream );
                int messageLength = 0;
                byte[] source = null;
                byte[] destination = null;
                byte[] relayId = null;
                boolean deliveryRequested = false;
                int sequence = 0;
                byte[] confirmedData = null;
                int confirmedDestinationIndex = 0;
                ArrayList confirmedDestinations;

                // A stream already at its end yields -1 here, which also fails the version check.
                int version = byteStream.read();

                if( version != 32 )
                {
                    throw new VersionMismatchException( className, methodName, SharedLogger.getResource( "EXPECTED_VERSION" ) //$NON-NLS-1$
                                                                               + " " //$NON-NLS-1$
                                                                               + 32
                                                                               + ", " //$NON-NLS-1$
                                                                               + SharedLogger.getResource( "RECEIVED_VERSION" ) //$NON-NLS-1$
                                                                               + " " //$NON-NLS-1$
                                                                               + version );
                }

                confirmedDestinations = new ArrayList();

                // Read attributes until the body of the message is reached.
                for( int field; ( field = byteStream.read() ) != 0; )
                {
                    // Each attribute is a field byte, a more-encoded length and that many value
                    // bytes. The value is read even for field codes not handled below, so unknown
                    // attributes are skipped. A later attribute with the same code overwrites an
                    // earlier one.
                    int valueLength = MoreEncoding.readMoreEncodedNumber( byteStream );
                    byte[] value = readBytes( byteStream, valueLength );
                    switch( field )
                    {
                        // Source attribute.
                        case 16:
                        {
                            source = value;
                            break;
                        }

                        // Destination attribute.
                        case 32:
                        {
                            // Codes 32 and 33 differ only in the delivery flag. Whichever
                            // destination attribute comes last decides both the destination and
                            // the flag.
                            deliveryRequested = false;
                            destination = value;
                            break;
                        }
                        // Destination attribute with delivery requested.
                        case 33:
                        {
                            deliveryRequested = true;
                            destination = value;
                            break;
                        }

                        // Relay identifier attributes.
                        case 112:
                        case 113:
                        {
                            // relayId keeps only the last value, but every hex-parsing relay id
                            // that follows a destination is collected. Example: a destination
                            // followed by relay "1A2B" adds "1a2b". A relay id before any
                            // destination, or a value such as "xyz", is stored as relayId but not
                            // collected.
                            relayId = value;
                            if( destination != null )
                            {
                                if( relayId != null )
                                {
                                    if( isHexString( relayId ) )
                                    {
                                        confirmedDestinations.add( ( new String( relayId ) ).toLowerCase() );
                                        confirmedDestinationIndex += 1;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }

                // A non-null replacement wins over the parsed source attribute, and it also
                // applies when no source attribute was present.
                if( replacementSource != null )
                {
                    source = replacementSource;
                }

                // This value becomes the message's transaction id below, not its sequence.
                sequence = in.readInt();

                int attribute = byteStream.read();
                if( attribute != 80 )
                {
                    throw new ContentIdentifierException( className, methodName, SharedLogger.getResource( "EXPECTED" ) //$NON-NLS-1$
                                                                                 + " " //$NON-NLS-1$
                                                                                 + 80
                                                                                 + ", " //$NON-NLS-1$
                                                                                 + SharedLogger.getResource( "RECEIVED" ) //$NON-NLS-1$
                                                                                 + " " //$NON-NLS-1$
                                                                                 + attribute );
                }
                byte[] contentId = readBytes( byteStream,
                                              MoreEncoding.readMoreEncodedNumber( byteStream ) );

                int command = byteStream.read();

                Class type = COMMAND_CLASSES[ command ];

                // The ErrorMessage gets no confirmed destinations, and its body is left unread.
                if( type == null )
                {
                    message = new ErrorMessage();
                    message.setDeliveryRequested( deliveryRequested );
                    message.setContentId( contentId );
                    message.setDestination( destination );
                    message.setSource( source );
                    message.setRelayId( relayId );
                    message.setTransactionId( sequence );
                    message.setVersion( version );
                    message.setDispatcher( _dispatcher );
                    ( (ErrorMessage)message ).setErrorCode( 65 );
                    ( (ErrorMessage)message ).setErrorMessage( "" ); //$NON-NLS-1$
                }
                else
                {
                    message = (GmeMessage)type.newInstance();
                    message.setDeliveryRequested( deliveryRequested );
                    message.setContentId( contentId );
                    message.setDestination( destination );
                    message.setSource( source );
                    message.setRelayId( relayId );
                    message.setTransactionId( sequence );
                    message.setVersion( version );
                    message.setDispatcher( _dispatcher );

                    // The list is copied only when it is non-empty. Without collected relay ids
                    // the message keeps null confirmedDestinations and a false flag.
                    if( confirmedDestinationIndex > 0 )
                    {
                        message.confirmedDestinations = new String[ confirmedDestinationIndex ];
                        confirmedDestinations.toArray( message.confirmedDestinations );
                        message.hasConfirmedDestinations = true;
                    }

                    // parseBody runs last because subclasses such as DataMessage read the header
                    // fields and the dispatcher, and may send replies.
                    message.parseBody( in );
                }
            }
            catch( InstantiationException ie )
            {
            }
            catch( IllegalAccessException iae )
            {
            }
            catch( IOException ioe )
            {
                throw new GmeException( className, methodName, ioe.toString() );
            }

            // When instantiation failed, message is still null here, so parse returns null.
            gmeMessage = message;
        }
        catch( Throwable thrown )
        {
            throw sneakyThrow( thrown );
        }

        return gmeMessage;
    }

    /**
     * This message is the expected side and the argument is the actual. The result is an empty
     * string when version, content id, command, destination, source and transaction id all match.
     * Content ids print as array references, while destination and source are decoded in the
     * platform charset.
     */
    public String describeDifferences( GmeMessage message )
    {
        String difference = new String();
        if( message.getVersion() != version )
        {
            difference += ( "Expected version number is " //$NON-NLS-1$
                            + version + ", actual is " //$NON-NLS-1$
                            + message.getVersion() + ". " ); //$NON-NLS-1$
        }
        if( !Arrays.equals( message.getContentId(), contentId ) )
        {
            difference += ( "Expected content identifier is " //$NON-NLS-1$
                            + contentId + ", actual is " //$NON-NLS-1$
                            + message.getContentId() + ". " ); //$NON-NLS-1$
        }
        if( message.getCommand() != command )
        {
            difference += ( "Expected command is " + command + ", actual is " + message.getCommand() + ". " ); //$NON-NLS-1$ //$NON-NLS-2$


        }
        if( !Arrays.equals( message.getDestination(), destination ) )
        {
            difference += ( "Expected destination is " //$NON-NLS-1$
                            + new String( destination ) + ", actual is " //$NON-NLS-1$
                            + new String( message.getDestination() ) + ". " ); //$NON-NLS-1$
        }
        if( !Arrays.equals( message.getSource(), source ) )
        {
            difference += ( "Expected source is " + new String( source ) //$NON-NLS-1$
                            + ", actual is " //$NON-NLS-1$
                            + new String( message.getSource() ) + ". " ); //$NON-NLS-1$
        }

        if( message.getTransactionId() != transactionId )
        {
            difference += ( "Expected transaction identifier is " + transactionId //$NON-NLS-1$
                            + ", actual is " //$NON-NLS-1$
                            + message.getTransactionId() + ". " ); //$NON-NLS-1$

        }
        return difference;
    }

    /**
     * Equality covers only what describeDifferences compares. A subclass that extends that method,
     * as DataMessage does for the payload, makes equality stricter too.
     */
    @Override
    public boolean equals( Object object )
    {
        if( describeDifferences( (GmeMessage)object ).length() == 0 )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Performs the work of the derived message.
     */
    public abstract void execute();

    public MessageDispatcher getDispatcher()
    {
        return dispatcher;
    }

    public int getCommand()
    {
        return command;
    }

    /**
     * Any command other than the five registered constants yields INVALID.
     */
    public String getCommandName()
    {
        switch( command )
        {
            case DATA_COMMAND:
                return DATA_LABEL;
            case DELIVERY_COMMAND:
                return DELIVERY_LABEL;
            case SYSTEM_CHECK_COMMAND:
                return SYSTEM_CHECK_LABEL;
            case SYSTEM_OK_COMMAND:
                return SYSTEM_OK_LABEL;
            case TRANSACTION_FAILURE_COMMAND:
                return TRANSACTION_FAILURE_LABEL;
            default:
                return INVALID_LABEL;
        }
    }

    /**
     * Retrieves the content identifier that the message was tagged with.
     * 
     * @return The content identifier.
     */
    public byte[] getContentId()
    {
        return contentId;
    }

    public byte[] getDestination()
    {
        return destination;
    }

    public String[] getConfirmedDestinations()
    {
        return confirmedDestinations;
    }

    public boolean hasConfirmedDestinationsSet()
    {
        return hasConfirmedDestinations;
    }

    public byte[] getSource()
    {
        return source;
    }

    public int getSequence()
    {
        return sequence;
    }

    public int getTransactionId()
    {
        return transactionId;
    }

    public int getVersion()
    {
        return version;
    }

    /**
     * Gives the same bytes as asByteArray but does not close the stream.
     */
    public byte[] toBytes() throws IOException
    {

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        writeTo( byteStream );

        return byteStream.toByteArray();
    }

    public boolean isDeliveryRequested()
    {
        return deliveryRequested;
    }

    protected abstract void parseBody(
                                       DataInputStream byteStream )
                                                                   throws IOException,
                                                                              MessageDataException;

    /**
     * Reads a more-encoded length and then exactly that many bytes.
     */
    public static byte[] readGmeData( DataInputStream in ) throws IOException
    {
        // Read the value content.
        return readBytes( in, MoreEncoding.readMoreEncodedNumber( in ) );
    }

    /**
     * Adds the bytes most significant first. A length of 2 followed by 0x01 0x02 gives 0x0102,
     * which is 258. With more than four bytes, the earlier ones are shifted out of the int, and a
     * length of 0 yields 0.
     */
    public static int readBigEndianValue( InputStream byteStream )
                                                                  throws IOException
    {
        int bigEndianValue = 0;

        int byteLength = MoreEncoding.readMoreEncodedNumber( byteStream );
        while( byteLength > 0 )
        {
            bigEndianValue = ( bigEndianValue << 8 ) + byteStream.read();
            --byteLength;
        }

        return bigEndianValue;
    }

    /**
     * A length of 0 yields an empty array, and a negative length is rejected.
     */
    protected static byte[] readBytes(
                                       final InputStream in,
                                       int length )
                                                   throws IOException
    {
        if( length < 0 )
        {
            throw new IOException( "Invalid value length " + length );
        }

        // Read the value content as it arrives, so that storage grows with the
        // data actually present in the stream.
        int chunkSize = Math.min( length, 8192 );
        // Example: for a length of 20000 the buffer holds 8192 bytes, and full reads arrive as
        // 8192, 8192 and 3616. A stream that ends after 10000 bytes throws EOFException reporting
        // 10000 received.
        ByteArrayOutputStream value = new ByteArrayOutputStream( chunkSize );
        byte[] buffer = new byte[ chunkSize ];
        int remaining = length;
        while( remaining > 0 )
        {
            int count = in.read( buffer, 0, Math.min( remaining, buffer.length ) );
            if( count < 0 )
            {
                throw new EOFException( "Expected " + length + " bytes, received " + ( length - remaining ) );
            }
            value.write( buffer, 0, count );
            remaining -= count;
        }

        return value.toByteArray();
    }

    public void setDispatcher( MessageDispatcher _dispatcher )
    {
        dispatcher = _dispatcher;
    }

    public void setDeliveryRequested( boolean isRequested )
    {
        deliveryRequested = isRequested;
    }

    /**
     * Set the content identifier for message
     * 
     * @param _contentId the content identifier
     */
    public void setContentId( byte[] _contentId )
    {
        contentId = _contentId;
    }

    public void setDestination( byte[] _destination )
    {
        destination = _destination;
    }

    public void setConfirmedDestinations( String[] _confirmedDestinations )
    {
        confirmedDestinations = _confirmedDestinations;
    }

    public void setHasConfirmedDestinations( boolean has_confirmedDestinations )
    {
        hasConfirmedDestinations = has_confirmedDestinations;
    }

    public void setSource( byte[] _source )
    {
        source = _source;
    }

    public void setSequence( int _sequence )
    {
        sequence = _sequence;
    }

    public void setTransactionId( int _transactionID )
    {
        transactionId = _transactionID;
    }

    public void setVersion( int _version )
    {
        version = _version;
    }

    /**
     * The header is written in this order: version 32, source attribute 16, destination attribute
     * 33 or 32, terminator 0, four-byte transaction id, content id attribute 80. Source,
     * destination and content id must be non-null. Subclasses call this first and then append
     * their command and body.
     */
    protected void writeTo( OutputStream out )
                                               throws IOException
    {

        // DataOutputStream writes straight through to out, so the four bytes of writeInt land
        // exactly between the direct writes.
        DataOutputStream _out = new DataOutputStream( out );
        // Version.
        out.write( 32 );

        // Source attribute.
        out.write( 16 );

        // With a relay id, the relay id fills the value of attribute 16 and the real source
        // follows under attribute 96.
        if( relayId != null )
        {

            MoreEncoding.writeMoreEncodedNumber( out, relayId.length );
            writeValue( out, relayId );

            // Internet source attribute.
            out.write( 96 );
            MoreEncoding.writeMoreEncodedNumber( out, source.length );
            writeValue( out, source );
        }
        else
        {
            MoreEncoding.writeMoreEncodedNumber( out, source.length );
            writeValue( out, source );

        }

        // Destination attribute, with or without delivery requested.
        if( deliveryRequested )
        {
            out.write( 33 );
        }
        else
        {
            out.write( 32 );
        }

        MoreEncoding.writeMoreEncodedNumber( out, destination.length );
        writeValue( out, destination );

        // End of the attributes.
        out.write( 0 );

        // Write the transaction identifier.
        _out.writeInt( transactionId );

        // Write the content identifier attribute.
        out.write( 80 );

        MoreEncoding.writeMoreEncodedNumber( out, contentId.length );
        writeValue( out, contentId );
    }

    /**
     * Writes the raw value to the stream.
     * @param out the stream
     * @param value the value
     * @throws IOException if writing fails
     */
    protected void writeValue( OutputStream out, byte[] value ) throws IOException
    {
        out.write( value );
    }

    public void setRelayId( byte[] relayId )
    {
        this.relayId = relayId;
    }

    public byte[] getRelayId()
    {
        return relayId;
    }

    /**
     * Content id, source and destination are decoded in the platform charset and must be non-null.
     */
    public void appendLogAttributes( PaneLogAttribute attributes )
    {
        attributes.appendInt( LogKeys.gmeTagKey, getTransactionId() );

        attributes.appendPair( LogKeys.gmeIdKey, new String( getContentId() ) );
        attributes.appendPair( LogKeys.SOURCE_KEY, new String( getSource() ) );
        attributes.appendPair( LogKeys.DESTINATION_KEY, new String( getDestination() ) );
        attributes.appendPair( LogKeys.classKey, getCommandName() );
    }

    /**
     * Set when an ack is requested.
     * @param ackRequired whether an ack is requested
     */
    public void setAckRequired( boolean ackRequired )
    {
        this.ackRequired = ackRequired;
    }

    public boolean isAckRequired()
    {
        return ackRequired;
    }

    /**
     * Flag to tell the upper level when to push back.
     * @param pushBack whether to push back
     */
    public void setUsePushBack( boolean pushBack )
    {
        usePushBack = pushBack;
    }

    /**
     * Returns the push back flag, see #setUsePushBack
     * @return the push back flag
     */
    public boolean getUsePushBack()
    {
        return usePushBack;
    }

    /**
     * Returns the number of attempts.
     * @return the number of attempts
     */
    public int getAttempts()
    {
        return attempts;
    }

    /**
     * @param attempts the number of attempts
     */
    public void setAttempts( int attempts )
    {
        this.attempts = attempts;
    }

    /**
     * Determines whether the bytes parse as a hexadecimal number.
     * @param in the bytes to check
     * @return true if they parse as hexadecimal
     */
    private static boolean isHexString( byte[] in )
    {
        // Long.parseLong with radix 16 accepts a leading sign and rejects values beyond the long
        // range. So "-1f" counts as hex, sixteen f digits do not, and an empty value does not.
        boolean isHex = false;
        try
        {
            // parse it as hex
            Long.parseLong( new String( in ), 16 );
            isHex = true;
        }
        catch( Exception e )
        {}

        return isHex;
    }

    /**
     * Returns the timestamp of the message.
     * @return the timestamp
     */
    public long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Set timestamp for the message.
     * @param timestamp the timestamp
     */
    public void setTimestamp( long timestamp )
    {
        this.timestamp = timestamp;
    }

    @Override
    public GmePacketType getPacketType()
    {
        return GmePacketType.GME_MESSAGE;
    }

    public boolean isReplied()
    {
        return replied;
    }

    public void setReplied( boolean replied )
    {
        this.replied = replied;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        // Type erasure makes the cast unchecked, so the original throwable is rethrown as it is.
        // The RuntimeException return type only lets callers write throw sneakyThrow(...) so the
        // compiler sees the method end there.
        throw (T)thrown;
    }
}
