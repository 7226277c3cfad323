/*
 * Exception that carries the addressing details of a message alongside the class, method and text
 * inherited from GmeException. Every field is set by the constructor and can be replaced through
 * its setter, and the byte arrays are stored and returned by reference, not copied.
 */
package net.rim.protocol.gme.implementation.parsing;

/**
 *Exception carrying the addressing details of the message it concerns.
 *
 */

public class GmeAddressedException extends GmeException
{
    /**
     * Package-private fields, so code in this package can read and change them without the
     * accessors.
     */
    int transactionIdentifier;
    byte[] contentIdentifier;
    boolean confirm;
    byte[] destination;
    byte[] source;

    /**
     * It has the same fields as GmeMessageException, but neither extends the other, so catching
     * one does not catch the other.
     */
    public GmeAddressedException
        (String className, String methodName, String message, byte[] source, byte[] destination,
         boolean confirm, int transactionIdentifier, byte[] contentIdentifier)
    {
        super(className, methodName, message);
        this.source= source;
        this.destination = destination;
        this.confirm = confirm;
        this.transactionIdentifier = transactionIdentifier;
        this.contentIdentifier = contentIdentifier;
    }

    public byte[] getContentIdentifier()
    {
        return contentIdentifier;
    }

    public byte[] getDestination()
    {
        return destination;
    }

    public byte[] getSource()
    {
        return source;
    }

    public int getTransactionIdentifier()
    {
        return transactionIdentifier;
    }

    public boolean isConfirm()
    {
        return confirm;
    }

    public void setConfirm(boolean confirm)
    {
        this.confirm = confirm;
    }

    public void setContentIdentifier(byte[] contentIdentifier)
    {
        this.contentIdentifier = contentIdentifier;
    }

    public void setDestination(byte[] destination)
    {
        this.destination = destination;
    }

    public void setSource(byte[] source)
    {
        this.source = source;
    }

    public void setTransactionIdentifier(int transactionIdentifier)
    {
        this.transactionIdentifier = transactionIdentifier;
    }
}
