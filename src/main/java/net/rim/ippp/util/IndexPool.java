/*
 * Hands out slot numbers 0..size-1 from a fixed pool using an array-backed free list. links[i]
 * holds the next free slot after i, NIL ends the list, and ALLOCATED marks a slot in use. allocate
 * takes from head and release appends to tail, so a freed slot is reused only after every slot
 * already free.
 */
package net.rim.ippp.util;

public class IndexPool
{
    private int[] links;

    private int head;
    private int tail;

    private static final int DEFAULT_SIZE = 1000;

    // Reserved link values
    public static final int NIL = -1;
    private static final int ALLOCATED = -2;

    /**
     * Create a new pool.
     *
     * @param size size of pool.
     */
    public IndexPool(int size)
    {
        links = new int[size];
        initFreeList();
    }

    /**
     * Create a new pool of default size.
     */
    public IndexPool()
    {
        this(DEFAULT_SIZE);
    }

    public long allocate()
    {
        // When every slot is taken, allocate returns NIL (-1) instead of a slot.
        if(head == NIL)
            return NIL;
        
        int slot = head;
        head = links[head];
        links[slot] = ALLOCATED;
        
        return slot;
    }

    public void release(long id)
    {
        // A second release of the same id finds the slot no longer ALLOCATED and is ignored.
        int slot = (int)id;

        // Ensure this is a valid ID (between 0 and size and allocated).
        if(slot < 0 || slot >= links.length || links[slot] != ALLOCATED)
            return;

        // An empty free list makes the released slot both head and tail.
        if(head == NIL)
        {
            tail = slot;
            head = slot;
            links[tail] = NIL;
        }
        else
        {
            // links[tail] is NIL here, so the new tail inherits the list terminator.
            links[slot] = links[tail];
            links[tail] = slot;
            tail = slot;
        }
    }

    public int count()
    {
        // This is a full scan that counts slots not marked ALLOCATED, that is, the free slots.
        int count = 0;
        int val = ALLOCATED;

        for(int i = 0; i < links.length; i++)
        {
            val = links[i];

            if(val != ALLOCATED)
                count++;
        }
        return count;
    }

    private void initFreeList()
    {
        head = 0;
        tail = links.length-1;

        // At the start every slot is free, chained in order 0→1→…→size-1.
        for(int i = 0; i < tail; i++)
            links[i] = i+1;

        links[tail] = NIL;
    }
}
