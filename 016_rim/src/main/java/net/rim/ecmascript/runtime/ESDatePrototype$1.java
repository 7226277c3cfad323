package net.rim.ecmascript.runtime;

class ESDatePrototype$1 extends HostFunction {
   private final ESDatePrototype.Constructor owner;

   ESDatePrototype$1(ESDatePrototype.Constructor owner, String name, String kind, int length) throws ThrownValue {
      super(name, kind, length);
      this.owner = owner;
   }

   /**
    * Year and month have no default here, while a missing date counts as 1 and missing time fields
    * as 0.
    */
   public long run() throws ThrownValue {
      double year = Convert.toDouble(this.getParm(0));
      double month = Convert.toDouble(this.getParm(1));
      double date = Convert.toDouble(this.getParm(2, Value.ONE));
      double hours = Convert.toDouble(this.getParm(3, Value.ZERO));
      double minutes = Convert.toDouble(this.getParm(4, Value.ZERO));
      double seconds = Convert.toDouble(this.getParm(5, Value.ZERO));
      double millis = Convert.toDouble(this.getParm(6, Value.ZERO));
      // NaN check; two-digit years are taken as 19xx
      if (year == year) {
         // The cast truncates toward zero, so 99.5 becomes 1999.5 and -0.5 becomes 1899.5.
         int wholeYear = (int)year;
         if (wholeYear >= 0 && wholeYear <= 99) {
            year += 1900.0D;
         }
      }

      double day = ESDatePrototype.access$200(year, month, date);
      double time = ESDatePrototype.makeTime(hours, minutes, seconds, millis);
      // No local-time conversion is applied, so the fields are read as UTC.
      time = ESDatePrototype.access$400(day, time);
      return Value.makeDoubleValue(ESDatePrototype.timeClip(time));
   }
}
