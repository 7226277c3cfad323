package net.rim.ecmascript.runtime;

class ESDatePrototype$3 extends ESDatePrototype.ESDateToString {
   private final ESDatePrototype owner;

   ESDatePrototype$3(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Formats the time through toString with format selector 2.
    */
   String makeString(long time) {
      return ESDatePrototype.toString(time, 2);
   }
}
