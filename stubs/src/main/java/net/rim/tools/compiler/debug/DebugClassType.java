package net.rim.tools.compiler.debug;

/*
 * Stand-in for the debug-information model of the device compiler (rapc), which is not
 * available: it holds what the IDE debugger reads from the .debug files rapc writes.
 */
public class DebugClassType extends DebugType
{
    private String _packageName = "";
    private String _fileName;
    private DebugClassType _super;
    private DebugClassType[] _interfaces = new DebugClassType[0];
    private DebugField[] _fields = new DebugField[0];
    private DebugField[] _statics = new DebugField[0];
    private DebugMethod[] _methods = new DebugMethod[0];
    private int _attributes;
    private int _offset = -1;
    private int _moduleId;
    private int _keyId;

    public DebugClassType(String name, int id, int size)
    {
        super(name, id, size);
    }

    public String getShortName()
    {
        return _name;
    }

    public String getPackageName()
    {
        return _packageName;
    }

    public String getFullName()
    {
        return _packageName.length() == 0 ? _name : _packageName + "." + _name;
    }

    public String getFileName()
    {
        return _fileName;
    }

    public DebugClassType getSuper()
    {
        return _super;
    }

    public int getNumInterfaces()
    {
        return _interfaces.length;
    }

    public DebugClassType getInterface(int i)
    {
        return _interfaces[i];
    }

    public int getNumFields()
    {
        return _fields.length;
    }

    public DebugField getField(int i)
    {
        return _fields[i];
    }

    public DebugField getFieldByOffset(int offset)
    {
        for (int i = 0; i < _fields.length; i++)
            if (_fields[i].getOffset() == offset)
                return _fields[i];
        return null;
    }

    public int getNumStatics()
    {
        return _statics.length;
    }

    public DebugField getStatic(int i)
    {
        return _statics[i];
    }

    public int getNumMethods()
    {
        return _methods.length;
    }

    public DebugMethod getMethod(int i)
    {
        return _methods[i];
    }

    public int getAttributes()
    {
        return _attributes;
    }

    public int getOffset()
    {
        return _offset;
    }

    public int getModuleId()
    {
        return _moduleId;
    }

    public void setModuleId(int moduleId)
    {
        _moduleId = moduleId;
    }

    public int getKeyId()
    {
        return _keyId;
    }
}
