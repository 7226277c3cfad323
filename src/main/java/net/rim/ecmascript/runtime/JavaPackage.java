/*
 * Resolves dotted names lazily. Each field read tries to load the class with the full dotted name,
 * and otherwise yields a deeper package. The result is cached as a non-enumerable field.
 */
package net.rim.ecmascript.runtime;

/**
 * A Java package seen from a script (Packages.java.util, java.io ...): its fields are its classes
 * and sub-packages.
 */
class JavaPackage extends ESObject
{
    private String _name;

    JavaPackage(String name)
    {
        super(Names.JavaPackage);
        _name = name;
    }

    public long requestFieldValue(String id) throws ThrownValue
    {
        // toString, valueOf and already cached fields go to the normal lookup. An empty package
        // name means the root, so its members are top-level names.
        if (ownField(id) != null || id.equals(Names.toString) || id.equals(Names.valueOf))
            return Value.DEFAULT;
        String name = _name.length() == 0 ? id : _name + "." + id;
        ESObject member;
        try
        {
            member = new JavaClass(Class.forName(name));
        }
        catch (ClassNotFoundException e)
        {
            member = new JavaPackage(name);
        }
        catch (LinkageError e)
        {
            member = new JavaPackage(name);
        }
        long v = Value.makeObjectValue(member);
        addField(id, DontEnum, v);
        return v;
    }

    long defaultValue(int hint)
    {
        return Value.makeStringValue("[JavaPackage " + _name + "]");
    }
}
