package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESTableWindow$3 extends HostFunction {
    private final ESTableWindow window;

    ESTableWindow$3(ESTableWindow window, String x0, String x1) {
        super(x0, x1);
        this.window = window;
    }

    public long run() throws ThrownValue {
        int row = window._tc.getSelectedRow();
        int col = window._tc.getSelectedColumn();
        // Acts on the current selection, not on a given cell. A read-only cell yields undefined,
        // and the argument is then never read.
        if( !window._tc.isCellEditable( row, col ) ) return Value.UNDEFINED;
        String txt = Value.getStringValue( getParm( 0 ) ); // value
        window._tc.setValueAt( txt, row, col );
        // Returns the window itself, so script calls can be chained.
        return Value.makeObjectValue( window );
    }

}
