/*
 * Tracks a pending value through an idle, pending, done cycle and emits instructions into a
 * Function on each move. Only a constructor or setState can put the state into STATE_PENDING, so
 * callers must do that before advance has work; advance followed by finish returns the state to
 * STATE_IDLE.
 */
package net.rim.ippp.script;

import net.rim.ippp.bytecode.Function;
import net.rim.ippp.bytecode.Instruction;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

public class ParserState {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_DONE = 2;

    private int line;
    private int state;
    /**
     * Null unless given to the three-argument constructor; advance and finish clear it after
     * emitting.
     */
    private ExpectedTokens pending;

    public ParserState(int line, int state) {
        this.line = line;
        this.state = state;
    }

    public ParserState(int line, int state, ExpectedTokens pending) {
        this.line = line;
        this.state = state;
        this.pending = pending;
    }

    public int getLine() {
        return line;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public ExpectedTokens getPending() {
        return pending;
    }

    // Emits instruction 14 for the pending value and moves to STATE_DONE
    public void advance(Function function) throws ParseException {
        // Advance while idle is a compile error at the stored line; in STATE_DONE it emits
        // nothing, so a second call is a no-op.
        if (state == STATE_IDLE) {
            throw new ParseException(
                line,
                TranscoderLogger.getResource("COMPILE_ERROR"));
        } else if (state == STATE_PENDING) {
            function.addInstruction(
                new Instruction(-1, 14, pending.getValue()));
            state = STATE_DONE;
            pending = null;
        }
    }

    // Emits instruction 55 and returns to STATE_IDLE
    public void finish(Function function) {
        if (state == STATE_DONE) {
            function.addInstruction(
                new Instruction(-1, 55));
            state = STATE_IDLE;
            pending = null;
        }
    }
}
