package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESTableWindow$12 extends HostFunction {
    private final ESTableWindow window;

    ESTableWindow$12(ESTableWindow window, String x0, String x1) {
        super(x0, x1);
        this.window = window;
    }

    public long run() throws ThrownValue {
        try {
            int row = Value.getIntegerValue( getParm( 0 ) );
            // Returns what collapseItem reports. An IDEError is reported to the IDE and also
            // returns false, so the script cannot tell it from a refusal.
            return Value.makeBooleanValue( window._tc.collapseItem( row ) );
        }
        catch( IDEError idee ) {
            ((ESWindow)window)._ide.error( idee );
            return Value.FALSE;
        }
    }

}
