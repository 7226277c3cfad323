package net.rim.ecmascript.runtime;

/**
 * An implementation of the Ecmascript 262 error prototype.
 */
class ESRangeErrorPrototype extends ESErrorPrototype
{
    /**
     * RangeError constructor
     */
    static class Constructor extends ESErrorPrototype.Constructor
    {
        /**
         * Constructor
         */
        Constructor()
        {
            // Reads rangeErrorPrototype when constructed, so the prototype must be created before
            // this constructor.
            super("RangeError", GlobalObject.getInstance().rangeErrorPrototype);
        }
    }

    /**
     * Constructor
     */
    ESRangeErrorPrototype()
    {
        // Chains this prototype to errorPrototype, which must already exist.
        super("RangeError", GlobalObject.getInstance().errorPrototype);
    }

    /**
     * Populate the object.
     */
    void
    populate()
    {
        // Needs rangeErrorConstructor already created.
        populate(GlobalObject.getInstance().rangeErrorConstructor);
    }
}
