/*
 * Defines a closed set of named, numbered operations that IoHandler2 callbacks return to tell a
 * connection what to do next; the private constructor means only the seven static instances exist.
 */
package net.rim.transport;

public class IoOperation
{
    private String _name;
    private int _id;
    public static IoOperation READING = new IoOperation("Reading", 0);
    public static IoOperation WRITING = new IoOperation("Writing", 1);
    public static IoOperation COMPLETE = new IoOperation("Complete", 2);
    public static IoOperation PROCESSING = new IoOperation("Processing", 3);
    public static IoOperation SUSPENDED = new IoOperation("Suspended", 4);
    public static IoOperation SUSPENDED_READING = new IoOperation("SuspendedReading", 5);
    public static IoOperation SUSPENDED_WRITING = new IoOperation("SuspendedWriting", 6);

    /**
     * Ids run from 0 to 6 in declaration order, one per instance.
     */
    private IoOperation(String name, int id)
    {
        this._name = name;
        this._id = id;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return _name;
    }

    /**
     * @return the id
     */
    public int getId()
    {
        return _id;
    }
}
