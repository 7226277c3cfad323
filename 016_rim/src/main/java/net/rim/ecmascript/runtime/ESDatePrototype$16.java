package net.rim.ecmascript.runtime;

class ESDatePrototype$16 extends ESDatePrototype.ESDateFetchFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$16(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Month of the local time, because _t is converted first.
    */
   long fetch() throws ThrownValue {
      return Value.makeIntegerValue(ESDatePrototype.monthFromTime(ESDatePrototype.localTime(this._t)));
   }
}
