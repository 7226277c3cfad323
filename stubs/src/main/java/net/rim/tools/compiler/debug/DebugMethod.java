package net.rim.tools.compiler.debug;

/*
 * Stand-in for the debug-information model of the device compiler (rapc), which is not
 * available: it holds what the IDE debugger reads from the .debug files rapc writes.
 */
public class DebugMethod extends DebugField
{
    private DebugScope _scope;
    private DebugType[] _parameters = new DebugType[0];
    private DebugLocal[] _locals = new DebugLocal[0];
    private DebugLine[] _lines = new DebugLine[0];

    public DebugMethod(String name, DebugType type, DebugClassType classType, int attributes, int offset, DebugScope scope)
    {
        super(name, type, classType, attributes, offset);
        _scope = scope;
    }

    /**
     * The name with the parameter types, as in name(int,String).
     */
    public String getDisplayName()
    {
        StringBuffer b = new StringBuffer(getName()).append('(');
        for (int i = 0; i < _parameters.length; i++)
        {
            if (i > 0)
                b.append(',');
            b.append(_parameters[i].getName());
        }
        return b.append(')').toString();
    }

    public DebugScope getScope()
    {
        return _scope;
    }

    public int getNumParameters()
    {
        return _parameters.length;
    }

    public DebugType getParameter(int i)
    {
        return _parameters[i];
    }

    public int getNumLocals()
    {
        return _locals.length;
    }

    public DebugLocal getLocal(int i)
    {
        return _locals[i];
    }

    public int getNumLines()
    {
        return _lines.length;
    }

    public DebugLine getLine(int i)
    {
        return _lines[i];
    }

    public Object[] getLines()
    {
        return _lines;
    }

    public String toString()
    {
        return getFullName();
    }
}
