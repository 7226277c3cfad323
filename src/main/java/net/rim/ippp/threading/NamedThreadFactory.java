/*
 * Names each new thread as the prefix plus a counter from 0, so prefix Worker yields Worker0, then
 * Worker1.
 */
package net.rim.ippp.threading;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
	private String name;
	private int counter = 0;

	public NamedThreadFactory(String p_threadName) {
		name = p_threadName;
	}

	public Thread newThread(Runnable r) {
		Thread t = new Thread(r);
		t.setName(name + (counter++));
		return t;
	}

}
