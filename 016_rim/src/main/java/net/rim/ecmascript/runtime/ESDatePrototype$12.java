package net.rim.ecmascript.runtime;

class ESDatePrototype$12 extends ESDatePrototype.ESDateFetchFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$12(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Reads the value straight from _date instead of the cached _t.
    */
   long fetch() throws ThrownValue {
      return Value.makeDoubleValue(this._date.getValue());
   }
}
