package net.rim.tools.compiler.debug;

/*
 * Stand-in for the debug-information model of the device compiler (rapc), which is not
 * available: it holds what the IDE debugger reads from the .debug files rapc writes.
 */
public class DebugLocal
{
    private String _name;
    private DebugType _type;
    private int _localNum;
    private DebugScope _scope;

    public DebugLocal(String name, DebugType type, int localNum, DebugScope scope)
    {
        _name = name;
        _type = type;
        _localNum = localNum;
        _scope = scope;
    }

    public String getName()
    {
        return _name;
    }

    public DebugType getType()
    {
        return _type;
    }

    public int getLocalNum()
    {
        return _localNum;
    }

    public DebugScope getScope()
    {
        return _scope;
    }

    public String toString()
    {
        return _name;
    }
}
