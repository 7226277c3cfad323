/*
 * Holds the fields of one packet (version, source, destination, an optional guid, a confirm flag,
 * a transaction identifier, a content identifier and data) as plain mutable state. A packet is
 * built empty, or through the seven-argument constructor, which passes a null guid to the
 * eight-argument one; the setters and reset change it afterwards. isValid reads data, destination,
 * source and content identifier through the getters and accepts the packet only when none is null.
 * Byte arrays are stored by reference, not copied, so a caller who changes an array after handing
 * it over changes the packet as well.
 */
package net.rim.protocol.gme;

/**
 * This class corresponds to a higher layer GME packet.
 */
public class GmeHigherLayerPacket
{
    /** Unique identifier. */
    protected byte[] contentIdentifier;

    /** Delivery confirmation. */
    protected boolean confirm;

    /** Data associated with the transaction. */
    protected byte[] data;

    /** Destination of packet. */
    protected byte[] destination;

    /** Source of packet. */
    protected byte[] source;

    /** Guid of packet. */
    protected byte[] guid;

    /** Identifier of transaction to be grouped. */
    protected int transactionIdentifier;

    /** Version number of packet. */
    protected int versionNumber;

    /** Construct an empty GmeHigherLayerPacket. */
    public GmeHigherLayerPacket()
    {
        // Sets the same values that reset sets, so a new empty packet and a reset packet look the
        // same to every getter and fail isValid in the same way.
        contentIdentifier = null;
        confirm = false;
        data = null;
        destination = null;
        guid = null;
        source = null;
        transactionIdentifier = 0;
        versionNumber = 0;
    }

    /**
     * Constructor for building a full packet.
     * <p>
     * @param versionNumber The version of the packet.
     * @param source Source of packet.
     * @param destination Destination of packet.
     * @param confirm Confirmation request of transaction.
     * @param transactionIdentifier Identifier of transactions to be grouped.
     * @param contentId Identifier of the associated content.
     * @param data Data associated with the transaction.
     */
    public GmeHigherLayerPacket(final int versionNumber, final byte[] source,
            final byte[] destination, final boolean confirm,
            final int transactionIdentifier, final byte[] contentId,
            final byte[] data)
    {
        // The guid is left null here; such a packet can still pass isValid, because the guid is
        // never checked.
        this(versionNumber, source, destination, null, confirm,
                transactionIdentifier, contentId, data);
    }

    /**
     * Constructor for building a full packet.
     * <p>
     * @param versionNumber The version of the packet.
     * @param source Source of packet.
     * @param destination Destination of packet.
     * @param guid Guid of packet.
     * @param confirm Confirmation request of transaction.
     * @param transactionIdentifier Identifier of transactions to be grouped.
     * @param contentId Identifier of the associated content.
     * @param data Data associated with the transaction.
     */
    public GmeHigherLayerPacket(final int versionNumber, final byte[] source,
            final byte[] destination, final byte[] guid,
            final boolean confirm, final int transactionIdentifier,
            final byte[] contentId, final byte[] data)
    {
        // Each argument is stored as given, with no null check and no copy; a null array is
        // accepted here and only shows up later as a false from isValid.
        this.versionNumber = versionNumber;
        this.source = source;
        this.destination = destination;
        this.guid = guid;
        this.confirm = confirm;
        this.transactionIdentifier = transactionIdentifier;
        this.contentIdentifier = contentId;
        this.data = data;
    }

    /**
     * Method to return the delivery confirmation of the given packet.
     * <p>
     * @return Boolean value of delivery confirmation.
     */
    public boolean is_confirm()
    {
        try
        {
            return confirm;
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
     * Method to return the content identifier of the packet.
     * <p>
     * @return Byte[] Content identifier.
     */
    public byte[] get_contentIdentifier()
    {
        try
        {
            // Returns the array the packet holds, not a copy, so writing into its bytes changes
            // the packet's content identifier.
            return contentIdentifier;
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
     * Method to return data of the given packet.
     * <p>
     * @return Byte[] Data.
     */
    public byte[] get_data()
    {
        try
        {
            // Returns the held array itself; a null result means data was never set, was set to
            // null, or was cleared by reset.
            return data;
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
     * Method to return destination of the given packet.
     * <p>
     * @return Byte[] Destination.
     */
    public byte[] get_destination()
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
     * Method to return the Guid of the packet.
     * <p>
     * @return Byte[] Guid.
     */
    public byte[] get_guid()
    {
        try
        {
            // Null for packets built with the seven-argument or empty constructor unless set_guid
            // was called afterwards.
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
     * Method to return source of the given packet.
     * <p>
     * @return Byte[] Source.
     */
    public byte[] get_source()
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
     * Method to return identifier of transaction grouping of packet.
     * <p>
     * @return Int Identifier.
     */
    public int get_transactionIdentifier()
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
     * Method to return version number of given packet.
     * <p>
     * @return Int VersionNumber.
     */
    public int get_versionNumber()
    {
        try
        {
            return versionNumber;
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
     * Determine if the packet is valid (i.e., data, destination, source and
     * content identifier all have values).
     * <p>
     * @return boolean True if the packet is valid; otherwise, false.
     */
    public boolean isValid()
    {
        try
        {
            // Evaluation stops at the first null found, in the order data, destination, source,
            // content identifier. A zero-length array counts as present: data = new byte[0] with
            // the other three non-null gives true. Because the test goes through the getters, a
            // subclass that overrides them changes what counts as valid.
            if (null == get_data() || null == get_destination()
                    || null == get_source() || null == get_contentIdentifier())
            {
                return false;
            }

        }
        catch (final IllegalArgumentException ex)
        {
            throw ex;
        }
        catch (final NullPointerException ex)
        {
            throw ex;
        }
        catch (final IndexOutOfBoundsException ex)
        {
            throw ex;
        }
        // Reached only when all four arrays are non-null; version, guid, confirm and transaction
        // identifier never affect the result.
        return true;
    }

    /**
     * Method to reset all fields in the packet.
     * <p>
     */
    public void reset()
    {
        try
        {
            // Returns every field to the empty constructor's values, guid included;
            // GmePacketHeader.reset keeps its guid instead, so the two resets are not
            // interchangeable.
            versionNumber = 0;
            source = null;
            destination = null;
            guid = null;
            confirm = false;
            transactionIdentifier = 0;
            contentIdentifier = null;
            data = null;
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
     * Method to set delivery confirmation of the given packet.
     * <p>
     * @param value Boolean value of delivery confirmation.
     */
    public void set_confirm(final boolean value)
    {
        try
        {
            this.confirm = value;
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
     * Method to set the content identifier of the given packet.
     * <p>
     * @param value Content identifier value.
     */
    public void set_contentIdentifier(final byte[] value)
    {
        try
        {
            // Stores the reference; passing null makes isValid return false until a non-null value
            // is set again.
            this.contentIdentifier = value;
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
     * Method to set data of the given packet.
     * <p>
     * @param value Data value.
     */
    public void set_data(final byte[] value)
    {
        try
        {
            // Stores the reference as given; null is allowed and makes isValid false.
            this.data = value;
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
     * Method to set destination of the given packet.
     * <p>
     * @param value Destination of packet.
     */
    public void set_destination(final byte[] value)
    {
        try
        {
            // Stores the reference as given; null is allowed and makes isValid false.
            this.destination = value;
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
     * Method to set guid of the given packet.
     * <p>
     * @param value guid of packet.
     */
    public void set_guid(final byte[] value)
    {
        try
        {
            // Null is allowed here and does not affect isValid.
            this.guid = value;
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
     * Method to set source of the given packet.
     * <p>
     * @param value Source of packet.
     */
    public void set_source(final byte[] value)
    {
        try
        {
            // Stores the reference as given; null is allowed and makes isValid false.
            this.source = value;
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
     * @param value Identifier.
     */
    public void set_transactionIdentifier(final int value)
    {
        try
        {
            // Any int is accepted, including zero and negative values; zero is also the value that
            // reset and the empty constructor leave.
            this.transactionIdentifier = value;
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
     * Method to set version number of given packet.
     * <p>
     * @param value Number associated with version.
     */
    public void set_versionNumber(final int value)
    {
        try
        {
            // No range check is made; any int is stored, and zero is what reset leaves.
            this.versionNumber = value;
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
