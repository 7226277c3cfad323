/*
 * Script "redo" redoes one edit in the source contents and returns the window object.
 */
package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESSourceWindowRedo extends HostFunction {
	private final ESSourceWindow window;

	ESSourceWindowRedo( final ESSourceWindow window,
		String prototype, String method ) {
		super( prototype, method );
		this.window = window;
	}

	public long run() throws ThrownValue {
		// With nothing to redo the script gets false, and the editor is not touched.
		if (!window._sc.canRedo()){
			return Value.FALSE;	
		}
		try{
			window._sc.redo();
		} catch (IDEError idee) {
			window._ide.error( idee );
		}
		
		return Value.makeObjectValue(window);
	}

}
