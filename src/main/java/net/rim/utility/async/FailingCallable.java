/*
 * Callable whose call always fails with an Exception, thrown unchecked through rethrow so call
 * need not declare it.
 */
package net.rim.utility.async;

import java.util.concurrent.Callable;

class FailingCallable implements Callable {
	@Override
	public Object call() {
		try {
			throw new Exception("ResultFuture was not initialized as an async task");
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	private static <T extends Throwable>RuntimeException rethrow(Throwable e) throws T {
		throw (T)e;
	}
}
