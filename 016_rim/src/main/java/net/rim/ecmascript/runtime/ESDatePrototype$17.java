package net.rim.ecmascript.runtime;

class ESDatePrototype$17 extends ESDatePrototype.ESDateFetchFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$17(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Month of the UTC time value, with no local conversion.
    */
   long fetch() throws ThrownValue {
      return Value.makeIntegerValue(ESDatePrototype.monthFromTime(this._t));
   }
}
