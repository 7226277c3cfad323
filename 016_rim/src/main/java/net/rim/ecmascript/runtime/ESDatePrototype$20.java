package net.rim.ecmascript.runtime;

class ESDatePrototype$20 extends ESDatePrototype.ESDateFetchFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$20(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Weekday of the local time, because _t is converted first.
    */
   long fetch() throws ThrownValue {
      return Value.makeIntegerValue(ESDatePrototype.weekDay(ESDatePrototype.localTime(this._t)));
   }
}
