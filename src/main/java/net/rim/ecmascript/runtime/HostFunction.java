/*
 * Base class for script-callable functions written in Java. Before run() is called, the runtime
 * stores the call's parameter window (_parmArray, _firstParm, _numParms), this and the constructor
 * flag in instance fields. run() reads them back through getParm, getThis and calledAsConstructor.
 * Because this state lives in fields, a host function that calls back into scripts wraps the call
 * in startRecurse and endRecurse to get its own state back afterwards.
 */
package net.rim.ecmascript.runtime;

/**
 * A function written in Java. The runtime sets the parameters, this and the constructor flag
 * before it calls run(), and restores them afterwards, so a host function may be re-entered.
 */
public abstract class HostFunction extends ESFunction
{
    /**
     * Parameters are a window into a shared array, starting at _firstParm and _numParms long, not
     * a copy of their own.
     */
    protected long[] _parmArray = Names.NoParms;
    protected int _firstParm;
    protected int _numParms;
    ESObject _this;
    boolean _constructing;

    private String _className;
    private String _name;
    private int _length;

    public HostFunction(String className, String name)
    {
        this(className, name, 0, false, false);
    }

    public HostFunction(String className, String name, int length)
    {
        this(className, name, length, false, false);
    }

    HostFunction(String className, String name, int length, boolean constructor, boolean isPrototype)
    {
        super(isPrototype);
        _className = className;
        // The name is interned, so equal names share one String instance; a null name stays null.
        _name = name == null ? null : name.intern();
        _length = length;
    }

    /**
     * The body of the function; returns its value.
     */
    public abstract long run() throws ThrownValue;

    public long getParm(int i)
    {
        // Index i is relative to _firstParm; any index at or past _numParms gives undefined
        // instead of reading outside the window.
        return i < _numParms ? _parmArray[_firstParm + i] : Value.UNDEFINED;
    }

    /**
     * The parameter, or defaultValue when it was not passed.
     */
    public long getParm(int i, long defaultValue)
    {
        return i < _numParms ? _parmArray[_firstParm + i] : defaultValue;
    }

    public int getNumParms()
    {
        return _numParms;
    }

    public ESObject getThis()
    {
        return _this;
    }

    public String getName()
    {
        return _name;
    }

    String getClassName()
    {
        return _className;
    }

    public boolean calledAsConstructor()
    {
        return _constructing;
    }

    public int getVersion()
    {
        GlobalObject global = GlobalObject.getInstance();
        // Returns 0 when no global object is current.
        return global == null ? 0 : global.getVersion();
    }

    public GlobalObject getGlobalInstance()
    {
        return GlobalObject.getInstance();
    }

    /**
     * Saves the call state before the function calls back into scripts.
     */
    protected Object startRecurse()
    {
        // Packs the array, both window bounds, this and the constructor flag into one Object[]. It
        // must be handed back unchanged to endRecurse, which casts each slot by position.
        return new Object[] { _parmArray, new int[] { _firstParm, _numParms }, _this, Boolean.valueOf(_constructing) };
    }

    protected void endRecurse(Object state)
    {
        Object[] s = (Object[]) state;
        _parmArray = (long[]) s[0];
        _firstParm = ((int[]) s[1])[0];
        _numParms = ((int[]) s[1])[1];
        _this = (ESObject) s[2];
        _constructing = ((Boolean) s[3]).booleanValue();
    }

    int getLength()
    {
        return _length;
    }

    String getFunctionName()
    {
        return _name;
    }

    public String getSource()
    {
        // The source text shown for a host function is a fixed stub built from its name.
        return "function " + _name + "() {\n    [native code]\n}";
    }
}
