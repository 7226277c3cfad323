package net.rim.ide;

import java.util.Vector;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$34 extends HostFunction
{
    private final ES_IDE.ESFile _file;
    
    ES_IDE$34(ES_IDE.ESFile file, String name, String proto) throws ThrownValue
    {
        super(name, proto);
        this._file = file;
    }
    
    
    public long run() throws ThrownValue
    {
        // Appends every source line to this file object and returns it. Calling it again appends
        // all the lines a second time.
        FileSource fs = _file.getFileSource();
        Vector v = fs.getLines();
        // The loop bound comes from the line vector, while each string is fetched by index from
        // the source.
        for (int i = 0;i < v.size();i++)
        {
            String line = fs.getLineString(i);
            _file.append(Value.makeStringValue(line));
        }
        return Value.makeObjectValue(_file);
    }
}
