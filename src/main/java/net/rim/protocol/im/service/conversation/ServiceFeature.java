package net.rim.protocol.im.service.conversation;

/**
 * Optional service features with their flag bits.
 */
public enum ServiceFeature 
{

   /**
    * Distinct single bits (64 and 128), so both can be OR'd into one value, 0xC0.
    */
   OFFLINE_MESSAGING(0x40),
   
   CONFERENCE(0x80);

    /**
     * Returns the enumeration value with the given name.
     * @param name the enum name.
     * @return the enum value.
     */
    public static ServiceFeature fromString(final String name)
    {
        // Matches the constant name, not its bit value.
        return ServiceFeature.valueOf(ServiceFeature.class, name);
    }
   

   
   private final int flagBit;
   
   final int getFlagBit() 
   {
       return flagBit;
   }
   
   
   ServiceFeature(final int flagBit)
   {
       this.flagBit = flagBit;        
   }
}
