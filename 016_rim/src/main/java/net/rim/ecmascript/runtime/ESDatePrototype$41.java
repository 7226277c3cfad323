package net.rim.ecmascript.runtime;

class ESDatePrototype$41 extends ESDatePrototype.ESDatePutFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$41(ESDatePrototype owner, String name, int length) {
      super(name, length);
      this.owner = owner;
   }

   /**
    * UTC counterpart, where only the day of month changes to _p0 and the other fields keep their
    * UTC values.
    */
   void put() throws ThrownValue {
      this.setUTCDate(ESDatePrototype.yearFromTime(this._t), ESDatePrototype.monthFromTime(this._t), this._p0, ESDatePrototype.timeWithinDay(this._t));
   }
}
