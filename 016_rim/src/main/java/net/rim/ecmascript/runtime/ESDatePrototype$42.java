package net.rim.ecmascript.runtime;

class ESDatePrototype$42 extends ESDatePrototype.ESDatePutFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$42(ESDatePrototype owner, String name, int length) {
      super(name, length);
      this.owner = owner;
   }

   /**
    * Sets the local month to _p0, and the day of month stays as the current local one when only
    * one argument is given.
    */
   void put() throws ThrownValue {
      this._t = ESDatePrototype.localTime(this._t);
      if(this._nParms < 2) {
         this._p1 = ESDatePrototype.dateFromTime(this._t);
      }

      this.setDate(ESDatePrototype.yearFromTime(this._t), this._p0, this._p1, ESDatePrototype.timeWithinDay(this._t));
   }
}
