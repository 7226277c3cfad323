/*
 * Growable list of primitive ints in which only the first size array entries are live. insert and
 * removeAt shift the tail with System.arraycopy, and grow enlarges the array by half when it is
 * full. IntSet relies on the linear scans in contains and removeValue.
 */
package net.rim.ippp.util;

/**
 * IntVector is an automatically-sizing list of ints.
 */
public class IntVector
{
    // The following are used as defaults for the internal list
    //
    private static final int DEFAULT_CAPACITY = 8;
    /**
     * The product is truncated to an int, so capacity goes 8 → 12 → 18 → 27.
     */
    private static final double GROWTH_FACTOR = 1.5;

    // Internal storage
    //
    private int[] elements = new int[DEFAULT_CAPACITY];
    private int size = 0;

    public IntVector(int initialCapacity)
    {
    }
    
    /**
     * Creates an IntVector with the default DEFAULT_CAPACITY.
     */
    public IntVector()
    {
        this(DEFAULT_CAPACITY);
    }

    /**
     * Insert an element at the given position.
     */
    public boolean insert(int idx, int element)
    {
        // Grow the list if necessary
        if(size >= elements.length)
            grow();

        // Verify bounds
        if (idx < 0 || idx > size)
            throw new ArrayIndexOutOfBoundsException(idx);

        // Insert it
        if (idx < size)
            System.arraycopy(elements, idx, elements, idx + 1, size - idx);

        // The elements [idx, size) were moved right by one slot, so insert(1, x) on [a, b, c]
        // gives [a, x, b, c]; growth runs before the bounds check, so a rejected insert into a
        // full list still enlarges it.
        elements[idx] = element;
        size++;
        
        return true;
    }

    /**
     * Add an element to the end of the collection.
     */
    public void add(int element)
    {
        // Appending at index size always passes the bounds check.
        insert(size, element);
    }

    public boolean removeValue(int element)
    {
        for(int i = 0; i < size; i++)
        {
            if(elements[i] == element)
            {
                // Only the first occurrence is removed, and the elements after it shift left.
                removeAt(i);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Remove an item by index.
     */
    public int removeAt(int idx)
    {
        // Verify bounds
        if (idx < 0 || idx >= size)
            throw new ArrayIndexOutOfBoundsException(idx);

        // Remove and shift as needed
        int value = elements[idx];
        // The later elements shift left by one, so removeAt(1) on [a, x, b, c] copies two elements
        // to give [a, b, c]; removing the last element needs no copy.
        if (idx + 1 < size)
            System.arraycopy(elements, idx + 1, elements, idx, size - idx - 1);
        size--;

        return value;
    }

    /**
     * Returns true if the element is present in the collection.
     */
    public boolean contains(int element)
    {
        for (int i = 0; i < size; i++)
        {
            if (elements[i] == element)
                return true;
        }

        return false;
    }

    /**
     * Returns the element at the given index.
     */
    public int get(int idx)
    {
        if (idx < 0 || idx >= size)
            throw new ArrayIndexOutOfBoundsException(idx);
        else
            return elements[idx];
    }

    /**
     * Returns the number of elements in the collection.
     */
    public int size()
    {
        return size;
    }

    /**
     * Returns true if the collection is empty.
     */
    public boolean isEmpty()
    {
        return size == 0;
    }

    /**
     * Remove all elements from the collection.
     */
    public void clear()
    {
        // Old values stay in the array but lie beyond size, so get, contains and toArray never see
        // them.
        size = 0;
    }

    /**
     * Grow the internal array. Called when more storage
     * space is needed.
     */
    private void grow()
    {
        // Only the first size entries are copied, because the rest are not live.
        int[] newElements = new int[(int) (elements.length * GROWTH_FACTOR)];
        System.arraycopy(elements, 0, newElements, 0, size);
        elements = newElements;
    }
    
    /**
     * Returns a new array which contains the elements, in order.
     * The length of the array equals the number of elements in
     * the collection.
     */
    public int[] toArray()
    {
        // The result is a copy, so changing it does not affect the vector.
        int[] result = new int[size];
        System.arraycopy(elements, 0, result, 0, size);
        return result;
    }
}
