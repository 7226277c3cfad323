package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.html;

import net.rim.device.api.util.server.DataBuffer;

/**
 * Enumeration of field types used in the BBConnect HTML markup representation
 */
enum FieldType {

    /** URL for a given resource */
    URI(1),
    
    /** HMAC code for the resource source */
    HMAC(2),
    
    /** Notification that the resource is not currently available */
    MISSING(3),
    
    /** Byte length for the content. */
    LENGTH(4);

    /**
     * _id is the value written ahead of each field, so changing a constant's id changes the
     * encoded output.
     */
    private int _id;

    /**
     * Get FieldType for the given name. Equivalent to the synthetic valueOf
     * method.
     * 
     * @param name
     *            to find
     * @return the FieldType with the given name
     * @throws IllegalArgumentException
     *             if the name does not match an existing enum constant
     */
    public static FieldType fromName(String name) {
        return Enum.valueOf(FieldType.class, name);
    }

    /**
     * Constructs the field type with the given identifier
     * 
     * @param id
     *            the identifier
     */
    FieldType(int id) {
        this._id = id;
    }

    /**
     * Writes the field's value, prefixed with its identifier, to the given
     * {@link DataBuffer}.
     * 
     * @param dbuf
     *            the buffer to write to
     * @param value
     *            the byte value to write, may be <code>null</code>
     */
    void writeValue(DataBuffer dbuf, byte[] value) {
        dbuf.writeCompressedInt(_id);
        if (value != null) {
            dbuf.writeByteArray(value);
        } else {
            // A null value still emits the field id, followed by a compressed 0 where the bytes
            // would go.
            dbuf.writeCompressedInt(0);
        }
    }

    /**
     * Writes the field's value, prefixed with its identifier, to the given
     * {@link DataBuffer}.
     * 
     * @param dbuf
     *            the buffer to write to
     * @param value
     *            the integer value to write
     */
    void writeIntValue(DataBuffer dbuf, int value) {
        dbuf.writeCompressedInt(_id);
        // The length is fixed at 4 because writeInt always writes four bytes. For example, LENGTH
        // with 1000 writes compressed 4, compressed 4, then the int.
        dbuf.writeCompressedInt(4);
        dbuf.writeInt(value);
    }
}
