/*
 * Converts between presence status names and the numeric status codes and visibility stored on an
 * ImContact.
 */
package net.rim.ippp.ocwa.presence;

public class PresenceStatusMapper
{

  public static void applyStatus(ImContact user, String status)
  {
    // The raw string is always stored as the away message. A null or unknown name, matched
    // case-sensitively, leaves visibility and status untouched.
    user.setAwayMessage(status);
    
    if ("Offline".equals(status))
    {
      user.setVisible(false);
      user.setStatus(0);
    }
    else if ("Online".equals(status))
    {
      user.setVisible(true);
      user.setStatus(1);
    }
    else if ("Busy".equals(status))
    {
      user.setVisible(true);
      user.setStatus(2);
    }
    else if ("BeRightBack".equals(status))
    {
      user.setVisible(true);
      user.setStatus(4);
    }
    else if ("Away".equals(status))
    {
      user.setVisible(true);
      user.setStatus(5);
    }
    else if ("DoNotDisturb".equals(status))
    {
      user.setVisible(true);
      user.setStatus(3);
    }
  }
  
  public static String statusToString(int status)
  {
    String message = "";
    
    // Inverse of applyStatus: for example 2 gives "Busy", and "Busy" gives 2 again. Code 7 also
    // maps to "Offline", and 6 or any other code yields the empty string.
    switch (status)
    {
      case 0:
        message = "Offline";
        break;
        
      case 1:
        message = "Online";
        break;
        
      case 2:
        message = "Busy";
        break;
        
      case 3:
        message = "DoNotDisturb";
        break;
        
      case 4:
        message = "BeRightBack";
        break;
        
      case 5:
        message = "Away";
        break;
        
      case 7:
        message = "Offline";
        break;
    }
    
    return message;
  }
}
