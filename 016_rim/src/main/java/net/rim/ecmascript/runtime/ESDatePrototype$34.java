package net.rim.ecmascript.runtime;

class ESDatePrototype$34 extends ESDatePrototype.ESDatePutFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$34(ESDatePrototype owner, String name, int length) {
      super(name, length);
      this.owner = owner;
   }

   /**
    * Sets local seconds to _p0. The milliseconds come from _p1, or keep their current local value
    * when only one argument is given.
    */
   void put() throws ThrownValue {
      this._t = ESDatePrototype.localTime(this._t);
      if(this._nParms < 2) {
         this._p1 = ESDatePrototype.msFromTime(this._t);
      }

      this.setDate(ESDatePrototype.hourFromTime(this._t), ESDatePrototype.minuteFromTime(this._t), this._p0, this._p1, ESDatePrototype.day(this._t));
   }
}
