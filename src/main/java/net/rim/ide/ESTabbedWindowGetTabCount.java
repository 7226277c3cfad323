/*
 * Script "getTabCount" returns the tab count of the tabbed contents as a script integer, with no
 * selection check, unlike the output window's version.
 */
package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESTabbedWindowGetTabCount extends HostFunction {
	private final ESTabbedWindow window;

	ESTabbedWindowGetTabCount( final ESTabbedWindow window,
		String prototype, String method ) {
		super( prototype, method );
		this.window = window;
	}

	public long run() throws ThrownValue {
	        return Value.makeIntegerValue(window._tc.getTabCount());
	}
}
