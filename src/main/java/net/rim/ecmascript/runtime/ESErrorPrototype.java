/*
 * Defines the Error prototype and the constructor that builds ESError objects for one error name.
 * populate reads errorConstructor, so it must run after that constructor exists. It adds
 * constructor, name and an empty message to the prototype, and toString only to the Error
 * prototype itself.
 */
package net.rim.ecmascript.runtime;

/**
 * The Error prototype, and the base of the prototypes of the other error types.
 */
class ESErrorPrototype extends ESObject
{
    /**
     * Error(message) and new Error(message) both make an error object.
     */
    static class Constructor extends net.rim.ecmascript.runtime.Constructor
    {
        private String _errorName;

        Constructor()
        {
            this(Names.Error, GlobalObject.getInstance().errorPrototype);
        }

        Constructor(String name, ESObject prototype)
        {
            super(name, prototype);
            _errorName = name;
        }

        public long run() throws ThrownValue
        {
            long message = getParm(0);
            // An undefined argument passes null, so the new error gets no own message field; any
            // other value, null included, is converted to text.
            String text = Value.getType(message) == Value.UNDEFINED_TYPE ? null : Convert.toString(message);
            return Value.makeObjectValue(new ESError(_errorName, text));
        }
    }

    private String _name;

    ESErrorPrototype()
    {
        this(Names.Error, GlobalObject.getInstance().objectPrototype);
    }

    ESErrorPrototype(String name, ESObject parent)
    {
        super(Names.Error, parent, true);
        _name = name;
    }

    void populate()
    {
        populate(GlobalObject.getInstance().errorConstructor);
    }

    void populate(ESObject constructor)
    {
        addField(Names.constructor, DontEnum, Value.makeObjectValue(constructor));
        addField(Names.name, DontEnum, Value.makeStringValue(_name));
        addField(Names.message, DontEnum, Value.makeStringValue(""));
        // Only the prototype named Error gets toString; the other error prototypes reach it only
        // through their prototype chain.
        if (_name.equals(Names.Error))
        {
            // ES3: section 15.11.4.4
            addHostFunction(new HostFunction(Names.Error, Names.toString)
                {
                    public long run() throws ThrownValue
                    {
                        ESObject thiz = getThis();
                        String name = Convert.toString(thiz.getField(Names.name));
                        String message = Convert.toString(thiz.getField(Names.message));
                        // An empty message gives just the name, e.g. "TypeError"; otherwise the
                        // name and message are joined by ": ", e.g. "Error: bad input".
                        if (message.length() == 0)
                            return Value.makeStringValue(name);
                        return Value.makeStringValue(name + ": " + message);
                    }
                });
        }
    }
}
