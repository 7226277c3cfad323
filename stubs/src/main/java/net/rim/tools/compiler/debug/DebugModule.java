package net.rim.tools.compiler.debug;

import java.io.DataInputStream;
import java.io.IOException;

/*
 * Stand-in for the debug-information model of the device compiler (rapc), which is not
 * available: it holds what the IDE debugger reads from the .debug files rapc writes.
 */
public class DebugModule
{
    private DebugType[] _types = new DebugType[0];
    private DebugKey[] _keys = new DebugKey[0];
    private int _timeStamp;

    /**
     * Reads a .debug file. Its format belongs to the device compiler, which is not available
     * here, so none can be read.
     */
    public DebugModule(DataInputStream in) throws IOException
    {
        throw new IOException("debug files of the device compiler cannot be read by this build");
    }

    public int getNumTypes()
    {
        return _types.length;
    }

    public DebugType getType(int i)
    {
        return _types[i];
    }

    public int getNumKeys()
    {
        return _keys.length;
    }

    public DebugKey getKey(int i)
    {
        return _keys[i];
    }

    public int getTimeStamp()
    {
        return _timeStamp;
    }
}
