package net.rim.ecmascript.runtime;

class ESDatePrototype$36 extends ESDatePrototype.ESDatePutFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$36(ESDatePrototype owner, String name, int length) {
      super(name, length);
      this.owner = owner;
   }

   /**
    * Sets local minutes to _p0. Seconds and milliseconds fall back to their current local values
    * when their arguments are absent.
    */
   void put() throws ThrownValue {
      this._t = ESDatePrototype.localTime(this._t);
      if(this._nParms < 2) {
         this._p1 = ESDatePrototype.secFromTime(this._t);
      }

      if(this._nParms < 3) {
         this._p2 = ESDatePrototype.msFromTime(this._t);
      }

      this.setDate(ESDatePrototype.hourFromTime(this._t), this._p0, this._p1, this._p2, ESDatePrototype.day(this._t));
   }
}
