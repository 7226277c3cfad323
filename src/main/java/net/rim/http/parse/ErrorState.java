/*
 * Terminal state for any parse or write failure: advance ignores its input and keeps returning the
 * same object, and isFailed is the only flag set. It remembers the state that failed, plus either
 * the byte that caused the failure or an exception, which toString and getException expose.
 */
package net.rim.http.parse;

import java.nio.ByteBuffer;

public class ErrorState implements ParserState {

	private final ParserState previousState;
	private Integer lastInput;

	private Throwable exception;

	public ErrorState(ParserState current) {
		previousState = current;
		lastInput = null;
	}

	public ErrorState(ParserState current, int input) {
		previousState = current;
		lastInput = input;
	}

	public ErrorState(ParserState current, Throwable exception) {
		previousState = current;
		this.exception = exception;
	}

	@Override
	public ParserState advance(ByteBuffer buf) {
		return this;
	}

	@Override
	public boolean isFailed() {
		return true;
	}

	@Override
	public boolean isPaused() {
		return false;
	}

	@Override
	public boolean isDone() {
		return false;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	public Throwable getException() {
		return this.exception;
	}

	@Override
	public String toString() {
		// Example: ChunkedBodyState failing on byte 65 prints Error: [Last
		// State=net.rim.http.parse.ChunkedBodyState] [Last Input=65]. The input part is left out
		// when no byte was given.
		return "Error: [Last State="
				+ previousState.getClass().getName() + "]"
				+ (lastInput == null ? "" : " [Last Input="
						+ (byte) lastInput.intValue() + "]");
	}

}
