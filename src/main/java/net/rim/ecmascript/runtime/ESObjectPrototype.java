/*
 * Builds the root prototype of the object model and its Object constructor. The constructor
 * creates an object named Object with no prototype. populate later adds a non-enumerable
 * constructor link and the standard Object.prototype host functions. populate reads
 * objectConstructor from the GlobalObject singleton, and the nested Constructor reads
 * objectPrototype, so the prototype must be created before the constructor and populated after it.
 * Each host function reads its receiver through getThis() and its arguments through getParm, and
 * returns a long built by a Value.make* helper.
 */
package net.rim.ecmascript.runtime;

import java.util.Vector;

/**
 * An implementation of the Ecmascript 262 object prototype.
 */
class ESObjectPrototype extends ESObject
{
    /**
     * Constructor
     */
    ESObjectPrototype()
    {
        // With a null prototype this object is the end of its prototype chain, where the
        // isPrototypeOf walk stops.
        super("Object", null, true);
    }

    /**
     * Adds the Object.prototype properties.
     */
    void
    populate()
    {
        // attribute 2: not enumerable
        addField("constructor", 2, Value.makeObjectValue(GlobalObject.getInstance().objectConstructor));

        // Both names share one ToString implementation, so toLocaleString returns exactly the same
        // text as toString.
        addHostFunction(new ToString("toString"));
        addHostFunction(new ToString("toLocaleString"));

        addHostFunction(new HostFunction("Object", "valueOf")
        {
            public long
            run()
            {
                // Returns the receiver itself rather than a primitive, so valueOf on a plain
                // object yields that same object.
                return Value.makeObjectValue(getThis());
            }
        });

        addHostFunction(new HostFunction("Object", "hasOwnProperty", 1)
        {
            public long
            run() throws ThrownValue
            {
                // The argument is converted to an interned string before the own-field lookup, so
                // inherited fields give false; the conversion may throw ThrownValue.
                return Value.makeBooleanValue(getThis().hasOwnField(Convert.toInternString(getParm(0))));
            }
        });
        
        addHostFunction(new HostFunction("Object", "isPrototypeOf", 1)
        {
            public long
            run()
            {
            	boolean rc = false;
            	long value = getParm(0);
            	ESObject v = Value.checkIfObjectValue(value);
            	if (v != null)
            	{
            		// The walk starts at the argument's prototype rather than the argument, so
            		// o.isPrototypeOf(o) is false. A non-object argument skips the loop and also
            		// gives false.
            		for (ESObject p = v.getPrototype(); p != null && !rc; p = p.getPrototype())
            			if (getThis() == p)
            				rc = true;
            	}
            	
            	return Value.makeBooleanValue(rc);
            }
        });

        addHostFunction(new HostFunction("Object", "propertyIsEnumerable", 1)
        {
            public long
            run() throws ThrownValue
            {
            	boolean rc = false;
            	long value = getParm(0);
            	// Only own elements are checked, so an inherited enumerable property still gives
            	// false.
            	if (getThis().hasOwnElement(value))
            	{
            		// attribute 2: not enumerable
            		if ((getThis().getAttributesElement(value) & 2) == 0)
            			rc = true;
            	}
            	
            	return Value.makeBooleanValue(rc);
            }
        });
    }

    /**
     * Implementation of the toString function.
     */
    private static class ToString extends HostFunction
    {
        /**
         * Constructor.
         *
         * @param name The name of the function being defined.
         */
        ToString(String name)
        {
            super("Object", name);
        }

        public long
        run() throws ThrownValue
        {
            ESObject thiz = getThis();

            // version 120 lists the object's fields instead
            if (getVersion() != 120)
                return Value.makeStringValue("[object " + thiz.getObjectClass() + "]");
            else
            {
                // Example: enumerable fields a and b produce "{a:…, b:…}" with ", " between
                // entries, and an object with no enumerable fields gives "{}". The first field is
                // written before the loop so that no separator comes first.
                StringBuffer b = new StringBuffer();
                b.append("{");
                Vector v = new Vector();
                thiz.enumerate(v, false);
                int fields = v.size();

                if (fields != 0)
                {
                    String fieldName = (String)v.elementAt(0);
                    b.append(fieldName);
                    b.append(":");
                    b.append(Convert.toJoinString(thiz.getField(fieldName), false));

                    for (int i = 1; i < fields; i++)
                    {
                        fieldName = (String)v.elementAt(i);
                        b.append(", ");
                        b.append(fieldName);
                        b.append(":");
                        b.append(Convert.toJoinString(thiz.getField(fieldName), false));
                    }
                }
                b.append("}");

                return Value.makeStringValue(b.toString());
            }
        }
    }

    /**
     * Object constructor
     */
    static class Constructor extends net.rim.ecmascript.runtime.Constructor
    {
        /**
         * Constructor
         */
        Constructor()
        {
            super("Object", GlobalObject.getInstance().objectPrototype);
        }

        public long
        run() throws ThrownValue
        {
            long value = getParm(0);
            ESObject obj;

            // Value types 2 and 3 produce a fresh empty object, and every other argument type is
            // turned into an object by Convert.toObject.
            switch (Value.getType(value))
            {
            case 2:
            case 3:
                // no usable argument: create a plain new object
                obj = new ESObject();
                break;
            default:
                obj = Convert.toObject(value);
                break;
            }
            return Value.makeObjectValue(obj);
        }
    }
}
