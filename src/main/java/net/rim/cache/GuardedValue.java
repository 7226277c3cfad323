package net.rim.cache;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Simple class for storing a value which is guarded by a read write lock. The
 * get(), lock() and unlock() methods acquire/release the read lock of that
 * lock, and set() acquires/releases the write lock.
 */

public class GuardedValue
{
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private Object value;

    public GuardedValue(Object value)
    {
        this.value = value;
    }

    public void set(Object value)
    {
        // set() and get() cannot throw while the lock is held, so the unlock is always reached.
        lock.writeLock().lock();
        this.value = value;
        lock.writeLock().unlock();
    }

    public Object get()
    {
        lock.readLock().lock();
        Object result = this.value;
        lock.readLock().unlock();
        return result;
    }

    /**
     * Each lock() must be matched by unlock() on the same thread. Unlocking a read lock that is
     * not held throws IllegalMonitorStateException.
     */
    public void lock()
    {
        lock.readLock().lock();
    }

    public void unlock()
    {
        lock.readLock().unlock();
    }
}
