package net.rim.ecmascript.runtime;

class ESDatePrototype$10 extends ESDatePrototype.ESDateToString {
   private final ESDatePrototype owner;

   ESDatePrototype$10(ESDatePrototype owner, String name) {
      super(name);
      this.owner = owner;
   }

   /**
    * Renders through the global instance, with format selector 1.
    */
   String makeString(long time) {
      return ESDatePrototype.toLocaleString(this.getGlobalInstance(), time, 1);
   }
}
