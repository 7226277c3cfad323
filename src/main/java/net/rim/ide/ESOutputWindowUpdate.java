/*
 * Script "update" makes the output contents refresh its panes through updatePanes, and always
 * answers true.
 */
package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESOutputWindowUpdate extends HostFunction {
	private final ESOutputWindow window;

	ESOutputWindowUpdate( final ESOutputWindow window,
		String prototype, String method ) {
		super( prototype, method );
		this.window = window;
	}

	public long run() throws ThrownValue {
		window._oc.updatePanes();
		return Value.TRUE;
	}

}
