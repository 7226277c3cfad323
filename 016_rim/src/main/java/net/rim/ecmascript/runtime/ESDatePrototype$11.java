package net.rim.ecmascript.runtime;

class ESDatePrototype$11 extends ESDatePrototype.ESDateFetchFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$11(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Returns the raw time value _t with no local adjustment.
    */
   long fetch() throws ThrownValue {
      return Value.makeDoubleValue(this._t);
   }
}
