package net.rim.ecmascript.runtime;

class ESDatePrototype$40 extends ESDatePrototype.ESDatePutFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$40(ESDatePrototype owner, String name, int length) {
      super(name, length);
      this.owner = owner;
   }

   /**
    * Sets the local day of month to _p0, while year, month and time of day stay as the current
    * local value.
    */
   void put() throws ThrownValue {
      this._t = ESDatePrototype.localTime(this._t);
      this.setDate(ESDatePrototype.yearFromTime(this._t), ESDatePrototype.monthFromTime(this._t), this._p0, ESDatePrototype.timeWithinDay(this._t));
   }
}
