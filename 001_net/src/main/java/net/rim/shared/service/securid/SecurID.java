/*
 * Wraps a native SecurID library. A static block tries to load it, and enabled() reports whether
 * that worked. The instance methods prefixed SD_ are native calls that return the integer status
 * codes declared below. main shows the expected order: SD_Init, then SD_Check with user and
 * passcode, then SD_Close. checkMode tests the instance's SD_PIN_Selectable field against the
 * PIN-mode constants.
 */
package net.rim.shared.service.securid;

public class SecurID
{
  private static boolean _libLoaded = false;
  private static boolean _initialized = false;
  public static final int ACM_OK = 0;
  public static final int ACM_ACCESS_DENIED = 1;
  public static final int ACM_NEXT_CODE_REQUIRED = 2;
  public static final int ACM_NEXT_CODE_BAD = 4;
  public static final int ACM_NEW_PIN_REQUIRED = 5;
  public static final int ACM_NEW_PIN_ACCEPTED = 6;
  public static final int ACM_NEW_PIN_REJECTED = 7;
  public static final int ACM_SHELL_OK = 8;
  public static final int ACM_SHELL_BAD = 9;
  public static final int ACM_TIME_OK = 10;
  public static final int ACM_SUSPECT_ACK = 13;
  public static final int ACM_LOG_ACK = 16;
  public static final int ACM_NO_SERVER = 23;
  public static final int ACM_INVALID_SERVER = 24;
  public static final int ACM_OK_2 = 25;
  public static final int ACM_DOWNGRADE = 26;
  public static final int ACM_ACK_NAMELOCK = 27;
  public static final int ACM_ENTRY_ERR = -1;
  /**
   * Values for SD_PIN_Selectable; for example, checkMode(MUST_CHOOSE_PIN) is true only when
   * SD_PIN_Selectable is 2.
   */
  public static final int CANNOT_CHOOSE_PIN = 0;
  public static final int USER_SELECTABLE = 1;
  public static final int MUST_CHOOSE_PIN = 2;
  public static final int ACE_INVALID_ARG = 800;
  public static final int ACE_ERR_INVALID_HANDLE = 101;
  
  /**
   * Loading tries the library path, then user.dir/../../bin, then user.dir/bin. Each step runs
   * only if the ones before failed, and _libLoaded ends true once any step succeeds.
   */
  static
  {
    try
    {
      System.loadLibrary("SecurID");
      _libLoaded = true;
    }
    catch (UnsatisfiedLinkError ue)
    {
      _libLoaded = false;
    }
    if (!_libLoaded) {
      try
      {
        String fileseparator = System.getProperty("user.dir") + "/../../bin";
        System.load(fileseparator + "/SecurID.dll");
        _libLoaded = true;
      }
      catch (UnsatisfiedLinkError ue)
      {
        _libLoaded = false;
      }
    }
    if (!_libLoaded) {
      try
      {
        String fileseparator = System.getProperty("user.dir") + "/bin";
        System.load(fileseparator + "/SecurID.dll");
        _libLoaded = true;
      }
      catch (UnsatisfiedLinkError ue)
      {
        _libLoaded = false;
      }
    }
  }
  
  public static boolean enabled()
  {
    return _libLoaded;
  }
  
  private static void init() throws UnsupportedOperationException
  {
    if (!_libLoaded) {
      throw new UnsupportedOperationException();
    }
    if (!_initialized)
    {
      if (!initialize()) {
        throw new UnsupportedOperationException();
      }
      _initialized = true;
    }
  }
  
  private static synchronized native boolean initialize();
  
  /**
   * The native instance methods are synchronized, so concurrent calls on one SecurID object run
   * one at a time.
   */
  public synchronized native int SD_Init();
  
  public synchronized native int SD_Check(String arg1, String arg2);
  
  public synchronized native int SD_Next(String arg1);
  
  public synchronized native int SD_Pin(String arg1);
  
  public synchronized native int SD_Close();
  
  public int handle = 0;
  public boolean SD_PIN_Valid = false;
  public int SD_PIN_Min;
  public int SD_PIN_Max;
  public int SD_PIN_Selectable;
  public boolean SD_PIN_Alphanumeric;
  public String SD_PIN_System = null;
  
  public SecurID() {}
  
  public boolean checkMode(int flag)
  {
    return SD_PIN_Selectable == flag;
  }
  
  public static void main(String[] args)
  {
    SecurID sd = new SecurID();
    if (args.length != 2)
    {
      System.out.println("Usage: SecurID user pass");
      return;
    }
    sd.SD_Init();
    int i = sd.SD_Check(args[0], args[1]);
    // A result of 0 matches ACM_OK; any other status code is printed as a number.
    if (i == 0) {
      System.out.println("Successful");
    } else {
      System.out.println("Failed: " + i);
    }
    sd.SD_Close();
  }
}
