package net.rim.protocol.iplayer.connection.handler.device.ocsp;

public class CertificateStatusUtilities
{
  // This class is meant to contain only static utilities, and should never be instantiated.
  private CertificateStatusUtilities() {}

  /**
   * Determine if one status is more important than another.
   * @param status1 The first status code.
   * @param status2 The second status code.
   * @return true If the first status is more important 
   */
  public static boolean isStatusMoreImportant(int status1, int status2)
  {
    // Ranks 1 above 0, 0 above 2, and 2 above any other code. Equal codes 0, 1 or 2 give false.
    // When status2 is any other code the result is true, whatever status1 is.
    switch (status2)
    {
      case 0:
        return status1 == 1 ? true : false;
      case 1:
        return false;
      case 2:
        return (status1 == 0 ||
                status1 == 1);
      default:
        return true;
    }   
  }
  
  /**
   * Determine if one status is more important than another.
   * If the two statuses are equal, the first one is treated as more important
   * when num1 is less than num2.
   * @param status1 The first status code.
   * @param status2 The second status code.
   * @param num1 The number of servers which converted to status1.
   * @param num2 The number of servers which converted to status2.
   * @return true If the first status is more important, or if both statuses are
   *              equal and num1 is less than num2.
   */
  public static boolean isStatusMoreImportant(int status1, int status2, int num1, int num2)
  {
    // Tie-break: between equal statuses, the one reported by fewer servers wins. For example, (2,
    // 2, 1, 3) gives true.
    return (isStatusMoreImportant(status1,status2) || (status1 == status2 && num1 < num2));
  }
}
