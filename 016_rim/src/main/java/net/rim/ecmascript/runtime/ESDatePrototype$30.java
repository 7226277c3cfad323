package net.rim.ecmascript.runtime;

class ESDatePrototype$30 extends ESDatePrototype.ESDateFetchFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$30(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * At UTC+2 local runs 7200000 ms ahead, so this gives -120. Partial minutes truncate toward
    * zero.
    */
   long fetch() throws ThrownValue {
      // offset from local time to UTC, in minutes
      return Value.makeIntegerValue((int)((this._t - ESDatePrototype.localTime(this._t)) / 60000L));
   }
}
