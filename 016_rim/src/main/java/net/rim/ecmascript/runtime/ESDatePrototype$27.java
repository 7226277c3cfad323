package net.rim.ecmascript.runtime;

class ESDatePrototype$27 extends ESDatePrototype.ESDateFetchFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$27(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Second of the UTC time value, with no local conversion.
    */
   long fetch() throws ThrownValue {
      return Value.makeIntegerValue(ESDatePrototype.secFromTime(this._t));
   }
}
