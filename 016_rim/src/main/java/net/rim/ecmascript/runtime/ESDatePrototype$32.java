package net.rim.ecmascript.runtime;

class ESDatePrototype$32 extends ESDatePrototype.ESDatePutFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$32(ESDatePrototype owner, String name, int length) {
      super(name, length);
      this.owner = owner;
   }

   /**
    * _t is overwritten with its local value, so hour, minute and second stay local, and _p0
    * replaces the milliseconds.
    */
   void put() throws ThrownValue {
      this._t = ESDatePrototype.localTime(this._t);
      this.setDate(ESDatePrototype.hourFromTime(this._t), ESDatePrototype.minuteFromTime(this._t), ESDatePrototype.secFromTime(this._t), this._p0, ESDatePrototype.day(this._t));
   }
}
