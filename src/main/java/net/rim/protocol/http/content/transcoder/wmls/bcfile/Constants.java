/*
 * Shared numeric values for the compiled-script format. Classes that implement this interface,
 * such as CodeReader and WmlscFile, use them unqualified, and every field is implicitly public
 * static final.
 */
package net.rim.protocol.http.content.transcoder.wmls.bcfile;

public interface Constants
{
    /**
     * WmlscFile.read rejects a file whose first byte differs from this value.
     */
    static final int VERSION        = 1;
    static final int CHARACTER_SET  = 106;

    static final int CONSTANT_TYPE_INTEGER8      = 0;
    static final int CONSTANT_TYPE_INTEGER16     = 1;
    static final int CONSTANT_TYPE_INTEGER32     = 2;
    static final int CONSTANT_TYPE_FLOAT32       = 3;
    static final int CONSTANT_TYPE_STRING_UTF8   = 4;
    static final int CONSTANT_TYPE_STRING_EMPTY  = 5;
    static final int CONSTANT_TYPE_STRING_EXT    = 6;
    /**
     * Each _MAX value is one past the last type code listed above it.
     */
    static final int CONSTANT_TYPE_MAX           = 7;

    static final int PRAGMA_TYPE_ACCESS_DOMAIN          = 0;
    static final int PRAGMA_TYPE_ACCESS_PATH            = 1;
    static final int PRAGMA_TYPE_USER_AGENT_PROPERTY    = 2;
    static final int PRAGMA_TYPE_USER_AGENT_PROPERTY_SCHEME = 3;
    static final int PRAGMA_TYPE_MAX                    = 4;

    static final int FUNCTION_INDEX_MAX           = 256;
}
