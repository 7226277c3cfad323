/*
 * Script "save" calls save(true) on the source contents and returns the window object.
 */
package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESSourceWindowSave extends HostFunction {
	private final ESSourceWindow window;

	ESSourceWindowSave( final ESSourceWindow window,
		String prototype, String method ) {
		super( prototype, method );
		this.window = window;
	}

	public long run() throws ThrownValue {
		try {
			window._sc.save(true);
		} catch (IDEError idee) {
			window._ide.error( idee );
		}
		return Value.makeObjectValue(window);
	}

}
