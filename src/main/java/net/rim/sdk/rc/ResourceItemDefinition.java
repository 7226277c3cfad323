/*
 * Holds one value read from a locale or database file, fixed at construction; a definition that
 * failed to parse has "" as data, version 0, and the error text.
 */
package net.rim.sdk.rc;

/**
 * The value of a resource in a locale (.rrc): a string or a Vector of strings, with the version
 * of the text it was translated from, its comment, and the error found in it (or null).
 */
public class ResourceItemDefinition
{
    private String _id;
    /**
     * Either a String or a Vector of Strings, already unescaped by the compiler.
     */
    private Object _data;
    private long _version;
    private String _comment;
    private String _error;

    public ResourceItemDefinition(String id, Object data, long version, String comment, String error)
    {
        _id = id;
        _data = data;
        _version = version;
        _comment = comment;
        _error = error;
    }

    public String getIdString()
    {
        return _id;
    }

    public Object getData()
    {
        return _data;
    }

    public long getVersion()
    {
        return _version;
    }

    public String getComment()
    {
        return _comment;
    }

    public String getError()
    {
        return _error;
    }
}
