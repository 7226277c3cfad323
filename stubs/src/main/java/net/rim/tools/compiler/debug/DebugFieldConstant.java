package net.rim.tools.compiler.debug;

/*
 * Stand-in for the debug-information model of the device compiler (rapc), which is not
 * available: it holds what the IDE debugger reads from the .debug files rapc writes.
 */
public class DebugFieldConstant extends DebugField
{
    private long _value;
    private String _string;

    public DebugFieldConstant(String name, DebugType type, DebugClassType classType, int attributes, long value, String string)
    {
        super(name, type, classType, attributes, 0);
        _value = value;
        _string = string;
    }

    public long getValue()
    {
        return _value;
    }

    public String getString()
    {
        return _string;
    }
}
