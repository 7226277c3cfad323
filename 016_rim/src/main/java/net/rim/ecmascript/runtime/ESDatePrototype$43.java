package net.rim.ecmascript.runtime;

class ESDatePrototype$43 extends ESDatePrototype.ESDatePutFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$43(ESDatePrototype owner, String name, int length) {
      super(name, length);
      this.owner = owner;
   }

   /**
    * UTC counterpart, with month from _p0 and the day from _p1 or the current UTC day.
    */
   void put() throws ThrownValue {
      if(this._nParms < 2) {
         this._p1 = ESDatePrototype.dateFromTime(this._t);
      }

      this.setUTCDate(ESDatePrototype.yearFromTime(this._t), this._p0, this._p1, ESDatePrototype.timeWithinDay(this._t));
   }
}
