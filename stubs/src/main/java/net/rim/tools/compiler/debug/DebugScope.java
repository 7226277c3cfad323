package net.rim.tools.compiler.debug;

/*
 * Stand-in for the debug-information model of the device compiler (rapc), which is not
 * available: it holds what the IDE debugger reads from the .debug files rapc writes.
 */
public class DebugScope
{
    private int _start;
    private int _end;

    public DebugScope(int start, int end)
    {
        _start = start;
        _end = end;
    }

    public int getStart()
    {
        return _start;
    }

    public int getEnd()
    {
        return _end;
    }

    public boolean inScope(int offset)
    {
        return offset >= _start && offset < _end;
    }
}
