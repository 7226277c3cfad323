package net.rim.utility;

/**
 * A set implementation that stores primitive integers.
 */
public class IntSet {
    // Default initial capacity of the set
    private static final int DEFAULT_CAPACITY = 10;

    // Internal list to store the integers
    private IntArrayList list;

    /**
     * Constructs an empty set with the default initial capacity.
     */
    public IntSet() {
        this(DEFAULT_CAPACITY);
    }

    /**
     * Constructs an empty set.
     *
     * @param initialCapacity The capacity passed to the backing list
     */
    public IntSet(int initialCapacity) {
        // The backing list ignores the requested capacity and starts at its default size.
        list = new IntArrayList(initialCapacity);
    }

    /**
     * Adds an integer to the set.
     *
     * @param value The integer to add
     * @return true if the integer was added successfully (not already in the set), false otherwise
     */
    public boolean add(int value) {
        // Linear scan, so add, remove and contains take time proportional to size(). Rejecting
        // duplicates keeps each value at most once.
        if (!list.contains(value)) {
            list.add(value);
            return true;
        }
        return false;
    }

    /**
     * Removes an integer from the set.
     *
     * @param value The integer to remove
     * @return true if the integer was removed, false if it wasn't in the set
     */
    public boolean remove(int value) {
        // The list never holds duplicates, so removing the first match removes the value entirely.
        return list.removeValue(value);
    }

    /**
     * Checks if the set contains the specified integer.
     *
     * @param value The integer to check for
     * @return true whether the integer exists in the set
     */
    public boolean contains(int value) {
        return list.contains(value);
    }

    /**
     * Returns true whether the set is empty.
     *
     * @return true whether the set is empty
     */
    public boolean isEmpty() {
        return list.isEmpty();
    }

    /**
     * Returns the number of elements in the set.
     *
     * @return The current size of the set
     */
    public int size() {
        return list.size();
    }

    /**
     * Returns an array containing all the elements in the set.
     *
     * @return An array containing all the elements in the set
     */
    public int[] toArray() {
        return list.toArray();
    }
}
