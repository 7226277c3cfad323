package net.rim.ecmascript.runtime;

class ESDatePrototype$37 extends ESDatePrototype.ESDatePutFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$37(ESDatePrototype owner, String name, int length) {
      super(name, length);
      this.owner = owner;
   }

   /**
    * UTC counterpart of the minute setter, where each missing trailing argument keeps its current
    * UTC field.
    */
   void put() throws ThrownValue {
      if(this._nParms < 2) {
         this._p1 = ESDatePrototype.secFromTime(this._t);
      }

      if(this._nParms < 3) {
         this._p2 = ESDatePrototype.msFromTime(this._t);
      }

      this.setUTCDate(ESDatePrototype.hourFromTime(this._t), this._p0, this._p1, this._p2, ESDatePrototype.day(this._t));
   }
}
