/*
 * Exposes a ListContents to scripts as the object named list, with one host function, moveTo,
 * which passes the script's index to the list unchanged and always returns true.
 */
package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ESListWindow extends ESWindow {
    IDE _ide;
    ListContents _lc;
    final static String NAME = "list";

    public ESListWindow(IDE ide, ListContents lc) {
        super(ide, lc);
        _ide = ide;
        _lc = lc;

        addHostFunction(new HostFunction(NAME, "moveTo") {
            public long run() throws ThrownValue {
                int index = Value.getIntegerValue(getParm(0)); 
                _lc.moveTo(index);
                return Value.TRUE;
            }
        });
    }
}
