/*
 * A growable int stack. top indexes the last pushed element and is -1 when the stack is empty;
 * peek and pop throw EmptyStackException in that state.
 */
package net.rim.utility.httpcompression;

import java.util.EmptyStackException;

/**
 * A stack of integers, backed by an array.
 */
class IntStack2
{
    private static final int DEFAULT_SIZE    = 10;
    private static final double GROWTH_FACTOR = 1.5;

    // Use a default capacity, and allow for future growth if needed.
    int[] _stack = new int[DEFAULT_SIZE]; 
    int top = -1;

    /**
     * Determines whether or not the stack is empty.
     */
    boolean isEmpty()
    {
        return top < 0;
    }

    /**
     * Gets the value of the top element in this stack.
     */
    int peek()
    {
        if (top < 0) throw new EmptyStackException();
        return _stack[top];
    }

    /**
     * Removes the top element in this stack and returns its value.
     */
    int pop()
    {
        if (top < 0) throw new EmptyStackException();
        return _stack[top--];
    }

    /**
     * Places the specified value at the top of this stack.
     */
    void push(int value)
    {
        // Grows only when full, to 1.5 times the current length cast to int: 10, 15, 22, 33 and so
        // on.
        if (top == _stack.length - 1) resize((int) (_stack.length * GROWTH_FACTOR));
        _stack[++top] = value;
    }

    /** Internal method to grow the array to the specified capacity. */
    void resize(int capacity)
    {
        int[] newArray = new int[capacity];
        // When growing, the whole old array is copied; with a smaller capacity, only its first
        // elements are kept.
        int copySize = Math.min(_stack.length, newArray.length);
        System.arraycopy(_stack, 0, newArray, 0, copySize);
        _stack = newArray;
    }
}
