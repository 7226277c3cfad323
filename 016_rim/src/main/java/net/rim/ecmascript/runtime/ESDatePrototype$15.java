package net.rim.ecmascript.runtime;

class ESDatePrototype$15 extends ESDatePrototype.ESDateFetchFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$15(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Full year of the UTC time value, with no local conversion.
    */
   long fetch() throws ThrownValue {
      return Value.makeIntegerValue(ESDatePrototype.yearFromTime(this._t));
   }
}
