/*
 * Holds the header fields of a packet (destination, source, an optional guid and a transaction
 * identifier), each with a getter and a setter. The empty constructor leaves every array null and
 * the identifier at zero. The other constructor sets destination, source and identifier but never
 * the guid, which can only come from setGuid. reset clears destination, source and identifier but
 * keeps the guid, so a header can be refilled for another transaction while keeping the same guid.
 * Arrays are held by reference, not copied.
 */
package net.rim.protocol.gme;

/**
 * This class holds the header fields of a GME packet.
 */
public class GmePacketHeader
{
    /** Destination of packet. */
    protected byte[] destination;

    /** Source of packet. */
    protected byte[] source;

    /** Guid of packet. */
    protected byte[] guid;

    /** Identifier of transaction to be grouped. */
    protected int transactionIdentifier;

    /** Construct an empty GmePacketHeader. */
    public GmePacketHeader()
    {
        // transactionIdentifier is not assigned here and keeps the int default of zero, the same
        // value reset gives it.
        this.destination = null;
        this.source = null;
        this.guid = null;
    }

    /**
     * Constructor for building a header without a guid.
     * <p>
     * @param destination Destination of packet.
     * @param source Source of packet.
     * @param transactionIdentifier Identifier of transactions to be grouped.
     */
    public GmePacketHeader(final byte[] destination, final byte[] source,
            final int transactionIdentifier)
    {
        // The guid stays null until setGuid is called.
        this.source = source;
        this.destination = destination;
        this.transactionIdentifier = transactionIdentifier;
    }

    /**
     * Method to return destination of the given packet.
     * <p>
     * @return Byte[] Destination.
     */
    public byte[] getDestination()
    {
        try
        {
            return destination;
        }
        catch (final IllegalArgumentException ex)
        {
            throw ex;
        }
        catch (final NullPointerException ex)
        {
            throw ex;
        }
    }

    /**
     * Method to return source of the given packet.
     * <p>
     * @return Byte[] Source.
     */
    public byte[] getSource()
    {
        try
        {
            return source;
        }
        catch (final IllegalArgumentException ex)
        {
            throw ex;
        }
        catch (final NullPointerException ex)
        {
            throw ex;
        }
    }

    /**
     * Method to return guid of the given packet.
     * <p>
     * @return Byte[] guid.
     */
    public byte[] getGuid()
    {
        try
        {
            // Returns the held array itself; it is null unless setGuid was called, since neither
            // constructor sets it and reset leaves it as it was.
            return guid;
        }
        catch (final IllegalArgumentException ex)
        {
            throw ex;
        }
        catch (final NullPointerException ex)
        {
            throw ex;
        }
    }

    /**
     * Method to return identifier of transaction grouping of packet.
     * <p>
     * @return Int Identifier.
     */
    public int getTransactionIdentifier()
    {
        try
        {
            return transactionIdentifier;
        }
        catch (final IllegalArgumentException ex)
        {
            throw ex;
        }
        catch (final NullPointerException ex)
        {
            throw ex;
        }
    }

    /**
     * Method to reset the destination, source and transaction identifier of
     * the packet; the guid is left unchanged.
     * <p>
     */
    public void reset()
    {
        try
        {
            // The guid is not touched, so it survives reset; clearing it needs setGuid(null).
            this.destination = null;
            this.source = null;
            this.transactionIdentifier = 0;
        }
        catch (final IndexOutOfBoundsException ex)
        {
            throw ex;
        }
        catch (final NullPointerException ex)
        {
            throw ex;
        }
    }

    /**
     * Method to set the destination of the given packet.
     * <p>
     * @param destination Destination of packet.
     */
    public void setDestination(final byte[] destination)
    {
        try
        {
            // Stores the reference as given, with no null check and no copy.
            this.destination = destination;
        }
        catch (final IndexOutOfBoundsException ex)
        {
            throw ex;
        }
        catch (final NullPointerException ex)
        {
            throw ex;
        }
    }

    /**
     * Method to set the source of the given packet.
     * <p>
     * @param source Source of packet.
     */
    public void setSource(final byte[] source)
    {
        try
        {
            this.source = source;
        }
        catch (final IndexOutOfBoundsException ex)
        {
            throw ex;
        }
        catch (final NullPointerException ex)
        {
            throw ex;
        }
    }

    /**
     * Method to set the guid of the given packet.
     * <p>
     * @param guid Guid of packet.
     */
    public void setGuid(final byte[] guid)
    {
        try
        {
            // The only way to give a header a guid; null is accepted and clears it.
            this.guid = guid;
        }
        catch (final IndexOutOfBoundsException ex)
        {
            throw ex;
        }
        catch (final NullPointerException ex)
        {
            throw ex;
        }
    }

    /**
     * Method to set identifier of transaction grouping of packet.
     * <p>
     * @param transactionIdentifier Identifier.
     */
    public void setTransactionIdentifier(final int transactionIdentifier)
    {
        try
        {
            // Any int is accepted, with no range check.
            this.transactionIdentifier = transactionIdentifier;
        }
        catch (final IndexOutOfBoundsException ex)
        {
            throw ex;
        }
        catch (final NullPointerException ex)
        {
            throw ex;
        }
    }
}
