package net.rim.ide;

import java.util.Vector;

import net.rim.ecmascript.runtime.ESArray;
import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$5 extends HostFunction
{
    private final ES_IDE _es;
    
    ES_IDE$5(ES_IDE es, String name, String proto) throws ThrownValue
    {
        super(name, proto);
        this._es = es;
    }
    
    public long run() throws ThrownValue
    {
        // Returns one project name per project, in the order the IDE lists them, as a script
        // array.
        Vector v = _es._ide.getProjects();
        new Vector();
        ESArray esa = new ESArray();
        for (int i = 0;i < v.size();i++)
        {
            String name = _es._ide.getProjectName(v.elementAt(i));
            esa.append(Value.makeStringValue(name));
        }
        return Value.makeObjectValue(esa);
    }
}
