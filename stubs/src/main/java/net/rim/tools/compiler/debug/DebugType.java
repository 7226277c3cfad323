package net.rim.tools.compiler.debug;

/*
 * Stand-in for the debug-information model of the device compiler (rapc), which is not
 * available: it holds what the IDE debugger reads from the .debug files rapc writes.
 */
public class DebugType
{
    protected String _name;
    protected int _id;
    protected int _size;

    protected DebugType(String name, int id, int size)
    {
        _name = name;
        _id = id;
        _size = size;
    }

    public String getName()
    {
        return _name;
    }

    public int getId()
    {
        return _id;
    }

    public int getSize()
    {
        return _size;
    }

    public String toString()
    {
        return _name;
    }
}
