/*
 * Represents a script function as a compiled script, an index into its function table, and the
 * scope chain it closes over. length and arguments are never stored: requestFieldValue throws a
 * marker exception, and ESObject turns it into the parameter count or the current arguments
 * object. mark hands every object on the scope chain to the collector along with the ordinary
 * fields.
 */
package net.rim.ecmascript.runtime;

/**
 * A function object: a function of a compiled script closed over a scope chain, or (through
 * HostFunction) one written in Java.
 */
public class ESFunction extends ESObject
{
    CompiledScript _script;
    int _index;
    ScopeChain _scope;

    /**
     * The arguments object of the call running now, for f.arguments.
     */
    ESObject _arguments;

    /**
     * The entry function of a script, closed over scope.
     */
    public ESFunction(CompiledScript code, ScopeChain scope)
    {
        this(code, code.getMain(), scope);
    }

    ESFunction(CompiledScript code, int index, ScopeChain scope)
    {
        super(Names.Function, GlobalObject.getInstance().functionPrototype);
        _script = code;
        _index = index;
        _scope = scope;
        // Every script function gets a fresh prototype object whose constructor field points back
        // at it; prototype is DontDelete but stays writable and enumerable.
        ESObject prototype = new ESObject();
        prototype.addField(Names.constructor, DontEnum, Value.makeObjectValue(this));
        addField(Names.prototype, DontDelete, Value.makeObjectValue(prototype));
    }

    /**
     * For host functions; the Function prototype itself has its prototype set later.
     */
    ESFunction(boolean isPrototype)
    {
        super(Names.Function, isPrototype ? null : GlobalObject.getInstance().functionPrototype);
    }

    public long requestFieldValue(String id) throws ThrownValue, BuildArgumentsException, GetFunctionLengthException
    {
        // Throwing instead of returning a value lets ESObject.special compute the result, so a
        // stored length or arguments field is never seen.
        if (id.equals(Names.length))
            throw new GetFunctionLengthException(this);
        if (id.equals(Names.arguments))
            throw new BuildArgumentsException(this);
        return Value.DEFAULT;
    }

    void mark(Value.Marker m)
    {
        super.mark(m);
        for (ScopeChain s = _scope; s != null; s = s._next)
            m.object(s._object);
        m.object(_arguments);
    }

    int getLength()
    {
        return _script.getFunction(_index).params.length;
    }

    String getFunctionName()
    {
        int name = _script.getFunction(_index).name;
        // A negative name index marks an anonymous function, which gives the empty name.
        return name < 0 ? "" : _script.getString(name);
    }

    /**
     * The source text of the function.
     */
    public String getSource()
    {
        String source = _script.getFunctionSource(_index);
        // Without stored source text, a stub with the name and an empty parameter list is
        // returned.
        if (source == null)
            return "function " + getFunctionName() + "() {\n    [source code]\n}";
        return source;
    }
}
