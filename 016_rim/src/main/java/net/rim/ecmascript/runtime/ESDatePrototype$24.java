package net.rim.ecmascript.runtime;

class ESDatePrototype$24 extends ESDatePrototype.ESDateFetchFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$24(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Minute of the local time, because _t is converted first.
    */
   long fetch() throws ThrownValue {
      return Value.makeIntegerValue(ESDatePrototype.minuteFromTime(ESDatePrototype.localTime(this._t)));
   }
}
