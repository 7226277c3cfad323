/*
 * Set of ints stored in an IntVector in insertion order. add checks contains first so each value
 * is stored once, which makes add, remove and contains linear scans.
 */
package net.rim.ippp.util;

public class IntSet
{
    private static final int DEFAULT_CAPACITY = 10;
    private IntVector backing;

    public IntSet()
    {
        this(DEFAULT_CAPACITY);
    }
    
    public IntSet(int initialCapacity)
    {
        backing = new IntVector(initialCapacity);
    }
    
    public boolean add(int value)
    {
        // A duplicate returns false and leaves the set unchanged.
        if (!backing.contains(value))
        {
            backing.add(value);
            return true;
        }
        
        return false;
    }
    
    public boolean remove(int value)
    {
        return backing.removeValue(value);
    }
    
    public boolean contains(int value)
    {
        return backing.contains(value);
    }
    
    public boolean isEmpty()
    {
        return backing.isEmpty();
    }
    
    public int size()
    {
        return backing.size();
    }
    
    public int[] toArray()
    {
        // Returns a new array in insertion order.
        return backing.toArray();
    }
}
