package net.rim.tools.compiler.debug;

/*
 * Stand-in for the debug-information model of the device compiler (rapc), which is not
 * available: it holds what the IDE debugger reads from the .debug files rapc writes.
 */
public class DebugArrayType extends DebugType
{
    private DebugType _baseType;
    private int _nesting;

    public DebugArrayType(String name, int id, int size, DebugType baseType, int nesting)
    {
        super(name, id, size);
        _baseType = baseType;
        _nesting = nesting;
    }

    public DebugType getBaseType()
    {
        return _baseType;
    }

    public int getNesting()
    {
        return _nesting;
    }
}
