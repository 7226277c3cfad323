package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$1 extends HostFunction
{   
   private final ES_IDE _es;
   
   ES_IDE$1(ES_IDE es, String name, String proto)
   {
      super(name, proto);
      this._es = es;
   }
   
   /**
    * Returns a fixed identifying string and ignores any arguments. The IDE is never touched.
    */
   public long run() throws ThrownValue
   {
      return Value.makeStringValue("RIM JDE JavaScript");
   }
}
