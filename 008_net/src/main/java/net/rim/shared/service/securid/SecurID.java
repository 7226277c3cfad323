/*
 * Wraps a native SecurID library behind Java result codes. A static initializer tries to load the
 * library once per class load, and enabled reports whether any attempt worked. Instances expose
 * public handle and PIN fields alongside synchronized native calls. main shows the call order on
 * one instance: SD_Init, then SD_Check, then SD_Close.
 */
package net.rim.shared.service.securid;

//SecurID externs
public class SecurID
{
  private static boolean _libLoaded;
  private static boolean _initialized;

  public static final int ACM_OK = 0;
  public static final int ACM_ACCESS_DENIED = 1;
  public static final int ACM_NEXT_CODE_REQUIRED = 2;
  public static final int ACM_NEXT_CODE_BAD = 4;;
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
  
  // pin types
  public static final int CANNOT_CHOOSE_PIN = 0;
  public static final int USER_SELECTABLE = 1;
  public static final int MUST_CHOOSE_PIN = 2;
  
  // errors
  public static final int ACE_INVALID_ARG = 800;
  public static final int ACE_ERR_INVALID_HANDLE = 101;

  /**
   * Tries three locations in turn and stops at the first that loads. Each failure is caught, so
   * loading the class never fails on a missing library; _libLoaded simply stays false.
   */
  static 
  {
    try
    {
      System.loadLibrary("SecurID");
      _libLoaded = true;
    }
    catch (UnsatisfiedLinkError err)
    {
      //Could not load lib
      _libLoaded = false;
    }

    // Falls back to an explicit file path two directories above the working directory, and after
    // that to a bin directory inside it.
    if (!_libLoaded)  
    {
      try
      {
        //maybe we can find it in the development path...
        String curdir = System.getProperty("user.dir") + "/../../bin";
        System.load(curdir + "/SecurID.dll");
        _libLoaded = true;
      }
      catch(UnsatisfiedLinkError err)
      {
        _libLoaded = false;
      }
    }
    
    if (!_libLoaded)  
    {
      try
      {
        //maybe we can find it in the bin directory below the working directory...
        String curdir = System.getProperty("user.dir") + "/bin";
        System.load(curdir + "/SecurID.dll");
        _libLoaded = true;
      }
      catch(UnsatisfiedLinkError err)
      {
        _libLoaded = false;
      }
    }
  }

  public static boolean enabled()
  {
    return _libLoaded;
  }

  /**
   * Throws UnsupportedOperationException when no library loaded or when the native initialize
   * returns false. _initialized makes a successful native initialize run only once.
   */
  private static void init() throws UnsupportedOperationException
  {
    if (!_libLoaded)
      throw new UnsupportedOperationException();

    if (!_initialized)
    {
      boolean result = initialize();
      if (!result)
        throw new UnsupportedOperationException();

      _initialized = true;
    }
  }

  private native static synchronized boolean initialize();

  //fields
  public int handle = 0;
  public boolean SD_PIN_Valid = false;
  public int SD_PIN_Min;
  public int SD_PIN_Max;
  public int SD_PIN_Selectable;
  public boolean SD_PIN_Alphanumeric;
  public String SD_PIN_System = null;

  //native methods
  public synchronized native int SD_Init();
  /**
   * These are synchronized instance methods, so concurrent calls on the same object run one at a
   * time while separate instances do not block each other.
   */
  public synchronized native int SD_Check(String username, String code);
  public synchronized native int SD_Next(String code);
  public synchronized native int SD_Pin(String code);
  public synchronized native int SD_Close();

  /**
   * True when SD_PIN_Selectable equals the given PIN type; for example, checkMode(USER_SELECTABLE)
   * holds when the field is 1.
   */
  public boolean checkMode(int mode)
  {
    return SD_PIN_Selectable == mode;
  }

  public static void main(String args[])
  {
    SecurID sd = new SecurID();

    if (args.length == 2)
    {
      int result = 0;

      sd.SD_Init();

      // Any code other than ACM_OK, including ACM_NEXT_CODE_REQUIRED, is reported as a failure
      // along with its numeric value.
      result = sd.SD_Check(args[0], args[1]);
      if (result == ACM_OK)
        System.out.println("Successful");
      else
        System.out.println("Failed: " + result);

      sd.SD_Close();
    }
    else
      System.out.println("Usage: SecurID user pass");
  }
}
