package net.rim.utility;

/**
 * A primitive-based array that dynamically grows as elements are added. This class stores integers in an
 * internal array that automatically resizes when capacity is reached.
 */
public class IntArrayList {
    // Default initial capacity of the array
    private static final int DEFAULT_CAPACITY = 8;

    // Growth factor when the array needs to be resized
    private static final double GROWTH_FACTOR = 1.5;

    // Array to store the integers
    private int[] elements = new int[DEFAULT_CAPACITY];

    // Number of elements in the list
    private int count = 0;

    /**
     * Constructs an empty list with the default initial capacity.
     */
    public IntArrayList() {
        this(DEFAULT_CAPACITY);
    }
    
    /**
     * Constructs an empty list. The requested capacity is not used; the list always starts with the
     * default capacity.
     *
     * @param initialCapacity The requested initial capacity of the list
     */
    public IntArrayList(int initialCapacity) {
    }
    
    /**
     * Inserts an element at the specified position in this list.
     *
     * @param index   The index at which the element is to be inserted
     * @param element The element to be inserted
     * @return true if the element was inserted successfully
     * @throws ArrayIndexOutOfBoundsException if the index is out of range
     */
    public boolean insert(int index, int element) {
        // Check if we need to resize the array
        if (count >= elements.length) {
            // After this there is always a free slot at index count.
            resize();
        }
        
        // Check if index is out of bounds
        if (index < 0 || index > count) {
            // index == count is allowed and appends.
            throw new ArrayIndexOutOfBoundsException(index);
        }
        
        // If we're not inserting at the end, shift elements to make room
        if (index < count) {
            // Shifts the tail right by one; for example, inserting at 1 into [a, b, c] moves b and
            // c to 2 and 3. arraycopy handles the overlapping ranges.
            System.arraycopy(elements, index, elements, index + 1, count - index);
        }
        
        // Insert the element and increment the count
        elements[index] = element;
        count++;
        
        return true;
    }
    
    /**
     * Adds an element to the end of this list.
     *
     * @param element The element to be added
     */
    public void add(int element) {
        insert(count, element);
    }
    
    /**
     * Removes the first occurrence of the specified element from this list.
     *
     * @param element The element to be removed
     * @return true if the element was found and removed, false otherwise
     */
    public boolean removeValue(int element) {
        // Find the first occurrence of the element
        for (int i = 0; i < count; i++) {
            // Compares by value. Only the first match is removed.
            if (elements[i] == element) {
                // Remove it by shifting elements
                removeAt(i);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Removes the element at the specified position in this list.
     *
     * @param index The index of the element to be removed
     * @return The element that was removed
     * @throws ArrayIndexOutOfBoundsException if the index is out of range
     */
    public int removeAt(int index) {
        // Check if index is out of bounds
        if (index < 0 || index >= count) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        
        // Store the element being removed
        int removed = elements[index];
        
        // Shift elements to fill the gap
        if (index + 1 < count) {
            // Shifts the tail left by one. Removing the last element needs no copy.
            System.arraycopy(elements, index + 1, elements, index, count - index - 1);
        }
        
        // Decrement the count
        count--;
        
        return removed;
    }
    
    /**
     * Checks if the specified element is in this list.
     *
     * @param element The element to check for
     * @return true if the element is in the list, false otherwise
     */
    public boolean contains(int element) {
        for (int i = 0; i < count; i++) {
            if (elements[i] == element) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Returns the element at the specified position in this list.
     *
     * @param index The index of the element to return
     * @return The element at the specified position
     * @throws ArrayIndexOutOfBoundsException if the index is out of range
     */
    public int get(int index) {
        // Check if index is out of bounds
        if (index < 0 || index >= count) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        
        return elements[index];
    }
    
    /**
     * Returns the number of elements in this list.
     *
     * @return The size of the list
     */
    public int size() {
        return count;
    }
    
    /**
     * Returns true if this list is empty, false otherwise.
     *
     * @return true if the list is empty, false otherwise
     */
    public boolean isEmpty() {
        return count == 0;
    }
    
    /**
     * Removes all elements from this list.
     */
    public void clear() {
        // Old values stay in the array but cannot be read, since every access is bounded by count.
        count = 0;
    }
    
    /**
     * Returns an array containing all of the elements in this list in proper sequence.
     *
     * @return An array containing all the elements in the list
     */
    public int[] toArray() {
        // Returns a new array of exactly size() elements. Changes to it do not affect the list.
        int[] result = new int[count];
        System.arraycopy(elements, 0, result, 0, count);
        return result;
    }
    
    /**
     * Resizes the internal array by growing it by the growth factor.
     */
    private void resize() {
        // Capacity 8 becomes 12, then 18, 27 and 40. The length never drops below 8, so each step
        // grows it by at least 4. Only the first count slots are copied.
        int newCapacity = (int) (elements.length * GROWTH_FACTOR);
        int[] newElements = new int[newCapacity];
        System.arraycopy(elements, 0, newElements, 0, count);
        elements = newElements;
    }
}
