/*
 * Growable list of primitive ints that avoids boxing; size counts the used slots and the backing
 * array may be larger.
 */
package net.rim.ippp.transcode.html.chars;

/**
 * Primitive int list implementation. <c>IntList</c> provides list operations. 
 *
 */
public class IntList {
    private static final int DEFAULT_CAPACITY = 10;

    private int[] elements;

    private int size;

    public IntList() {
        this(DEFAULT_CAPACITY);
    }

    public IntList(int initialCapacity) {
        elements = new int[initialCapacity];
        size = 0;
    }

    public int size() {
        return size;
    }

    /**
     * Shrinks capacity to size; with size 0 the array becomes empty and the next insert regrows it
     * to DEFAULT_CAPACITY.
     */
    public void trimToSize() {
        int[] newElements = new int[size];
        System.arraycopy(elements, 0, newElements, 0, size);
        elements = newElements;
    }

    public void add(int item) {
        insert(item, size);
    }

    public void set(int item, int index) {
        elements[index] = item;
    }

    public int get(int index) {
        return elements[index];
    }

    /**
     * Returns the backing array itself, so slots past size() are included unless trimToSize ran
     * first, and later writes through the list show up in it.
     */
    public int[] toArray() {
        return elements;
    }

    /**
     * Doubles capacity when full, e.g. 10 then 20 then 40, with a zero-length array becoming 10.
     * The index must lie in 0..size; elements from index onward shift right by one.
     */
    public void insert(int item, int index) {
        if (size == elements.length) {
            int[] newElements = new int[size == 0 ? DEFAULT_CAPACITY : size * 2];
            System.arraycopy(elements, 0, newElements, 0, size);
            elements = newElements;
        }

        if (index < size) {
            System.arraycopy(elements, index, elements, index + 1, size - index);
        }

        elements[index] = item;
        size++;
    }

    /**
     * Shifts the elements after index left by one; the old last value stays in the array beyond
     * size.
     */
    public void removeAt(int index) {
        int realSize = size - 1;
        if (index < realSize) {
            System.arraycopy(elements, index + 1, elements, index, (realSize) - index);
        }
        size--;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int indexOf(int item) {
        return indexOfFrom(item, 0);
    }

    public int indexOfFrom(int item, int index) {
        for (int i = index; i < size; i++) {
            if (elements[i] == item) {
                return i;
            }
        }
        return -1;
    }

    public int lastIndexOf(int item) {
        return lastIndexOfFrom(item, size - 1);
    }

    /**
     * Scans backward from index, so index must be below size or an array bound.
     */
    public int lastIndexOfFrom(int item, int index) {
        for (int i = index; i >= 0; i--) {
            if (elements[i] == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps the array and its old values; only size resets.
     */
    public void clear() {
        size = 0;
    }
}
