/*
 * Script "setBreak" sets a breakpoint at the cursor through the IDE's debug menu action. It
 * returns true on success and false when that action is disabled or throws IDEError.
 */
package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESSourceWindowSetBreak extends HostFunction {
	private final ESSourceWindow window;

	ESSourceWindowSetBreak( final ESSourceWindow window,
		String prototype, String method ) {
		super( prototype, method );
		this.window = window;
	}

	public long run() throws ThrownValue {
		try {
			// The menu's own enable test is the precondition, so the script is refused in the same
			// states where the menu command is.
			if ( !window._ide.enableMenuDebugBreakAtCursor() ) {
				return Value.FALSE;
			}
			window._ide.menuDebugBreakAtCursor();
		} catch ( IDEError idee ) {
			window._ide.error( idee );
			// An error is both reported to the IDE and signalled to the script as false.
			return Value.FALSE;
		}
		return Value.TRUE;
	}

}
