package net.rim.ecmascript.runtime;

class ESDatePrototype$38 extends ESDatePrototype.ESDatePutFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$38(ESDatePrototype owner, String name, int length) {
      super(name, length);
      this.owner = owner;
   }

   /**
    * Sets local hours to _p0. Omitted minutes, seconds or milliseconds keep their current local
    * values, and the day number comes from the current value.
    */
   void put() throws ThrownValue {
      this._t = ESDatePrototype.localTime(this._t);
      if(this._nParms < 2) {
         this._p1 = ESDatePrototype.minuteFromTime(this._t);
      }

      if(this._nParms < 3) {
         this._p2 = ESDatePrototype.secFromTime(this._t);
      }

      if(this._nParms < 4) {
         this._p3 = ESDatePrototype.msFromTime(this._t);
      }

      this.setDate(this._p0, this._p1, this._p2, this._p3, ESDatePrototype.day(this._t));
   }
}
