package net.rim.ecmascript.runtime;

class ESDatePrototype$18 extends ESDatePrototype.ESDateFetchFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$18(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Day of month in local time, because _t is converted first.
    */
   long fetch() throws ThrownValue {
      return Value.makeIntegerValue(ESDatePrototype.dateFromTime(ESDatePrototype.localTime(this._t)));
   }
}
