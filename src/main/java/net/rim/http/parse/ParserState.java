package net.rim.http.parse;

import java.nio.ByteBuffer;

/**
 * The base interface responsible for moving the parser from one state to the
 * next.
 * 
 */
public interface ParserState {
    /**
     * Byte values the states compare against. ByteBuffer.get() yields a signed byte, so input
     * bytes 0x80 and above arrive as negative ints and never equal any of these constants.
     */
    final static int CR = 0x0d;
    final static int LF = 0x0a;
    final static int SPACE = 0x20;
    final static int COLON = 0x3a;
    /**
     * The remaining constants are char literals widened to their ASCII codes. For example, ';' is
     * 59 and '0' is 48.
     */
    final static int SEMICOLON = ';';
    final static int LOWER_A = 'a';
    final static int LOWER_F = 'f';
    final static int UPPER_A = 'A';
    final static int UPPER_F = 'F';
    final static int DIGIT_0 = '0';
    final static int DIGIT_9 = '9';
    final static int DEL = 0x7f;

    /**
     * Move the provided state forward.
     * 
     * @param data
     *            The buffer containing new data to process.
     * @return The new parser state.
     */
    public ParserState advance(ByteBuffer data);

    /**
     * Indicate whether the parser state is now in a failure-state.
     * 
     * @return Whether the state was indicating failure.
     */
    public boolean isFailed();

    /**
     * Indicate whether the parser has not yet determined whether parsing failed
     * or succeeded.
     * 
     * @return Whether the message reported pending status.
     */
    public boolean isPaused();

    /**
     * Indicate whether the parser is no longer moving forward.
     * 
     * @return Whether the parser will move to a new state, should either new
     *         data become available or currently-paused processing resumes.
     */
    public boolean isDone();
}
