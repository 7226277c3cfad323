package net.rim.ecmascript.runtime;

class ESDatePrototype$13 extends ESDatePrototype.ESDateFetchFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$13(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Full year in local time, because _t is converted before extraction.
    */
   long fetch() throws ThrownValue {
      return Value.makeIntegerValue(ESDatePrototype.yearFromTime(ESDatePrototype.localTime(this._t)));
   }
}
