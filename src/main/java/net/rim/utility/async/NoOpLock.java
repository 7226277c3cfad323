package net.rim.utility.async;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * Implementation of Lock which does not actually do anything with locks,
 * and so is in effect equivalent to running on a single thread.
 */
public final class NoOpLock implements Lock {
	private static final Lock INSTANCE = new NoOpLock();
	public static final Condition CONDITION = new NoOpCondition();
	public static Lock getInstance() {
		return INSTANCE;
	}
	@Override
	public void lock() { }
	@Override
	public void lockInterruptibly() { }
	@Override
	public Condition newCondition() { return CONDITION; }
	@Override
	public boolean tryLock() { return true;	}
	@Override
	public boolean tryLock(long time, TimeUnit unit) { return true;	}
	@Override
	public void unlock() { }
}
