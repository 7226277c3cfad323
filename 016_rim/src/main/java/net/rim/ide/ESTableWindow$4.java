package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESTableWindow$4 extends HostFunction {

    private final ESTableWindow window;

    ESTableWindow$4(ESTableWindow window, String x0, String x1) {
        super(x0, x1);
        this.window = window;
    }

    public long run() throws ThrownValue {
        int row = window._tc.getSelectedRow();
        int col = window._tc.getSelectedColumn();
        Object o = window._tc.getValueAt( row, col );
        // An empty cell gives the script null rather than the string "null". Any other value is
        // converted with toString.
        if( o == null ) return Value.NULL;
        return Value.makeStringValue( o.toString() );
    }

}
