package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESTableWindow$9 extends HostFunction {
    private final ESTableWindow window;

    ESTableWindow$9(ESTableWindow window, String x0, String x1) {
        super(x0, x1);
        this.window = window;
    }

    public long run() throws ThrownValue {
        int row = Value.getIntegerValue( getParm( 0 ) );
        int col = Value.getIntegerValue( getParm( 1 ) );
        // Tests any given cell without moving the selection, unlike setText, which only tests the
        // selected cell.
        return Value.makeBooleanValue( window._tc.isCellEditable( row, col ) );
    }
    
}
