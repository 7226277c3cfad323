package net.rim.tools.compiler.debug;

/*
 * Stand-in for the debug-information model of the device compiler (rapc), which is not
 * available: it holds what the IDE debugger reads from the .debug files rapc writes.
 */
public class DebugLine
{
    private int _offset;
    private int _line;

    public DebugLine(int offset, int line)
    {
        _offset = offset;
        _line = line;
    }

    public int getOffset()
    {
        return _offset;
    }

    public int getLine()
    {
        return _line;
    }
}
