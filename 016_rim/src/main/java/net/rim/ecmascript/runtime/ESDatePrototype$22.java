package net.rim.ecmascript.runtime;

class ESDatePrototype$22 extends ESDatePrototype.ESDateFetchFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$22(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Hour of the local time, because _t is converted first.
    */
   long fetch() throws ThrownValue {
      return Value.makeIntegerValue(ESDatePrototype.hourFromTime(ESDatePrototype.localTime(this._t)));
   }
}
