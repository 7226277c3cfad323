package net.rim.tools.compiler.debug;

/*
 * Stand-in for the debug-information model of the device compiler (rapc), which is not
 * available: it holds what the IDE debugger reads from the .debug files rapc writes.
 */
public class DebugBaseType extends DebugType
{
    public DebugBaseType(String name, int id, int size)
    {
        super(name, id, size);
    }
}
