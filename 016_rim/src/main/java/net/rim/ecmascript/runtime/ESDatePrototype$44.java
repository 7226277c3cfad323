package net.rim.ecmascript.runtime;

class ESDatePrototype$44 extends ESDatePrototype.ESDatePutFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$44(ESDatePrototype owner, String name, int length) {
      super(name, length);
      this.owner = owner;
   }

   /**
    * Sets the local full year to _p0, and month and day keep their current local values unless
    * passed as further arguments.
    */
   void put() throws ThrownValue {
      this._t = ESDatePrototype.localTime(this._t);
      if(this._nParms < 2) {
         this._p1 = ESDatePrototype.monthFromTime(this._t);
      }

      if(this._nParms < 3) {
         this._p2 = ESDatePrototype.dateFromTime(this._t);
      }

      this.setDate(this._p0, this._p1, this._p2, ESDatePrototype.timeWithinDay(this._t));
   }
}
