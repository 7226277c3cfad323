package net.rim.ecmascript.runtime;

class ESDatePrototype$28 extends ESDatePrototype.ESDateFetchFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$28(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Milliseconds of the local time, because _t is converted first.
    */
   long fetch() throws ThrownValue {
      return Value.makeIntegerValue(ESDatePrototype.msFromTime(ESDatePrototype.localTime(this._t)));
   }
}
