/*
 * Stand-in for the IoBuffer class of Apache MINA 2 (package org.apache.mina.common of its early
 * releases), which the build cannot take from Maven Central next to the MINA 1.1 jar the rest of
 * the server uses (both fill org.apache.mina.common). Only the members the server calls: a heap
 * byte buffer that can grow on writes and shrink back to its minimum capacity on compact.
 */
package org.apache.mina.common;

import java.nio.ByteBuffer;

public final class IoBuffer {

    private ByteBuffer buf;
    private int minimumCapacity;
    private boolean autoExpand;
    private boolean autoShrink;

    private IoBuffer(ByteBuffer buf) {
        this.buf = buf;
        this.minimumCapacity = buf.capacity();
    }

    public static IoBuffer allocate(int capacity) {
        return new IoBuffer(ByteBuffer.allocate(capacity));
    }

    /**
     * @return the buffer that currently backs this one; it is replaced when the buffer grows or
     *         shrinks
     */
    public ByteBuffer buf() {
        return buf;
    }

    public IoBuffer setAutoExpand(boolean autoExpand) {
        this.autoExpand = autoExpand;
        return this;
    }

    public IoBuffer setAutoShrink(boolean autoShrink) {
        this.autoShrink = autoShrink;
        return this;
    }

    public int minimumCapacity() {
        return minimumCapacity;
    }

    public IoBuffer minimumCapacity(int minimumCapacity) {
        if (minimumCapacity < 0) {
            throw new IllegalArgumentException("minimumCapacity: " + minimumCapacity);
        }
        this.minimumCapacity = minimumCapacity;
        return this;
    }

    public int capacity() {
        return buf.capacity();
    }

    public int position() {
        return buf.position();
    }

    public int remaining() {
        return buf.remaining();
    }

    public IoBuffer clear() {
        buf.clear();
        return this;
    }

    public IoBuffer flip() {
        buf.flip();
        return this;
    }

    /**
     * Moves the unread bytes to the front; with auto shrink on, a buffer whose content fills at
     * most a quarter of it is halved, never below the minimum capacity.
     */
    public IoBuffer compact() {
        int remaining = buf.remaining();
        int capacity = buf.capacity();
        if (autoShrink && capacity > minimumCapacity && remaining <= capacity >>> 2) {
            int newCapacity = Math.max(minimumCapacity, Math.max(remaining, capacity >>> 1));
            ByteBuffer smaller = ByteBuffer.allocate(newCapacity);
            smaller.put(buf);
            buf = smaller;
            return this;
        }
        buf.compact();
        return this;
    }

    /**
     * Makes room for expectedRemaining bytes from pos: the capacity grows to the next power of two
     * that holds them, and the limit moves up to pos + expectedRemaining if it is below. Content
     * and position stay.
     */
    public IoBuffer expand(int pos, int expectedRemaining) {
        int end = pos + expectedRemaining;
        if (end > buf.capacity()) {
            int newCapacity = Integer.highestOneBit(end);
            if (newCapacity < end) {
                newCapacity <<= 1;
            }
            if (newCapacity < 0) {
                newCapacity = Integer.MAX_VALUE;
            }
            ByteBuffer larger = ByteBuffer.allocate(newCapacity);
            int position = buf.position();
            int limit = buf.limit();
            buf.clear();
            larger.put(buf);
            larger.limit(limit);
            larger.position(position);
            buf = larger;
        }
        if (end > buf.limit()) {
            buf.limit(end);
        }
        return this;
    }

    public IoBuffer put(byte value) {
        autoExpand(1);
        buf.put(value);
        return this;
    }

    public IoBuffer put(byte[] src, int offset, int length) {
        autoExpand(length);
        buf.put(src, offset, length);
        return this;
    }

    private void autoExpand(int length) {
        if (autoExpand) {
            expand(buf.position(), length);
        }
    }
}
