/*
 * A parse-failure exception that adds the failing message's header details to GmeException:
 * source, destination, delivery flag, an error code and content id. DeliveryMessage fills these
 * from the message being parsed and puts the transaction id into errorCode. Every field can also
 * be replaced afterwards through its setter.
 */
package net.rim.protocol.gme.implementation.message;

public class MessageDataException extends GmeException
{
    /**
     * These fields are package-private, so code in this package can read and change them directly,
     * bypassing the getters.
     */
    int errorCode;
    byte[] contentId;
    boolean deliveryRequested;
    byte[] destination;
    byte[] source;

    public MessageDataException(
                                 String className,
                                 String methodName,
                                 String errorMessage,
                                 byte[] source,
                                 byte[] destination,
                                 boolean deliveryRequested,
                                 int errorCode,
                                 byte[] contentId )
    {
        super( className, methodName, errorMessage );

        // The arrays are stored as given, not copied, so later changes by the caller show through
        // the getters.
        this.source = source;
        this.destination = destination;
        this.deliveryRequested = deliveryRequested;
        this.errorCode = errorCode;
        this.contentId = contentId;
    }

    public byte[] getContentId()
    {
        return contentId;
    }

    public byte[] getDestination()
    {
        return destination;
    }

    public byte[] getSource()
    {
        return source;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public boolean isDeliveryRequested()
    {
        return deliveryRequested;
    }

    public void setDeliveryRequested( boolean deliveryRequested )
    {
        this.deliveryRequested = deliveryRequested;
    }

    public void setContentId( byte[] contentId )
    {
        this.contentId = contentId;
    }

    public void setDestination( byte[] destination )
    {
        this.destination = destination;
    }

    public void setSource( byte[] source )
    {
        this.source = source;
    }

    public void setErrorCode( int errorCode )
    {
        this.errorCode = errorCode;
    }
}
