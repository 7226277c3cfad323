package net.rim.ecmascript.runtime;

class ESDatePrototype$39 extends ESDatePrototype.ESDatePutFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$39(ESDatePrototype owner, String name, int length) {
      super(name, length);
      this.owner = owner;
   }

   /**
    * UTC counterpart of the hour setter, where each omitted trailing argument keeps its current
    * UTC value and the day comes from _t.
    */
   void put() throws ThrownValue {
      if(this._nParms < 2) {
         this._p1 = ESDatePrototype.minuteFromTime(this._t);
      }

      if(this._nParms < 3) {
         this._p2 = ESDatePrototype.secFromTime(this._t);
      }

      if(this._nParms < 4) {
         this._p3 = ESDatePrototype.msFromTime(this._t);
      }

      this.setUTCDate(this._p0, this._p1, this._p2, this._p3, ESDatePrototype.day(this._t));
   }
}
