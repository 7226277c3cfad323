/*
 * Static helpers, with no instances, that compare two integer status codes and, on a tie, two
 * times.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

public class OcspStatusCheck
{
   private OcspStatusCheck()
   {
   }

   public static boolean checkStatus(int check, int status)
   {
      // Examples: status 0 with check 1 gives true, status 1 always gives false, and any status
      // other than 0, 1 or 2 gives true.
      switch (status)
      {
         case 1:
            return false;
         case 2:
            return (check == 0 || check == 1);
         case 0:
            return (check == 1);
      }
      return true;
   }

   public static boolean isNewerOrSame(int check, int status, int timeNew, int timeOld)
   {
      // Equal codes pass only when timeNew < timeOld.
      return (checkStatus(check, status) || (check == status && timeNew < timeOld));
   }
}
