/*
 * Logs a user on through a native library and lets the caller switch the current identity to that
 * user and back. The constructor performs the logon and throws SecurityException on a non-zero
 * result. impersonate() and revertToSelf() refuse to run while _loginHandle is 0, and closeLogin()
 * releases the handle and zeroes it. main shows the order: construct, impersonate, do the work,
 * revertToSelf, closeLogin.
 */
package net.rim.shared.service.secutil;

import net.rim.protocol.file.RemoteFile;

public class WindowsLogon
{
  public static final int LOGON_TYPE_INTERACTIVE = 2;
  public static final int LOGON_TYPE_NETWORK = 3;
  public static final int LOGON_TYPE_BATCH = 4;
  public static final int LOGON_TYPE_SERVICE = 5;
  public static final int LOGON_PROVIDER_DEFAULT = 0;
  private int _loginHandle;
  private static boolean libLoaded = false;
  
  /**
   * Same three-step search as elsewhere: library path, then user.dir/../../bin, then user.dir/bin,
   * stopping at the first success.
   */
  static
  {
    try
    {
      System.loadLibrary("SecuUtil32");
      libLoaded = true;
    }
    catch (UnsatisfiedLinkError e)
    {
      libLoaded = false;
    }
    if (!libLoaded) {
      try
      {
        String fileseparator = System.getProperty("user.dir") + "/../../bin";
        System.load(fileseparator + "/SecuUtil32.dll");
        libLoaded = true;
      }
      catch (UnsatisfiedLinkError ue)
      {
        libLoaded = false;
      }
    }
    if (!libLoaded) {
      try
      {
        String fileseparator = System.getProperty("user.dir") + "/bin";
        System.load(fileseparator + "/SecuUtil32.dll");
        libLoaded = true;
      }
      catch (UnsatisfiedLinkError ue)
      {
        libLoaded = false;
      }
    }
  }
  
  public static boolean isLibLoaded()
  {
    return libLoaded;
  }
  
  public WindowsLogon(String domain, String user, String password)
  {
    // Uses logon type 2 (LOGON_TYPE_INTERACTIVE) and provider 0 (LOGON_PROVIDER_DEFAULT).
    this(domain, user, password, 2, 0);
  }
  
  public WindowsLogon(String domain, String user, String password, int logonType, int provider)
  {
    int returnValue = nativeWindowsLogon(domain, user, password, logonType, provider);
    if (returnValue != 0) {
      throw new SecurityException("Logon error:" + returnValue);
    }
  }
  
  public int impersonate()
  {
    if (_loginHandle == 0) {
      throw new SecurityException("Not logged in");
    }
    return nativeImpersonateLoggedOnUser();
  }
  
  public int revertToSelf()
  {
    if (_loginHandle == 0) {
      throw new SecurityException("Not logged in");
    }
    return nativeRevertToSelf();
  }
  
  public void closeLogin()
  {
    // A second call does nothing, because the handle is zeroed after the native close.
    if (_loginHandle != 0)
    {
      nativeCloseHandle();
      _loginHandle = 0;
    }
  }
  
  private native int nativeWindowsLogon(String paramString1, String paramString2, String paramString3, int paramInt1, int paramInt2);
  
  private native int nativeImpersonateLoggedOnUser();
  
  private native int nativeRevertToSelf();
  
  private native void nativeCloseHandle();
  
  public static void main(String[] args)
  {
    if (args.length < 3)
    {
      System.out.println("Usage: WindowsLogon [domain] user password file");
      return;
    }
    WindowsLogon wl = null;
    try
    {
      String file = null;
      // With exactly three arguments the domain is null and the arguments are user, password,
      // file. With four or more, the first is the domain and any beyond the fourth are ignored.
      if (args.length == 3)
      {
        wl = new WindowsLogon(null, args[0], args[1]);
        file = args[2];
      }
      else
      {
        wl = new WindowsLogon(args[0], args[1], args[2]);
        file = args[3];
      }
      int ret = wl.impersonate();
      if (ret != 0)
      {
        System.out.println("Error impersonateLoggedOnUser: " + ret);
        return;
      }
      // The RemoteFile is constructed while the impersonation is in effect, between impersonate
      // and revertToSelf.
      new RemoteFile(file);
      
      wl.revertToSelf();
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
    finally
    {
      // closeLogin runs even when a later step throws; wl is still null if the constructor itself
      // threw, so nothing is closed then.
      if (wl != null) {
        wl.closeLogin();
      }
    }
  }
}
