package net.rim.ecmascript.runtime;

import net.rim.ecmascript.util.Resources;

class ESDatePrototype$31 extends ESDatePrototype.ESDateFunction {
   private final ESDatePrototype owner;

   ESDatePrototype$31(ESDatePrototype owner, String name, int length) throws ThrownValue {
      super(name, length);
      this.owner = owner;
   }

   /**
    * A receiver that is not an ESDate fails the cast and becomes a TypeError naming this function.
    * The clipped number is both stored and returned.
    */
   public long run() throws ThrownValue {
      try {
         ESDate date = (ESDate)this.getThis();
         date.setValue(ESDatePrototype.timeClip(Convert.toDouble(this.getParm(0))));
         return Value.makeDoubleValue(date.getValue());
      } catch (ClassCastException e) {
         throw ThrownValue.typeError(Resources.getString(50), this.getName());
      }
   }
}
