package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;

class ES_IDE$23 extends HostFunction
{
    private final ES_IDE _es;
    private final String _item;
    
    ES_IDE$23(ES_IDE es, String item, String name, String proto)
    {
        super(name, proto);
        this._es = es;
        this._item = item;
    }
    
    /**
     * Each instance is bound to one item when it is built. Every call opens that item's window.
     */
    public long run() throws ThrownValue
    {
        return _es.openWindow(_item);
    }
}
