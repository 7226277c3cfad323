/*
 * Three-state tracker that decides when to append a pair of instructions to a Function. begin
 * moves ARMED to EMITTED and appends an instruction carrying the variable's index. end moves
 * EMITTED back to IDLE and appends a closing instruction. Calling begin while IDLE fails with a
 * compile error.
 */
package net.rim.protocol.http.content.transcoder.wmls;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.wmls.bytecode.Function;
import net.rim.protocol.http.content.transcoder.wmls.bytecode.Instruction;

/**
*   Tracks whether a scope-begin instruction has been emitted, so that
		* begin/end scope instructions are only emitted once per scope.
		*/
class ControlState {
    public static final int STATE_IDLE = 0;
    public static final int STATE_ARMED = 1;
    public static final int STATE_EMITTED = 2;

    private int line;
    private int state;
    private LocalVariable variable;

    public ControlState (int ln, int s) {
        line = ln;
        state = s;
    }

    public ControlState (int ln, int s, LocalVariable v) {
        line = ln;
        state = s;
        variable = v;
    }

    public int getLine () { return line; }
    public void setType (int s) { state = s; }
    public int getType () { return state; }
    public LocalVariable getVariable () { return variable; }

    /**
     * Calls after the first are no-ops, because the state is already EMITTED and neither branch
     * runs.
     */
    public void begin (Function f) throws WmlParseException {
        if (state == STATE_IDLE) {
            throw new WmlParseException (line, TranscoderLogger.getResource ("COMPILE_ERROR"));
        }
        if (state == STATE_ARMED) {
            // This needs the variable set by the three-argument constructor; the two-argument one
            // leaves it null.
            f.addInstruction (new Instruction (-1, 14, variable.getIndex ()));

            state = STATE_EMITTED;
            variable = null;
        }
    }

    public void end (Function f) {
        // In IDLE or ARMED nothing is appended, so an end with no preceding begin leaves the
        // function unchanged.
        if (state == STATE_EMITTED)  {
            f.addInstruction (new Instruction (-1, 55));

            state = STATE_IDLE;
            variable = null;
        }
    }
}
