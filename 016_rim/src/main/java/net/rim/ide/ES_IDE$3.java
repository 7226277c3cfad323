package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$3 extends HostFunction
{
    private final ES_IDE _es;
    
    ES_IDE$3(ES_IDE es, String name, String proto)
    {
        super(name, proto);
        this._es = es;
    }
    
    public long run() throws ThrownValue
    {
        // Refreshes the IDE and returns the script object itself, so further calls can be chained
        // on it.
        _es._ide.update();
        return Value.makeObjectValue(_es);
    }
}
