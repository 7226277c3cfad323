package net.rim.ippp.inline.html;

import net.rim.device.api.util.server.DataBuffer;

/**
 * The codes 1 to 4 are written as field tags in the embedded data, so changing one changes the
 * output format.
 */
public enum EmbedField
{
    /** The field containing the URI string. */
    URI(1),

    /** The field containing the HMAC signature. */
    HMAC(2),

    /** Field indicating the reason for missing content. */
    MISSING(3),

    /** Field containing the content length (an int). */
    LENGTH(4);

    /** Convert a name to an EmbedField. */
    public static EmbedField parseField(String name)
    {
        return Enum.valueOf(EmbedField.class, name);
    }

    /**
     * The code written ahead of the field.
     */
    private int code;

    /**
     * @param code the code for this field
     */
    private EmbedField(int code)
    {
        this.code = code;
    }

    /**
     * Appends this field to a DataBuffer: the code for the field, then the
     * bytes, or a zero length if there are none.
     *
     * @param db the DataBuffer to append this field to
     * @param bytes the bytes to embed
     */
    public void writeBytes(DataBuffer db, byte[] bytes)
    {
        // Every field starts with its code as a compressed int, followed by a length and the data.
        db.writeCompressedInt(code);

        if (bytes != null)
        {
            db.writeByteArray(bytes);
        }

        else
        {
            // A null array is written as a zero length, giving an empty field rather than leaving
            // it out.
            db.writeCompressedInt(0);
        }
    }

    /**
     * Appends this field to a DataBuffer: the code for the field, the
     * length 4 ({@code 1 << 2}), then the value.
     *
     * @param db the DataBuffer to append this field to
     * @param value the 32-bit value to embed
     */
    public void writeInt(DataBuffer db, int value)
    {
        db.writeCompressedInt(code);
        // The length of the 4-byte int that follows.
        db.writeCompressedInt(1 << 2);
        db.writeInt(value);
    }
}
