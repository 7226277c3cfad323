package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESTableWindow$8 extends HostFunction {

    private final ESTableWindow window;

    ESTableWindow$8(ESTableWindow window, String x0, String x1) {
        super(x0, x1);
        this.window = window;
    }

    public long run() throws ThrownValue {
        // The column index is passed through unchecked, so range handling is left to
        // getColumnName.
        int col = Value.getIntegerValue( getParm( 0 ) );
        return Value.makeStringValue( window._tc.getColumnName( col ) );
    }
    
}
