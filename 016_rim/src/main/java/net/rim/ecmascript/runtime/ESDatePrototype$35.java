package net.rim.ecmascript.runtime;

class ESDatePrototype$35 extends ESDatePrototype.ESDatePutFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$35(ESDatePrototype owner, String name, int length) {
      super(name, length);
      this.owner = owner;
   }

   /**
    * UTC counterpart, with seconds from _p0 and milliseconds from _p1 unless fewer than two
    * arguments were passed.
    */
   void put() throws ThrownValue {
      if(this._nParms < 2) {
         this._p1 = ESDatePrototype.msFromTime(this._t);
      }

      this.setUTCDate(ESDatePrototype.hourFromTime(this._t), ESDatePrototype.minuteFromTime(this._t), this._p0, this._p1, ESDatePrototype.day(this._t));
   }
}
