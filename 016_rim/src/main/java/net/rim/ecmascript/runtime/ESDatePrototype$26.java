package net.rim.ecmascript.runtime;

class ESDatePrototype$26 extends ESDatePrototype.ESDateFetchFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$26(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Second of the local time, because _t is converted first.
    */
   long fetch() throws ThrownValue {
      return Value.makeIntegerValue(ESDatePrototype.secFromTime(ESDatePrototype.localTime(this._t)));
   }
}
