/*
 * Script "update" makes the source contents check whether it is stale and then refresh itself, and
 * returns the window object.
 */
package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESSourceWindowUpdate extends HostFunction {
	private final ESSourceWindow window;

	ESSourceWindowUpdate( final ESSourceWindow window,
		String prototype, String method ) {
		super( prototype, method );
		this.window = window;
	}

	public long run() throws ThrownValue {	
		try {
			// If this check throws IDEError, updateContents is skipped; either error is reported
			// and the window is still returned.
			window._sc.checkIfStale();
			window._sc.updateContents();
		} catch (IDEError idee) {
			window._ide.error( idee );
		}
		return Value.makeObjectValue(window);	
	}

}
