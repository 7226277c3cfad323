/*
 * Declares a named marker that can hold references to other markers and be searched for one,
 * either by object or by name.
 */
package org.slf4j;

import java.util.Iterator;

public interface Marker
{
    public static final String a = "*";
    public static final String b = "+";
    
    String getName();
    
    void add(final Marker reference);
    
    boolean remove(final Marker reference);
    
    boolean hasChildren();
    
    Iterator iterator();
    
    boolean contains(final Marker other);
    
    boolean contains(final String name);
}
