/*
 * Represents a breakpoint on one source line that may map to several debug addresses. All
 * addresses are kept in insertion order, and the first one added becomes the primary address used
 * for lookups in both descriptions.
 */
package net.rim.ide;

import java.util.Vector;

import net.rim.tools.compiler.debug.DebugMethod;

/**
 * This class represents a breakpoint that may have more than one location
 */
class CodeBreak extends SourceBreak
{
    /**
     * Duplicates are not filtered; isAt matches entries with equals.
     */
    private Vector _locations;
    /**
     * Set only by the first addWhere and never cleared, so it can remain after removeLocation
     * drops that address.
     */
    DebugAddress _location0;

    static private ObjectCounter _objectCounter = new ObjectCounter("CodeBreak");


    public void finalize() throws Throwable 
    {
        _objectCounter.count(-1);
        super.finalize();
    }


    CodeBreak( DebugAddress where, SourceLine line )
    {
        super( line );
        _objectCounter.count(1);
        
        _locations = new Vector();
        addWhere( where );
    }


    void addWhere( DebugAddress where )
    {
        _locations.addElement(where);

        if( _location0 == null )
            _location0 = where;
    }


    int getNumLocations()
    {
        return _locations.size();
    }


    DebugAddress getLocation( int i )
    {
        return (DebugAddress) _locations.elementAt(i);
    }


    void removeLocation( DebugAddress where )
    {
        // removeElement drops only the first equal entry.
        _locations.removeElement(where);
    }


    boolean isAt( DebugAddress where )
    {
        for( int i=0; i<_locations.size(); ++i )
            if( ((DebugAddress) _locations.elementAt(i)).equals( where ) )
                return true;
        return false;
    }

    /**
     * Produces "Class.method line", with the stored zero-based index shown one-based; for example,
     * index 41 gives "Foo.bar 42". Without a line, it uses the address text instead, and with no
     * method found it returns only the address.
     */
    String getDescription( DebugAPI debugAPI )
    {
        DebugMethod method = debugAPI.getDebugMethod( _location0 );
        if( method == null )
            return _location0.toString();
        String name = debugAPI.resolveClassType( method.getClassType() ).getShortName() + ".";
        name = name + method.getName();
        SourceLine line = getLine();
        if( line != null )
            return name + " " + ( line.getIndex()+1 );
        return name + " " + _location0.toString();
    }

    /**
     * Same as getDescription, but with the full class name and the method's display name.
     */
    String getLongDescription( DebugAPI debugAPI )
    {
        DebugMethod method = debugAPI.getDebugMethod( _location0 );
        if( method == null )
            return _location0.toString();
        String name = debugAPI.resolveClassType( method.getClassType() ).getFullName() + ".";
        name = name + method.getDisplayName();
        SourceLine line = getLine();
        if( line != null )
            return name + " " + ( line.getIndex()+1 );
        return name + " " + _location0.toString();
    }
}
