/*
 * Script "undo" reverts one edit in the source contents and returns the window object.
 */
package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESSourceWindowUndo extends HostFunction {
	private final ESSourceWindow window;

	ESSourceWindowUndo( final ESSourceWindow window,
		String prototype, String method ) {
		super( prototype, method );
		this.window = window;
	}

	public long run() throws ThrownValue {
		// With nothing to undo the script gets false rather than the window.
		if (!window._sc.canUndo()){
			return Value.FALSE;	
		}
		try{
			window._sc.undo();
		} catch (IDEError idee) {
			window._ide.error( idee );
		}
		
		return Value.makeObjectValue(window);
	}

}
