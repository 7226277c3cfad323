package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESTableWindow$10 extends HostFunction {

    private final ESTableWindow window;

    ESTableWindow$10(ESTableWindow window, String x0, String x1) {
        super(x0, x1);
        this.window = window;
    }

    public long run() throws ThrownValue {
        // An IDEError from a failed delete is reported to the IDE and turns into false. Other
        // exceptions propagate to the script.
        try {
            int row = Value.getIntegerValue( getParm( 0 ) );
            window._tc.deleteItem( row );
            return Value.TRUE;
        }
        catch( IDEError idee ) {
            ((ESWindow)window)._ide.error( idee );
            return Value.FALSE;
        }
    }

}
