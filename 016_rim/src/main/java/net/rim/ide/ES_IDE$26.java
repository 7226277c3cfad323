package net.rim.ide;

import java.util.Vector;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$26 extends HostFunction
{
    private final ES_IDE _es;
    
    ES_IDE$26(ES_IDE es, String name, String proto)
    {
        super(name, proto);
        this._es = es;
    }
    
    public long run() throws ThrownValue
    {
        // Runs the command given as the first argument. The output lines collected in the vector
        // come back as a script string vector.
        String cmd = Value.getStringValue(getParm(0));
        Vector output = new Vector();
        _es._ide.runCommandGetOutput(cmd, output);
        
        return Value.makeObjectValue(new ES_IDE.ESStringVector(_es, output));
    }
}
