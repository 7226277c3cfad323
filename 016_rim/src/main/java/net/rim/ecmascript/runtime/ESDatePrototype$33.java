package net.rim.ecmascript.runtime;

class ESDatePrototype$33 extends ESDatePrototype.ESDatePutFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$33(ESDatePrototype owner, String name, int length) {
      super(name, length);
      this.owner = owner;
   }

   /**
    * UTC counterpart, where only the milliseconds change to _p0 and the other fields keep their
    * UTC values.
    */
   void put() throws ThrownValue {
      this.setUTCDate(ESDatePrototype.hourFromTime(this._t), ESDatePrototype.minuteFromTime(this._t), ESDatePrototype.secFromTime(this._t), this._p0, ESDatePrototype.day(this._t));
   }
}
