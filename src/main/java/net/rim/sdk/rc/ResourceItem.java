/*
 * Holds one key from a header: its decoded key, the integer id it was given, its hex-read version
 * and the comment before it, all fixed at construction.
 */
package net.rim.sdk.rc;

/**
 * A resource of a header (.rrh): its key, the number it gets, and its comment.
 */
public class ResourceItem
{
    private String _id;
    private int _idInt;
    private long _version;
    private String _comment;

    public ResourceItem(String id, int idInt, long version, String comment)
    {
        _id = id;
        _idInt = idInt;
        _version = version;
        _comment = comment;
    }

    public String getIdString()
    {
        return _id;
    }

    public int getIdInt()
    {
        return _idInt;
    }

    public long getVersion()
    {
        return _version;
    }

    public String getComment()
    {
        return _comment;
    }
}
