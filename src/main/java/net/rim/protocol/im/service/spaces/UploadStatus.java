package net.rim.protocol.im.service.spaces;

import java.util.EnumSet;

/**
 * Response status
 */
public enum UploadStatus //NOPMD
{
    /**
     * The upload succeeded.
     */
    SUCCESS("success"),

    /**
     * The upload failed.
     */
    FAIL("failure");

    /**
     * The status used when no code matches.
     */
    private static UploadStatus DEFAULT = FAIL;

    /** The code of the status. */
    private final String code;

    /**
     * Returns the enum for {@code name}.
     * @param name The name of the enum.
     * @return The enum.
     * @throws java.lang.IllegalArgumentException if {@code name} does not match an known enum.
     */
    public static UploadStatus fromName( final String name )
    {
        // This matches the constant name such as "SUCCESS", not the wire code, and throws for
        // unknown names.
        return Enum.valueOf(UploadStatus.class, name);
    }

    /**
     * Returns the enum for {@code code}.
     * @param code The code of the enum.
     * @return The enum.
     */
    public static UploadStatus fromCode(final String code)
    {
        // Null and unmatched codes yield FAIL. Matching ignores case, so "Success" gives SUCCESS
        // and "done" gives FAIL.
        if( code == null )
        {
            return DEFAULT;
        }

        UploadStatus status = DEFAULT;

        for(UploadStatus tried : EnumSet.allOf(UploadStatus.class))
        {
            if(code.equalsIgnoreCase(tried.code))
            {
                // Matching type found, quit looking.
                //
                status = tried;
                break;
            }
        }
        return status;
    }

    UploadStatus(final String name)
    {
        this.code = name;
    }
};
