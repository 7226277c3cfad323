package net.rim.ecmascript.runtime;

/**
 * An implementation of the Ecmascript 262 error prototype.
 */
class ESTypeErrorPrototype extends ESErrorPrototype
{
    /**
     * TypeError constructor
     */
    static class Constructor extends ESErrorPrototype.Constructor
    {
        /**
         * Constructor
         */
        Constructor()
        {
            // Reads typeErrorPrototype when constructed, so the prototype must be created before
            // this constructor.
            super("TypeError", GlobalObject.getInstance().typeErrorPrototype);
        }
    }

    /**
     * Constructor
     */
    ESTypeErrorPrototype()
    {
        // Chains this prototype to errorPrototype, which must already exist.
        super("TypeError", GlobalObject.getInstance().errorPrototype);
    }

    /**
     * Populate the object.
     */
    void
    populate()
    {
        // Needs typeErrorConstructor already created.
        populate(GlobalObject.getInstance().typeErrorConstructor);
    }
}
