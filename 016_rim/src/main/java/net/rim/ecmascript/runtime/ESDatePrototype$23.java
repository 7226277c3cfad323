package net.rim.ecmascript.runtime;

class ESDatePrototype$23 extends ESDatePrototype.ESDateFetchFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$23(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Hour of the UTC time value, with no local conversion.
    */
   long fetch() throws ThrownValue {
      return Value.makeIntegerValue(ESDatePrototype.hourFromTime(this._t));
   }
}
