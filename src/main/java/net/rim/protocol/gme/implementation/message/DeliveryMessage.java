/*
 * A delivery confirmation message that names an earlier transaction and may carry extra data.
 * parseBody reads a required attribute tagged 48 holding the confirmed transaction id, then an
 * optional attribute tagged 64 holding data. writeTo emits the inherited header, the command byte,
 * the 48 attribute as a length of 4 plus a four-byte int, and then 64 attributes. When
 * confirmedDestinations is set it gives one 64 attribute per entry; otherwise confirmedData gives
 * a single one. execute reports status 0 to the dispatcher, and describeDifferences lists field
 * mismatches against another instance.
 */
package net.rim.protocol.gme.implementation.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import net.rim.protocol.gme.implementation.logging.GmeLogger;
import net.rim.shared.SharedLogger;
import net.rim.utility.formatting.MoreEncoding;

public class DeliveryMessage extends GmeMessage
{
    private int confirmedTransactionId;
    private byte[] confirmedData;

    public DeliveryMessage()
    {
        super();
        command = DELIVERY_COMMAND;
    }

    @Override
    protected void parseBody(
                              DataInputStream in )
                                                  throws IOException,
                                                             MessageDataException
    {
        final String className = "GmeDeliveryMessage";
        final String methodName = "parseMessageDependantData";

        // Transaction identifier attribute.
        if( in.read() != 48 )
        {
            // The exception carries the message's header fields, with the transaction id in the
            // error-code slot, so a failed parse can still be traced to its message.
            throw new MessageDataException( className,
                                            methodName,
                                            SharedLogger.getResource( "MISSING_TRANSACTION_IDENTIFIER" ),
                                            getSource(),
                                            getDestination(),
                                            isDeliveryRequested(),
                                            getTransactionId(),
                                            getContentId() );
        }

        confirmedTransactionId = readBigEndianValue( in );

        // The data attribute is read only when bytes remain; with none left, confirmedData keeps
        // its current value, which is null on a new instance. Only one 64 attribute is read here,
        // although writeTo may write several.
        if( in.available() > 0 )
        {
            // The message contains additional data.
            if( in.read() != 64 )
            {
                throw new MessageDataException( className,
                                                methodName,
                                                SharedLogger.getResource( "INVALID_CONFIRMED_DESTINATIONS" ),
                                                getSource(),
                                                getDestination(),
                                                isDeliveryRequested(),
                                                getTransactionId(),
                                                getContentId() );
            }

            confirmedData = readGmeData( in );
        }
    }

    @Override
    public void execute()
    {
        try
        {
            // This passes the message's own transactionId, not confirmedTransactionId. Any
            // Throwable from the dispatcher is logged here and never reaches the caller.
            dispatcher.onDeliveryStatus( (byte) 0, transactionId );
        }
        catch( Throwable t )
        {
            GmeLogger.logException( "GmeDeliveryMessage", "execute", t );
        }
    }

    @Override
    public String toString()
    {
        return "Delivery Message";
    }

    @Override
    public void writeTo( OutputStream out )
                                           throws IOException
    {
        // The wrapper shares the raw stream and is used only for writeInt. DataOutputStream writes
        // straight through, so interleaving it with direct writes to out keeps the bytes in order.
        DataOutputStream _out = new DataOutputStream( out );

        super.writeTo( out );

        out.write( DELIVERY_COMMAND );
        // Transaction identifier attribute.
        out.write( 48 );

        // The length is always 4 because writeInt writes exactly four bytes.
        MoreEncoding.writeMoreEncodedNumber( out, 4 );
        _out.writeInt( confirmedTransactionId );
        // A non-null confirmedDestinations wins over confirmedData, so both are never written.
        // Each entry is encoded with the platform default charset.
        if( confirmedDestinations != null )
        {
            for( int i = 0; i < confirmedDestinations.length; i++ )
            {
                out.write( 64 );
                byte[] data = confirmedDestinations[ i ].getBytes();
                MoreEncoding.writeMoreEncodedNumber( out, data.length );
                writeValue( out, data );
            }
        }
        else if( confirmedData != null )
        {
            // The confirmation message contains additional data.
            out.write( 64 );
            MoreEncoding.writeMoreEncodedNumber( out, confirmedData.length );
            writeValue( out, confirmedData );
        }
    }

    @Override
    public String describeDifferences( GmeMessage message )
    {
        String difference = super.describeDifferences( message );

        // This throws ClassCastException when message is not a DeliveryMessage.
        DeliveryMessage deliveryMessage = (DeliveryMessage)message;
        if( deliveryMessage.getConfirmedTransactionId() != confirmedTransactionId )
        {
            difference += ( "Expected confirmation transaction identifier is " //$NON-NLS-1$
                            + confirmedTransactionId + ", actual is " //$NON-NLS-1$
                            + deliveryMessage.getConfirmedTransactionId() + ". " ); //$NON-NLS-1$

        }

        // Arrays.equals treats two null arrays as equal, so no difference is reported when both
        // sides lack data.
        if( !Arrays.equals( deliveryMessage.getConfirmedData(), confirmedData ) )
        {
            difference += ( "Expected data is " //$NON-NLS-1$
                            + ( confirmedData == null ? "null" : new String( confirmedData ) ) //$NON-NLS-1$
                            + ", actual is " //$NON-NLS-1$
                            + ( deliveryMessage.getConfirmedData() == null ? "null" //$NON-NLS-1$
                                    : new String( deliveryMessage.getConfirmedData() ) ) + ". " ); //$NON-NLS-1$
        }

        return difference;
    }

    public int getConfirmedTransactionId()
    {
        return confirmedTransactionId;
    }

    public byte[] getConfirmedData()
    {
        return confirmedData;
    }

    public void setConfirmedData( byte[] _confirmedData )
    {
        this.confirmedData = _confirmedData;
    }

    public void setConfirmedTransactionId( int _confirmedTransactionId )
    {
        confirmedTransactionId = _confirmedTransactionId;
    }
}
