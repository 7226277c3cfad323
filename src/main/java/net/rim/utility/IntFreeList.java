package net.rim.utility;

/**
 * A free list of integer indexes backed by an array. Indexes are allocated from the head of the list and
 * released to its tail. The allocate method returns -1 if no index is free.
 */
public class IntFreeList {
    // Internal array representing linked list nodes
    private int[] _vector;
    
    // Index of the head of the free list
    private int head;
    
    // Index of the tail of the free list
    private int tail;
    
    // Default initial capacity of the array
    private static final int DEFAULT_CAPACITY = 1000;
    
    // Nil value for the linked list representation
    public static final int NIL = -1;
    
    // Marks a slot as allocated
    private static final int FREEMARK = -2;
    
    /**
     * Constructs a new linked list with the specified initial capacity.
     *
     * @param initialCapacity Initial capacity of the array
     */
    public IntFreeList(int initialCapacity) {
        // At least one slot is required. With zero, tail becomes -1 and writing the end marker
        // throws ArrayIndexOutOfBoundsException.
        _vector = new int[initialCapacity];
        
        initFreeList();
    }
    
    /**
     * Constructs a new linked list with default initial capacity
     */
    public IntFreeList() {
        this(DEFAULT_CAPACITY);
    }
    
    /**
     * Allocates a free element in the linked list.
     *
     * @return -1 if the allocation is not successful, otherwise the index of the result.
     */
    public long allocate() {
        int head;
        // The tail can be allocated only when it is also the head, which empties the list. So tail
        // is valid whenever head is not NIL.
        if (this.head == NIL) {
            return NIL;
        }
        head = this.head;
        // Each free slot holds the index of the next free one, so the head advances to its
        // successor.
        this.head = _vector[this.head];
        // The mark lets release reject indexes that are not allocated, including a second release
        // of the same index.
        _vector[head] = FREEMARK;
        
        return head;
    }
    
    /**
     * Deallocate an element given the specified index.
     *
     * @param index The index of the element to be removed
     */
    public void release(long index) {
        int compactIndex = (int) index;
        
        // Ignore indexes that are out of range or not allocated
        if (compactIndex < 0 || compactIndex >= _vector.length
                || _vector[compactIndex] != FREEMARK) {
            return;
        }
        
        // Append the index to the tail of the free list
        if (head == NIL) {
            // On an empty list the tail is stale, so both ends are reset to the released index.
            tail = compactIndex;
            this.head = compactIndex;
            _vector[tail] = -1;
        } else {
            // The old tail held NIL, which moves to the new tail.
            _vector[compactIndex] = _vector[tail];
            _vector[tail] = compactIndex;
            tail = compactIndex;
        }
        
    }
    
    /**
     * Counts the entries that are not allocated.
     *
     * @return The number of free entries, including the end of the free list.
     */
    public int countUsed() {
        int count = 0;
        
        int value = FREEMARK;
        
        for (int i = 0; i < _vector.length; i++) {
            value = _vector[i];
            // A new list of 1000 gives 1000: every free slot, the one holding NIL included.
            if (value != IntFreeList.FREEMARK) {
                ++count;
            }
        }
        
        return count;
    }
    
    /**
     * Links all slots of the array into the free list.
     */
    private void initFreeList() {
        // The free list starts at the first slot
        head = 0;
        
        // and ends at the last one
        tail = _vector.length - 1;
        
        // Each slot points to the next one
        for (int i = 0; i < tail; ++i) {
            _vector[i] = i + 1; // i + 1 is the nextIndex value
        }
        
        // The last slot ends the free list
        _vector[tail] = NIL;
    }
}
