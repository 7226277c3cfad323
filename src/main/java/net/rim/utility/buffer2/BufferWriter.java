/*
 * Writes into the owner ExpandableBuffer under its lock. Before each write it switches the buffer
 * from reading to writing mode when needed and grows it toward maxCapacity. Free space depends on
 * the mode. In WRITING, remaining() is free room. Otherwise remaining() is unread data, so the
 * free room is capacity minus that.
 */
package net.rim.utility.buffer2;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import net.rim.utility.buffer.ByteBufferWriter;
import net.rim.utility.buffer.ByteSource;

/**
 * Writes to an ExpandableBuffer, growing it up to its maximum capacity.
 */
final class BufferWriter extends ByteBufferWriter {

    final ExpandableBuffer owner;

    BufferWriter(final ExpandableBuffer owner) {
        super();
        this.owner = owner;
    }

    public int getAvailable() {
        owner.lock.lock();
        try {
            owner.checkNotDone();
            // Counts only room in the current allocation; remaining() below also adds the growth
            // still allowed.
            return (owner.state == BufferState.WRITING) ?
                    owner.buffer.remaining() :
                    (owner.buffer.capacity() - owner.buffer.remaining());
        } finally {
            owner.lock.unlock();
        }
    }

    @Override
    public int remaining() {
        owner.lock.lock();
        try {
            owner.checkNotDone();
            int bufLen = (owner.state == BufferState.WRITING) ?
                    owner.buffer.remaining() :
                    (owner.buffer.capacity() - owner.buffer.remaining());
            // Adds the room the buffer may still grow. For example, capacity 1024, maximum 4096
            // and 100 free bytes in WRITING mode give 100 + 3072 = 3172.
            bufLen += owner.maxCapacity - owner.buffer.capacity();
            return bufLen;
        } finally {
            owner.lock.unlock();
        }
    }

    @Override
    public void transferFrom(final ByteSource source, final int length) {
        owner.lock.lock();
        try {
            ensureCapacity(length);
            super.transferFrom(source, length);
        } finally {
            owner.lock.unlock();
        }
    }

    @Override
    public void write(final byte data[], final int offset, final int length) {
        owner.lock.lock();
        try {
            ensureCapacity(length);
            owner.buffer.put(data, offset, length);
        } finally {
            owner.lock.unlock();
        }
    }

    @Override
    public void writeByte(final byte value) {
        owner.lock.lock();
        try {
            ensureCapacity(1);
            owner.buffer.put(value);
        } finally {
            owner.lock.unlock();
        }
    }

    @Override
    protected ByteBuffer buf() {
        // Reserves at least one free byte first, switching to writing mode or growing as needed,
        // before the raw buffer is handed out.
        ensureCapacity(1);
        return owner.buffer.buf();
    }

    private void ensureCapacity(final int bytes) {
        owner.checkNotDone();
        // Leaving read mode keeps any unread bytes by compacting them to the front; an empty
        // buffer is simply cleared.
        if (owner.state == BufferState.READING) {
            if (owner.buffer.remaining() > 0) {
                owner.buffer.compact();
            } else {
                owner.buffer.clear();
            }
            owner.state = BufferState.WRITING;
        }
        final int available = owner.buffer.remaining();
        if (available < bytes) {
            final int missing = bytes - available;
            final int capacity = owner.buffer.capacity();
            final int freeing = owner.maxCapacity - capacity;
            // Grows only if the missing bytes fit under maxCapacity; the new capacity is double
            // the old one or enough for the missing bytes if that is more, capped at maxCapacity,
            // e.g. 1024 with maximum 4096 and a few missing bytes becomes 2048.
            // Otherwise BufferOverflowException is thrown.
            if (freeing >= missing) {
                final int newCapacity = Math.min(Math.max(capacity << 1, capacity + missing), owner.maxCapacity);
                owner.buffer.expand(0, newCapacity);
            } else {
                throw new BufferOverflowException();
            }
        }
    }
}
