package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$31 extends HostFunction
{
    private final ES_IDE.ESProject _project;
    
    ES_IDE$31(ES_IDE.ESProject project, String name, String proto)
    {
        super(name, proto);
        this._project = project;
    }
    
    public long run() throws ThrownValue
    {   
        // Returns the bound project's full name as a script string.
        return Value.makeStringValue(_project._pn.getFullName());
    }
}
