package net.rim.ide;

import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

class ES_IDE$11 extends HostFunction
{   
   private final ES_IDE _es;
   
   ES_IDE$11(ES_IDE es, String name, String proto)
   {
      super(name, proto);
      this._es = es;
   }
   
   /**
    * Breaks into the debugger only if that action is enabled. Returns false when it is disabled,
    * or after an IDEError has been reported; otherwise true.
    */
   public long run() throws ThrownValue
   {
      try
      {
         if ( !_es._ide.enableMenuDebugBreakNow() )
            return Value.FALSE;
         _es._ide.menuDebugBreakNow();
      }
      catch ( IDEError idee )
      {
         _es._ide.error( idee );
         return Value.FALSE;
      }
      return Value.TRUE;
   }
}
