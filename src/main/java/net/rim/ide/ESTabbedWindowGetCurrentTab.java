/*
 * Script "getCurrentTab" returns the selected tab index of the tabbed contents as a script
 * integer, passed through unchanged with no range check.
 */
package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESTabbedWindowGetCurrentTab extends HostFunction {
	private final ESTabbedWindow window;

	ESTabbedWindowGetCurrentTab( final ESTabbedWindow window,
		String prototype, String method ) {
		super( prototype, method );
		this.window = window;
	}

	public long run() throws ThrownValue {
	        return Value.makeIntegerValue(window._tc.getSelectedIndex());
	}
}
