/*
 * Wraps an integer stack of element codes; top returns -1 instead of peeking when the stack is
 * empty, while pop and push pass straight through.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import net.rim.protocol.http.content.transcoder.vnd.rim.html.intcollections.IntStack;

final class ElementStack
{
    private IntStack stack;

    ElementStack()
    {
        stack = new IntStack();
    }

    int top()
    {
        if ( stack.size() > 0 )
            return stack.peek();
        return -1;
    }

    void pop()
    {
        stack.pop();
    }

    void push( int val )
    {
        stack.push( val );
    }
}
