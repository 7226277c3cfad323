/*
 * Adapts an Iterator to the older Enumeration interface by forwarding hasMoreElements and
 * nextElement to hasNext and next; any exception from the iterator passes through unchanged.
 */
package net.rim.ippp.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * IteratorEnumeration converts Iterators to Enumerations.
 */
public class IteratorEnumeration implements Enumeration
{
    private Iterator iterator;

    public IteratorEnumeration(Iterator iterator)
    {
        this.iterator = iterator;
    }

    // Enumeration implementation
    //

    public boolean hasMoreElements()
    {
        return this.iterator.hasNext();
    }

    public Object nextElement()
    {
        return this.iterator.next();
    }
}
