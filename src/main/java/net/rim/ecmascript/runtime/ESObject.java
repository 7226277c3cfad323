/*
 * Implements script objects: a lazily created, insertion-ordered table of named properties with
 * attribute bits, plus a prototype link walked for lookup, assignment checks and enumeration.
 * Every read asks the requestFieldValue or requestElementValue hook before the stored table, and
 * every assignment passes through notifyFieldChanged or notifyElementChanged, so subclasses can
 * supply or intercept values. Elements are stored as fields under the name Convert.toInternString
 * gives. A missing value travels internally as Value.DEFAULT and becomes undefined only in
 * getField.
 */
package net.rim.ecmascript.runtime;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * A script object: named fields with attributes, a prototype, and hooks through which a subclass
 * can supply or take over fields and elements.
 */
public class ESObject
{
    public static final int ReadOnly = 1;
    public static final int DontEnum = 2;
    public static final int DontDelete = 4;

    // Handle in the Value table, valid for one generation of it.
    int _handle;
    int _handleGeneration;

    private ESObject _prototype;
    private String _objectClass;
    /**
     * Created on the first addField; the LinkedHashMap keeps definition order, which is the order
     * enumerate reports, and redefining a field keeps its place.
     */
    private LinkedHashMap _fields;

    static final class Property
    {
        /**
         * value is a word built by the Value.make methods; attributes combines the ReadOnly,
         * DontEnum and DontDelete bits.
         */
        long value;
        int attributes;

        Property(long value, int attributes)
        {
            this.value = value;
            this.attributes = attributes;
        }
    }

    /**
     * A plain object whose prototype is Object.prototype.
     */
    public ESObject()
    {
        this(Names.Object);
    }

    ESObject(String objectClass)
    {
        _objectClass = objectClass;
        GlobalObject global = GlobalObject.getInstance();
        // While the global object is not yet built, new objects get a null prototype, which can be
        // set later with setPrototype.
        if (global != null)
            _prototype = global.objectPrototype;
    }

    ESObject(String objectClass, ESObject prototype)
    {
        _objectClass = objectClass;
        _prototype = prototype;
    }

    /**
     * Used for the prototype objects, which get their prototype set explicitly.
     */
    ESObject(String objectClass, ESObject prototype, boolean isPrototype)
    {
        _objectClass = objectClass;
        _prototype = prototype;
    }

    /**
     * Fills in the fields of a prototype object once all of them exist.
     */
    void populate()
    {
    }

    public ESObject getPrototype()
    {
        return _prototype;
    }

    public void setPrototype(ESObject prototype)
    {
        _prototype = prototype;
    }

    public String getObjectClass()
    {
        return _objectClass;
    }

    void setObjectClass(String objectClass)
    {
        _objectClass = objectClass;
    }

    // Hooks ////////////////////////////////////////////////////////////////

    /**
     * Supplies the value of a field before the stored fields are looked at; Value.DEFAULT leaves
     * the field to them.
     */
    public long requestFieldValue(String id) throws ThrownValue, BuildArgumentsException, GetFunctionLengthException
    {
        return Value.DEFAULT;
    }

    /**
     * Told of every assignment to a field; returning false means the assignment was handled here
     * and is not stored.
     */
    public boolean notifyFieldChanged(String id, long value) throws ThrownValue
    {
        return true;
    }

    /**
     * Supplies the value of an element before the fields are looked at; Value.DEFAULT leaves it to
     * them.
     */
    public long requestElementValue(long element) throws ThrownValue, BuildArgumentsException, GetFunctionLengthException
    {
        return Value.DEFAULT;
    }

    /**
     * Told of every assignment to an element; returning true means it was stored here.
     */
    public boolean notifyElementChanged(long element, long value) throws ThrownValue
    {
        return false;
    }

    private static long special(Exception e) throws ThrownValue
    {
        // Only the two marker exceptions reach here: length becomes the function's parameter
        // count, and arguments becomes its _arguments object, or null when that is unset.
        if (e instanceof GetFunctionLengthException)
            return Value.makeIntegerValue(((GetFunctionLengthException) e).getFunction().getLength());
        ESObject args = ((BuildArgumentsException) e).getFunction()._arguments;
        return args == null ? Value.NULL : Value.makeObjectValue(args);
    }

    // Fields ///////////////////////////////////////////////////////////////

    final Property ownField(String name)
    {
        return _fields == null ? null : (Property) _fields.get(name);
    }

    /**
     * The value of a field of this object itself, or Value.DEFAULT.
     */
    long getOwnProperty(String name) throws ThrownValue
    {
        long v;
        try
        {
            // The hook runs before the table, so a value it supplies hides a stored field of the
            // same name.
            v = requestFieldValue(name);
        }
        catch (BuildArgumentsException e)
        {
            return special(e);
        }
        catch (GetFunctionLengthException e)
        {
            return special(e);
        }
        if (v != Value.DEFAULT)
            return v;
        Property f = ownField(name);
        return f == null ? Value.DEFAULT : f.value;
    }

    /**
     * The value of a field of this object or its prototypes, or Value.DEFAULT.
     */
    long lookupField(String name) throws ThrownValue
    {
        // The first object in the chain that gives a non-DEFAULT value wins, and each level's own
        // hooks run as that level is visited.
        for (ESObject o = this; o != null; o = o._prototype)
        {
            long v = o.getOwnProperty(name);
            if (v != Value.DEFAULT)
                return v;
        }
        return Value.DEFAULT;
    }

    public long getField(String name) throws ThrownValue
    {
        long v = lookupField(name);
        return v == Value.DEFAULT ? Value.UNDEFINED : v;
    }

    public boolean hasField(String name) throws ThrownValue
    {
        // Unlike getField, this tells a field that holds undefined apart from one that is absent.
        return lookupField(name) != Value.DEFAULT;
    }

    public boolean hasOwnField(String name) throws ThrownValue
    {
        return getOwnProperty(name) != Value.DEFAULT;
    }

    /**
     * The attributes of an own field, or -1 when there is none.
     */
    public int getAttributes(String name)
    {
        // Only stored fields have attributes, so a value supplied by a hook reports -1.
        Property f = ownField(name);
        return f == null ? -1 : f.attributes;
    }

    /**
     * Assignment as ES3 [[Put]]: read-only fields (own or inherited) keep their value.
     */
    public void putField(String name, long value) throws ThrownValue
    {
        // A false return means the subclass took the value, so nothing is stored and no read-only
        // check happens.
        if (!notifyFieldChanged(name, value))
            return;
        Property f = ownField(name);
        if (f != null)
        {
            // Writing to a read-only own field is ignored without an error.
            if ((f.attributes & ReadOnly) == 0)
                f.value = value;
            return;
        }
        // The nearest prototype holding the name decides: if its field is read-only no own field
        // is created, otherwise the new field shadows it. If a prototype has a read-only E, obj.E
        // = 1 leaves obj without an own E.
        for (ESObject p = _prototype; p != null; p = p._prototype)
        {
            Property pf = p.ownField(name);
            if (pf != null)
            {
                if ((pf.attributes & ReadOnly) != 0)
                    return;
                break;
            }
        }
        // A field created by assignment has no attributes, so it is writable, enumerable and
        // deletable.
        addField(name, 0, value);
    }

    /**
     * Defines (or redefines) an own field with the given attributes.
     */
    public void addField(String name, int attributes, long value)
    {
        if (_fields == null)
            _fields = new LinkedHashMap();
        Property f = (Property) _fields.get(name);
        if (f == null)
            _fields.put(name, new Property(value, attributes));
        else
        {
            // Redefinition replaces both the value and the attributes and ignores ReadOnly, unlike
            // putField.
            f.value = value;
            f.attributes = attributes;
        }
    }

    public boolean deleteField(String name) throws ThrownValue
    {
        Property f = ownField(name);
        // Deleting an absent own field succeeds; prototype fields are never touched, so an
        // inherited value stays visible.
        if (f == null)
            return true;
        if ((f.attributes & DontDelete) != 0)
            return false;
        _fields.remove(name);
        return true;
    }

    /**
     * Adds a host function as a non-enumerable field under its name.
     */
    public void addHostFunction(HostFunction hf)
    {
        addField(hf.getName(), DontEnum, Value.makeObjectValue(hf));
    }

    // Elements /////////////////////////////////////////////////////////////

    public long getElement(long element) throws ThrownValue
    {
        long v;
        try
        {
            v = requestElementValue(element);
        }
        catch (BuildArgumentsException e)
        {
            return special(e);
        }
        catch (GetFunctionLengthException e)
        {
            return special(e);
        }
        if (v != Value.DEFAULT)
            return v;
        // When the hook gives no element value, the ordinary field lookup runs, prototypes
        // included, with undefined for absence.
        return getField(Convert.toInternString(element));
    }

    public void putElement(long element, long value) throws ThrownValue
    {
        // The sense is the opposite of notifyFieldChanged: true here means the subclass has
        // already stored the element.
        if (notifyElementChanged(element, value))
            return;
        putField(Convert.toInternString(element), value);
    }

    public boolean deleteElement(long element) throws ThrownValue
    {
        // Delete, own-element tests and attributes go straight to the field table; the element
        // hooks are not asked.
        return deleteField(Convert.toInternString(element));
    }

    public boolean hasOwnElement(long element) throws ThrownValue
    {
        return hasOwnField(Convert.toInternString(element));
    }

    public int getAttributesElement(long element) throws ThrownValue
    {
        return getAttributes(Convert.toInternString(element));
    }

    // Enumeration //////////////////////////////////////////////////////////

    /**
     * Adds the names of the own fields, enumerable or not, to seen, and the enumerable ones that
     * are not in seen yet to v.
     */
    void enumerateOwn(Vector v, HashSet seen)
    {
        if (_fields == null)
            return;
        for (Iterator i = _fields.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry e = (Map.Entry) i.next();
            String name = (String) e.getKey();
            // seen.add returns false for a name already met on a nearer object, so a shadowing
            // field, even a DontEnum one, hides the prototype's enumerable field of that name.
            if (seen.add(name) && (((Property) e.getValue()).attributes & DontEnum) == 0)
                v.addElement(name);
        }
    }

    /**
     * Adds the names of the enumerable fields to v, those of the prototypes too.
     */
    public void enumerate(Vector v)
    {
        enumerate(v, true);
    }

    public void enumerate(Vector v, boolean withPrototypes)
    {
        HashSet seen = new HashSet();
        // Without prototypes the loop stops after this object.
        for (ESObject o = this; o != null; o = withPrototypes ? o._prototype : null)
            o.enumerateOwn(v, seen);
    }

    /**
     * Hands the values and objects this object refers to to the collector.
     */
    void mark(Value.Marker m)
    {
        // Values supplied only through hooks are not reached here; subclasses such as ESFunction
        // extend mark for the objects they hold.
        m.object(_prototype);
        if (_fields == null)
            return;
        for (Iterator i = _fields.values().iterator(); i.hasNext();)
            m.value(((Property) i.next()).value);
    }

    // Conversion ///////////////////////////////////////////////////////////

    /**
     * [[DefaultValue]] of ES3 section 8.6.2.6.
     */
    long defaultValue(int hint) throws ThrownValue
    {
        // A string hint tries toString before valueOf; any other hint tries valueOf first.
        String first = hint == Convert.HINT_STRING ? Names.toString : Names.valueOf;
        String second = hint == Convert.HINT_STRING ? Names.valueOf : Names.toString;
        for (int i = 0; i < 2; i++)
        {
            // A field that is not a function is skipped, and a call that returns an object moves
            // on to the other method; if neither gives a primitive, a TypeError is thrown.
            ESFunction f = Value.checkIfFunctionValue(getField(i == 0 ? first : second));
            if (f != null)
            {
                long rc = Context.callFunction(f, this, Names.NoParms, 0, 0, false);
                if (Value.getType(rc) != Value.OBJECT)
                    return rc;
            }
        }
        throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeNoDefaultValue));
    }

    /**
     * The text of the object's default value.
     */
    public String defaultValue() throws ThrownValue
    {
        // Uses the no-hint order, valueOf and then toString, and converts the primitive to text,
        // so a valueOf that returns 5 gives "5".
        return Convert.toString(defaultValue(Convert.HINT_NONE));
    }
}
