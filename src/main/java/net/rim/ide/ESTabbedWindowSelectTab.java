/*
 * Script "selectTab" takes its first argument as an integer tab index, selects that tab, and
 * returns the script value that ES_IDE.getWindow gives for the contents selected afterwards.
 */
package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESTabbedWindowSelectTab extends HostFunction {
	private final ESTabbedWindow window;

	ESTabbedWindowSelectTab( final ESTabbedWindow window,
		String prototype, String method ) {
		super( prototype, method );
		this.window = window;
	}

	public long run() throws ThrownValue {
		int index = Value.getIntegerValue( getParm( 0 ) );
		window._tc.tabSelected(index);
		// The selected contents is read after tabSelected, so the result reflects the tab just
		// chosen.
		return ES_IDE.getWindow( window._ide, window._tc.getSelectedContents() );
	}

}
