package net.rim.protocol.im.service.spaces;

/**
 * Type of an uploaded image.
 */
public enum ImageType  //NOPMD
{
    /**
     * IMAGE carries code 8, which getCode returns. fromName throws for any name other than IMAGE.
     */
    IMAGE(8),

    ;


    /** The numeric code of the type. */
    private final int code;

    public static ImageType fromName( final String name )
    {
        return Enum.valueOf(ImageType.class, name);
    }

    ImageType(final int value)
    {
        this.code = value;
    }

    public int getCode()
    {
        return code;
    }
};
