/*
 * Contract for the states of a machine that reads or writes an HTTP message. A driver hands each
 * state a ByteBuffer and continues with the state that parse returns. It uses isAccepting,
 * isFailed and needsMore to decide whether to stop or wait for more data.
 */
package net.rim.http.parser;

import java.nio.ByteBuffer;

/**
 * This interface represents a state of reading or writing an HTTP message.
 */
public interface ParserState
{
  /**
   * ASCII codes of the bytes the states compare against; interface fields are implicitly public,
   * static and final.
   */
  final int CR = 13;
  final int LF = 10;
  final int SPACE = 32;
  final int COLON = 58;
  final int SEMICOLON = 59;
  final int LOWER_A = 97;
  final int LOWER_F = 102;
  final int UPPER_A = 65;
  final int UPPER_F = 70;
  final int DIGIT_0 = 48;
  final int DIGIT_9 = 57;
  final int DEL = 127;

  /**
   * Reads bytes from or writes bytes to the buffer and returns the next state.
   * @param input The buffer to work on.
   */
  ParserState parse(ByteBuffer input);

  /**
   * Checks if this state represents a final state of a successful HTTP communication.
   * @return True if this instance represents an accepting state; otherwise false.
   */
  boolean isAccepting();
  /**
   * Checks if this state represents a final state of a failed HTTP communication.
   * @return True if this instance represents a failed state; otherwise false.
   */
  boolean isFailed();
  /**
   * Checks if this state represents a state that requires more data to proceed.
   */
  boolean needsMore();
}
