package net.rim.ecmascript.runtime;

class ESDatePrototype$21 extends ESDatePrototype.ESDateFetchFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$21(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Weekday of the UTC time value, with no local conversion.
    */
   long fetch() throws ThrownValue {
      return Value.makeIntegerValue(ESDatePrototype.weekDay(this._t));
   }
}
