/*
 * Exception raised while handling one message, holding that message's source, destination, confirm
 * flag, transaction identifier and content identifier beside the inherited class, method and text.
 * GmeTransactionFailureMessage builds it from its own header getters when a parameter is missing
 * or malformed.
 */
package net.rim.protocol.gme.implementation.parsing;

/**
 *The exception is thrown when a GME encountered problems while processing a particular message.
 *
 */

public class GmeMessageException extends GmeException
{
    /**
     * Package-private fields, open to direct access from anywhere in this package.
     */
    int transactionIdentifier;
    byte[] contentIdentifier;
    boolean confirm;
    byte[] destination;
    byte[] source;

    /**
     * Arrays are stored as given, not copied; a later change to the caller's array shows through
     * getSource, getDestination and getContentIdentifier.
     */
    public GmeMessageException(String className, String methodName, String message, byte[] source, byte[] destination,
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

    /**
     * Setters let a handler change the addressing after construction.
     */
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
