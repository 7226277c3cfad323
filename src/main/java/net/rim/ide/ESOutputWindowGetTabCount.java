/*
 * Script "getTabCount" returns the number of output tabs as a script integer.
 */
package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESOutputWindowGetTabCount extends HostFunction {
	private final ESOutputWindow window;

	ESOutputWindowGetTabCount( final ESOutputWindow window,
		String prototype, String method ) {
		super( prototype, method );
		this.window = window;
	}

	public long run() throws ThrownValue {
		WindowContents ec = window._oc.getSelectedContents();
		// With nothing selected the result is undefined rather than a count, so scripts must
		// handle undefined as well as numbers.
		if ( ec == null ) return Value.UNDEFINED;
		return Value.makeIntegerValue(window._oc.getTabCount());
	}
}
