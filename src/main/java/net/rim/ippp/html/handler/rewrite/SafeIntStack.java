package net.rim.ippp.html.handler.rewrite;

import net.rim.ippp.transcode.html.chars.IntStack;

/**
 * Wraps IntStack so that reading an empty stack yields -1 instead of reaching into it.
 */
public final class SafeIntStack {
    private IntStack stack = new IntStack();

    /**
     * Returns the top value, or -1 if the stack is empty.
     */
    public int pop() {
        if (stack.size() > 0) {
            return stack.peek();
        } else {
            return -1;
        }
    }

    public void clear() {
        stack.pop();
    }

    public void push(int value) {
        stack.push(value);
    }
}
