/*
 * Gives each distinct object a dense integer index in first-seen order. The hashtable maps an
 * object to its index for lookup, and the vector holds the objects by index, so get(i) reverses
 * add.
 */
package net.rim.ecmascript.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public
class IndexHash
{
    public int size()          { return _v.size(); }
    public Enumeration elements() { return _v.elements(); }
    public Object get( int i ) { return _v.elementAt( i ); }

/////////////////////////////////////////////////////////////////

    private Vector _v = new Vector();
    /**
     * Next index to hand out; it always equals the vector's size.
     */
    private int _index = 0;
    private Hashtable _h = new Hashtable();

    /**
     * Returns the existing index for an object already present by equals and hashCode; otherwise
     * assigns the next one, so indices run 0 to size()-1 with no gaps.
     */
    public
    int add( Object obj )
    {
        Integer i = (Integer)_h.get( obj );
        if( i == null )
        {
            i = new Integer( _index++ );
            _h.put( obj, i );
            _v.addElement( obj );
        }
        return i.intValue();
    }

    public
    int getIndex( Object obj )
    {
        Integer i = (Integer)_h.get( obj );
        if( i == null ) return -1;
        return i.intValue();
    }
}
