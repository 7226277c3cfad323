/*
 * Lists the service kinds. fromName needs the exact constant name, such as CS_2010, and throws
 * IllegalArgumentException for any other text.
 */
package net.rim.shared.service.monitor;

public enum ServiceType {
   SRP,
   DB,
   IM,
   ST,
   GW,
   CWA_2005,
   CWA_2007,
   CWA,
   OCS_2007_R2,
   CS_2010;

   public static ServiceType fromName(String name) {
      return Enum.valueOf(ServiceType.class, name);
   }
}
