package net.rim.ecmascript.runtime;

class ESDatePrototype$19 extends ESDatePrototype.ESDateFetchFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$19(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Day of month of the UTC time value, with no local conversion.
    */
   long fetch() throws ThrownValue {
      return Value.makeIntegerValue(ESDatePrototype.dateFromTime(this._t));
   }
}
