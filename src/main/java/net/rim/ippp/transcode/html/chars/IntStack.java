package net.rim.ippp.transcode.html.chars;

/**
 * 
 * Simple stack implementation based on IntList
 *
 */
public class IntStack extends IntList {
    public IntStack() {
        super();
    }

    public IntStack(int initialCapacity) {
        super(initialCapacity);
    }

    public int push(int item) {
        add(item);
        return item;
    }

    /**
     * On an empty stack, peek throws before anything is removed, so size is unchanged.
     */
    public int pop() {
        int item = peek();
        removeAt(size() - 1);
        return item;
    }

    public int peek() {
        return get(size() - 1);
    }

    /**
     * Returns the shortest distance of the given int to the top of the stack, or -1 if the stack does not contain it.
     */
    public int depthOf(int item) {
        int index = lastIndexOf(item);
        if (index >= 0) {
            return size() - index;
        }

        return -1;
    }
}
