package net.rim.ecmascript.runtime;

class ESDatePrototype$25 extends ESDatePrototype.ESDateFetchFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$25(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Minute of the UTC time value, with no local conversion.
    */
   long fetch() throws ThrownValue {
      return Value.makeIntegerValue(ESDatePrototype.minuteFromTime(this._t));
   }
}
