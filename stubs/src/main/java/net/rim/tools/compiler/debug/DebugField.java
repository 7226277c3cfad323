package net.rim.tools.compiler.debug;

/*
 * Stand-in for the debug-information model of the device compiler (rapc), which is not
 * available: it holds what the IDE debugger reads from the .debug files rapc writes.
 */
public class DebugField
{
    private String _name;
    private DebugType _type;
    private DebugClassType _classType;
    private int _attributes;
    private int _offset;

    public DebugField(String name, DebugType type, DebugClassType classType, int attributes, int offset)
    {
        _name = name;
        _type = type;
        _classType = classType;
        _attributes = attributes;
        _offset = offset;
    }

    public String getName()
    {
        return _name;
    }

    public String getFullName()
    {
        return _classType == null ? _name : _classType.getFullName() + "." + _name;
    }

    public DebugType getType()
    {
        return _type;
    }

    public DebugClassType getClassType()
    {
        return _classType;
    }

    public int getAttributes()
    {
        return _attributes;
    }

    public int getOffset()
    {
        return _offset;
    }

    public String toString()
    {
        return _name;
    }
}
