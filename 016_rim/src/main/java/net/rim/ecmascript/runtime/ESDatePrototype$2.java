package net.rim.ecmascript.runtime;

class ESDatePrototype$2 extends HostFunction {
   private final ESDatePrototype.Constructor owner;

   ESDatePrototype$2(ESDatePrototype.Constructor owner, String name, String kind, int length) throws ThrownValue {
      super(name, kind, length);
      this.owner = owner;
   }

   /**
    * Text that parseDate rejects yields NaN, while any other ThrownValue still propagates.
    */
   public long run() throws ThrownValue {
      try {
         return Value.makeDoubleValue(ESDatePrototype.parseDate(Convert.toString(this.getParm(0))));
      } catch (ESDatePrototype.CantParse e) {
         return Value.NaN;
      }
   }
}
