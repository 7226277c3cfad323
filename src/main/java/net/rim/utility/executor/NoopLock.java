/*
 * Lock that never blocks or holds anything: lock and unlock return immediately, both tryLock forms
 * always succeed, and newCondition hands back the shared NO_CONDITION. One instance is shared
 * through getInstance.
 */
package net.rim.utility.executor;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public final class NoopLock implements Lock {

    private static final Lock INSTANCE = new NoopLock();
    public static final Condition NO_CONDITION = new NoOpCondition();

    public static Lock getInstance() {
        return INSTANCE;
    }

    @Override
    public void lock() {
        //no-op
    }

    @Override
    public void lockInterruptibly() {
        //no-op
    }

    @Override
    public Condition newCondition() {
        return NO_CONDITION;
    }

    @Override
    public boolean tryLock() {
        return true;
    }

    @Override
    public boolean tryLock(long timeout, TimeUnit unit) {
        return true;
    }

    @Override
    public void unlock() {
        //no-op
    }
}
