package net.rim.ecmascript.runtime;

class ESDatePrototype$4 extends ESDatePrototype.ESDateToString {
   private final ESDatePrototype owner;

   ESDatePrototype$4(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Formats the time value as a UTC string.
    */
   String makeString(long time) {
      return ESDatePrototype.toUTCString(time);
   }
}
