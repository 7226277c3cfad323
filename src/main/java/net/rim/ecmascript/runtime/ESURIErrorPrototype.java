package net.rim.ecmascript.runtime;

/**
 * An implementation of the Ecmascript 262 error prototype.
 */
class ESURIErrorPrototype extends ESErrorPrototype
{
    /**
     * URIError constructor
     */
    static class Constructor extends ESErrorPrototype.Constructor
    {
        /**
         * Constructor
         */
        Constructor()
        {
            // Reads URIErrorPrototype when constructed, so the prototype must be created before
            // this constructor.
            super("URIError", GlobalObject.getInstance().URIErrorPrototype);
        }
    }

    /**
     * Constructor
     */
    ESURIErrorPrototype()
    {
        // Chains this prototype to errorPrototype, which must already exist.
        super("URIError", GlobalObject.getInstance().errorPrototype);
    }

    /**
     * Populate the object.
     */
    void
    populate()
    {
        // Needs URIErrorConstructor already created.
        populate(GlobalObject.getInstance().URIErrorConstructor);
    }
}
