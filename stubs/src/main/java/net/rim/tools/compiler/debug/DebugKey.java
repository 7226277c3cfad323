package net.rim.tools.compiler.debug;

/*
 * Stand-in for the debug-information model of the device compiler (rapc), which is not
 * available: it holds what the IDE debugger reads from the .debug files rapc writes.
 */
public class DebugKey
{
    private String _name;
    private int _id;

    public DebugKey(String name, int id)
    {
        _name = name;
        _id = id;
    }

    public String getName()
    {
        return _name;
    }

    public int getId()
    {
        return _id;
    }
}
