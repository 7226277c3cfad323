package net.rim.ecmascript.runtime;

class ESDatePrototype$29 extends ESDatePrototype.ESDateFetchFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$29(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Milliseconds of the UTC time value, with no local conversion.
    */
   long fetch() throws ThrownValue {
      return Value.makeIntegerValue(ESDatePrototype.msFromTime(this._t));
   }
}
