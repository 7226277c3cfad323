package net.rim.ecmascript.runtime;

class ESDatePrototype$14 extends ESDatePrototype.ESDateFetchFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$14(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * The year is taken in local time. The listed versions subtract 1900 only within 1900-1999, so
    * 2005 stays 2005, while other versions give 105.
    */
   long fetch() throws ThrownValue {
      int year = ESDatePrototype.yearFromTime(ESDatePrototype.localTime(this._t));
      switch(this.getVersion()) {
      case 0:
      case 100:
      case 110:
      case 120:
         // older versions only shorten years of the 1900s
         if(year >= 1900 && year < 2000) {
            year -= 1900;
         }
         break;
      default:
         year -= 1900;
      }

      return Value.makeIntegerValue(year);
   }
}
