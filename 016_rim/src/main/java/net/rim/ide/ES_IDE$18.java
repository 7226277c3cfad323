package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$18 extends HostFunction
{
    private final ES_IDE _es;
    
    ES_IDE$18(ES_IDE es, String name, String proto)
    {
        super(name, proto);
        this._es = es;
    }
    
    /**
     * Calls the exit action with no enable check, then returns the IDE script object.
     */
    public long run() throws ThrownValue
    {
        _es._ide.menuFileExit();
        return Value.makeObjectValue(_es);
    }
}
