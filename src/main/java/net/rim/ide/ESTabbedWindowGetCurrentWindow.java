/*
 * Script "getCurrentWindow" wraps the selected contents in a new plain ESWindow, so it does not go
 * through ES_IDE.getWindow as selectTab does.
 */
package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESTabbedWindowGetCurrentWindow extends HostFunction {
	private final ESTabbedWindow window;

	ESTabbedWindowGetCurrentWindow( final ESTabbedWindow window,
		String prototype, String method ) {
		super( prototype, method );
		this.window = window;
	}

	public long run() throws ThrownValue {
		// Each call builds a new wrapper; the selected contents is passed as it is, with no null
		// check.
		return Value.makeObjectValue( new ESWindow(window._ide, window._tc.getSelectedContents()) );
	}

}
