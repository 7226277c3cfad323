package net.rim.shared.service.securid;

/**
 * This class is a thin wrapping around the native SecurID library, used for SecurID
 * authentication checks. Make sure that Java library path contains location of SecurID.dll.
 */
public class SecurID {
  /**
   * Set only by the static loader; enabled returns it.
   */
  private static boolean _libLoaded = false;
  /**
   * Becomes true only after native initialize succeeds. A failed attempt leaves it false, so the
   * next init call tries again.
   */
  private static boolean _initialized = false;

  /** Clear to send, both passcode and username validated */
  public static final int ACM_OK = 0;
  /** Access Denied */
  public static final int ACM_ACCESS_DENIED = 1;
  /** Next Tokencode required to confirm */
  public static final int ACM_NEXT_CODE_REQUIRED = 2;
  /** Wrong next tokencode */
  public static final int ACM_NEXT_CODE_BAD = 4;
  /** A new PIN is required */
  public static final int ACM_NEW_PIN_REQUIRED = 5;
  /** New PIN accepted */
  public static final int ACM_NEW_PIN_ACCEPTED = 6;
  /** New PIN rejected */
  public static final int ACM_NEW_PIN_REJECTED = 7;
  public static final int ACM_SHELL_OK = 8;
  public static final int ACM_SHELL_BAD = 9;
  public static final int ACM_TIME_OK = 10;
  public static final int ACM_SUSPECT_ACK = 13;
  public static final int ACM_LOG_ACK = 16;
  /** No ACE server found */
  public static final int ACM_NO_SERVER = 23;
  public static final int ACM_INVALID_SERVER = 24;
  public static final int ACM_OK_2 = 25;
  public static final int ACM_DOWNGRADE = 26;
  /** Username locked */
  public static final int ACM_ACK_NAMELOCK = 27;
  public static final int ACM_ENTRY_ERR = -1;

  /** Do not allow user to choose his/her own pin */
  public static final int CANNOT_CHOOSE_PIN = 0;
  /** User may choose his/her own pin if he/she wants */
  public static final int USER_SELECTABLE = 1;
  /** User must choose his/her own pin */
  public static final int MUST_CHOOSE_PIN = 2;

  /** Common error codes */
  public static final int ACE_INVALID_ARG = 800;

  public static final int ACE_ERR_INVALID_HANDLE = 101;

  int handle = 0;
  /** Public information about the PIN related to the last SD_Pin() or SD_Check(). */
  public boolean SD_PIN_Valid = false;

  public int SD_PIN_Min; // minimum size of pin
  public int SD_PIN_Max; // maximum size of pin
  public int SD_PIN_Selectable; // is user able to choose pin
  public boolean SD_PIN_Alphanumeric; // chara set of pin
  public String SD_PIN_System = null; // pin generation system string

  static {
    // Search order is the Java library path, then bin two levels above the working directory, then
    // bin under it. The first load that succeeds skips the rest. Load errors are swallowed, so the
    // class always loads, and enabled tells whether the library is present.
    _libLoaded = false;
    try {
      System.loadLibrary("SecurID");
      _libLoaded = true;
    } catch (UnsatisfiedLinkError e) {
      _libLoaded = false;
    }

    if (_libLoaded == false) { // fall back to a bin directory relative to the working directory
      try {
        String dll_path = System.getProperty("user.dir") + "/../../bin";
        System.load(dll_path + "/SecurID.dll");
        _libLoaded = true;
      } catch (UnsatisfiedLinkError e) {
        _libLoaded = false;
      }
    }

    if (_libLoaded == false) { // fall back to the bin directory under the working directory
      try {
        String dll_path = System.getProperty("user.dir") + "/bin";
        System.load(dll_path + "/SecurID.dll");
        _libLoaded = true;
      } catch (UnsatisfiedLinkError e) {
        _libLoaded = false;
      }
    }
  }

  public static boolean enabled() {
    return _libLoaded;
  }

  /**
   * Throws UnsupportedOperationException when the library did not load or native initialization
   * fails; after one success, later calls do nothing.
   */
  public static void init() {
    if (_libLoaded == false) {
      throw new UnsupportedOperationException();
    }
    if (_initialized == false) {
      if (initialize() == false) {
        throw new UnsupportedOperationException();
      }
      _initialized = true;
    }
  }

  /**
   * Its result alone decides whether init succeeds.
   */
  private static synchronized native boolean initialize();

  /**
   * Initializes the ACE/Client libraries.
   *
   * @return the native status code
   */
  public synchronized native int SD_Init();

  /**
   * @return Checks authentication information of user against the SecurID Management Server.
   */
  public synchronized native int SD_Check(String passcode, String username);

  /**
   * Sends next tokencode which is required when confirmation of tokencode is required.
   *
   * @return ACM_OK if the sent code is correct, otherwise a different condition code.
   */
  public synchronized native int SD_Next(String nextpass);

  /**
   * Specifies a SecurID PIN to the ACE/Client libraries.
   *
   * @return the native status code
   */
  public synchronized native int SD_Pin(String PIN);

  /**
   * Closes the ACE/Client Libraries
   *
   * @return the native status code
   */
  public synchronized native int SD_Close();

  /** @return The result depending if user choose to manage his/her pin or not */
  public boolean checkMode(int mode) {
    // Compares against the PIN mode held in SD_PIN_Selectable, expected to be one of
    // CANNOT_CHOOSE_PIN, USER_SELECTABLE or MUST_CHOOSE_PIN.
    return SD_PIN_Selectable == mode;
  }

  /**
   * Command-line check that needs exactly two arguments, passed to SD_Check in order. It prints
   * Successful only for ACM_OK and otherwise prints the returned code, then closes in either case.
   */
  public static void main(String[] args) {
    SecurID agent = new SecurID();
    if (args.length == 2) {
      agent.SD_Init();
      int result = agent.SD_Check(args[0], args[1]);
      if (result == ACM_OK) {
        System.out.println("Successful");
      } else {
        System.out.println("Failed: " + result);
      }

      agent.SD_Close();
    } else {
      System.out.println("Usage: SecurID user pass");
    }
  }
}
