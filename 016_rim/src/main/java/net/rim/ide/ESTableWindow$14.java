package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESTableWindow$14 extends HostFunction {
    private final ESTableWindow window;

    ESTableWindow$14(ESTableWindow window, String x0, String x1) {
        super(x0, x1);
        this.window = window;
    }

    public long run() throws ThrownValue {
        int col = Value.getIntegerValue( getParm( 0 ) );
        // A table that is not sortable returns false without sorting. The column is read first but
        // only used when sorting.
        if( !window._tc.isSortable() ) return Value.FALSE;
        window._tc.sortTable( col );
        return Value.TRUE;
    }

}
