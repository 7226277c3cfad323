package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$4 extends HostFunction
{
    private final ES_IDE _es;
    
    ES_IDE$4(ES_IDE es, String name, String proto)
    {
        super(name, proto);
        this._es = es;
    }
    
    public long run() throws ThrownValue
    {
        _es._ide.jumpToFront();
        return Value.makeObjectValue(_es);
    }
}
