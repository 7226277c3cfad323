/*
 * Growable list of ints kept as boxed Integer objects in a Vector, with copies out to int or char
 * arrays.
 */
package net.rim.ecmascript.util;

import java.util.Vector;

public
class IntVector
{
    public int size() { return _v.size(); }

/////////////////////////////////////////////////////////////////

    public
    int elementAt( int i )
    {
        // Unboxes the stored Integer; an index outside 0 to size()-1 throws
        // ArrayIndexOutOfBoundsException.
        return ((Integer)_v.elementAt( i )).intValue();
    }

    public
    void setElementAt( int obj, int i )
    {
        _v.setElementAt( new Integer( obj ), i );
    }

    public
    void addElement( int obj )
    {
        _v.addElement( new Integer( obj ) );
    }

    public
    void removeAllElements()
    {
        _v.removeAllElements();
    }

    /**
     * Copies into a new array of the current size, so later changes to this list do not show in
     * the result.
     */
    public
    int[] toArray()
    {
        int n = _v.size();
        int[] ia = new int[ n ];
        for( int i = 0; i < n; i++ )
        {
            ia[i] = elementAt( i );
        }
        return ia;
    }

    /**
     * Narrows each element to char, keeping only its low 16 bits; for example, 65 becomes 'A' and
     * 65537 becomes 1.
     */
    public
    char[] toCharArray()
    {
        int n = _v.size();
        char[] ia = new char[ n ];
        for( int i = 0; i < n; i++ )
        {
            int e = elementAt( i );
            Asserts.check( (char)i == i );
            ia[i] = (char)e;
        }
        return ia;
    }


//////////////////////// PRIVATE ////////////////////////////

    private Vector _v = new Vector();
}
