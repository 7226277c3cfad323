/*
 * Script "checkout" calls autoCheckout on the window's source contents and hands its boolean
 * result back to the script as true or false.
 */
package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESSourceWindowCheckout extends HostFunction {
	private final ESSourceWindow window;

	ESSourceWindowCheckout( final ESSourceWindow window,
		String prototype, String method ) {
		super( prototype, method );
		this.window = window;
	}

	public long run() throws ThrownValue {
		return Value.makeBooleanValue( window._sc.autoCheckout( ) );
	}

}
