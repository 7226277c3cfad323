package net.rim.ecmascript.runtime;

import java.util.Vector;

/**
 * Enumerator over the elements collected from an object.
 */
class ObjectEnumerator extends ESObject
{
    /**
     * Field initializers run before the constructor body, so the Vector already exists when
     * enumerate fills it.
     */
    private Vector _v = new Vector();
    private int _index;
    private int _size;

    /**
     * Create enumerator for obj.
     */
    ObjectEnumerator(ESObject obj)
    {
        obj.enumerate(_v);
        // The size is fixed here, so later changes to obj are not seen by this enumerator.
        _size = _v.size();
        _index = 0;
    }

    /**
     * Is there a next element?
     */
    boolean hasNextElement()
    {
        return _index < _size;
    }

    /**
     * Request next element.
     */
    Object nextElement()
    {
        // There is no bounds check here; reading past the end throws
        // ArrayIndexOutOfBoundsException from Vector.elementAt, so test hasNextElement first.
        return _v.elementAt(_index++);
    }
}
