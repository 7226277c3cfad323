/*
 * Shared state returned when a message or write is complete. It consumes no input, returns itself
 * from advance and reports paused, while isFailed and isDone stay false.
 */
package net.rim.http.parse;

import java.nio.ByteBuffer;

public class FinishedState implements ParserState {

	private static FinishedState instance;

	public static FinishedState getInstance() {
		if (instance == null)
			instance = new FinishedState();

		return instance;
	}

	private FinishedState() {
	}

	@Override
	public ParserState advance(ByteBuffer buf) {
		return this;
	}

	@Override
	public boolean isFailed() {
		return false;
	}

	@Override
	public boolean isPaused() {
		return true;
	}

	@Override
	public boolean isDone() {
		return false;
	}

}
