package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$36 extends HostFunction
{
    private final ES_IDE.ESFileNode _fileNode;
    
    ES_IDE$36(ES_IDE.ESFileNode fileNode, String name, String proto)
    {
        super(name, proto);
        this._fileNode = fileNode;
    }
    
    
    public long run() throws ThrownValue
    {
        return Value.makeStringValue(_fileNode._fn.getFullName());
    }
}
