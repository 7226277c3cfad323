package net.rim.shared.service.secutil;

/**
 * The <code>WindowsLogon</code> provides the native bindings of Windows APIs to provide a java
 * interface. It requires a dll which is loaded.
 */
public class WindowsLogon {
  /** The log on type is interactive. */
  public static final int LOGON_TYPE_INTERACTIVE = 2;
  /** The log on type is network. */
  public static final int LOGON_TYPE_NETWORK = 3;
  /** The log on type is batch. */
  public static final int LOGON_TYPE_BATCH = 4;
  /** The log on type is service. */
  public static final int LOGON_TYPE_SERVICE = 5;
  /** The provider is default. */
  public static final int LOGON_PROVIDER_DEFAULT = 0;
  /**
   * Base name for System.loadLibrary, which maps it to the platform file name. The fallbacks below
   * add the ".dll" suffix themselves.
   */
  private static final String LIBRARY_NAME = "SecuUtil32";
  /**
   * Set only by the static initializer. Instances can still be built while it is false, but their
   * native calls then throw UnsatisfiedLinkError.
   */
  private static boolean _libLoaded = false;
  /**
   * No Java code here makes this nonzero. The constructor treats a value still 0 after
   * nativeWindowsLogon as a failed logon, and logout resets it to 0.
   */
  private int _loginHandle;

  static {
    // Lookup order is java.library.path, then the bin folder two levels above the working
    // directory, then bin under the working directory. The first success wins.
    try {
      System.loadLibrary(LIBRARY_NAME);
      _libLoaded = true;
    } catch (UnsatisfiedLinkError e) {
      // ignore if not found
      _libLoaded = false;
    }

    if (!_libLoaded) {
      try {
        String dir = System.getProperty("user.dir") + "/../../bin";
        System.load(dir + "/" + LIBRARY_NAME + ".dll");
        _libLoaded = true;
      } catch (UnsatisfiedLinkError e) {
        // ignore if not found
        _libLoaded = false;
      }
    }

    if (!_libLoaded) {
      try {
        String dir = System.getProperty("user.dir") + "/bin";
        System.load(dir + "/" + LIBRARY_NAME + ".dll");
        _libLoaded = true;
      } catch (UnsatisfiedLinkError e) {
        // ignore if not found
        _libLoaded = false;
      }
    }
  }

  /**
   * Returns true if the dll was loaded or false otherwise.
   *
   * @return true if the dll was loaded or false otherwise
   */
  public static boolean enabled() {
    return _libLoaded;
  }

  /**
   * Constructs new <code>WindowsLogon</code> object. Logs into Windows with username, password
   * and domain. The logon type is a default interactive one.
   *
   * @param domain domain
   * @param username username
   * @param password password
   */
  public WindowsLogon(String domain, String username, String password) {
    this(domain, username, password, LOGON_TYPE_INTERACTIVE, LOGON_PROVIDER_DEFAULT);
  }

  /**
   * Constructs new <code>WindowsLogon</code> object. Logs into Windows with username, password
   * and domain, using the given logon type and logon provider.
   *
   * @param domain domain
   * @param username username
   * @param password password
   * @param logonType The logon type
   * @param logonProvider The logon provider
   * @throws SecurityException a security error
   * @throws IllegalArgumentException argument is invalid
   */
  public WindowsLogon(String domain, String username, String password, int logonType,
      int logonProvider) {
    // Domain may be null; main passes null when no domain is given. Only username and password are
    // checked.
    if (username == null || password == null) {
      throw new IllegalArgumentException(
          "Domain, username and password cannot be null"); //$NON-NLS-1$
    }

    int retCode =
        nativeWindowsLogon(domain, username, password, logonType, logonProvider);

    // A zero return code and a nonzero handle are both required, so any constructed object holds a
    // logon handle.
    if (retCode != 0 || _loginHandle == 0) {
      throw new SecurityException("Logon error:" + retCode); //$NON-NLS-1$
    }
  }

  /**
   * This function impersonates the security context of the specified logged in user.
   *
   * @return non 0 error code otherwise return 0
   * @throws SecurityException a security error
   */
  public int impersonate() {
    // This is also reached after logout, which zeroes the handle.
    if (_loginHandle == 0) {
      throw new SecurityException("Not logged in"); //$NON-NLS-1$
    }
    return nativeImpersonateLoggedOnUser();
  }

  /**
   * Reverts to the security context of the current process, not the user.
   *
   * @return non 0 error code otherwise return 0
   * @throws SecurityException a security error
   */
  public int revertToSelf() {
    if (_loginHandle == 0) {
      throw new SecurityException("Not logged in"); //$NON-NLS-1$
    }
    return nativeRevertToSelf();
  }

  /**
   * Log out.
   */
  public void logout() {
    // Repeated calls do nothing once the handle is 0.
    if (_loginHandle != 0) {
      // Close and invalidate the handle
      nativeCloseHandle();
      _loginHandle = 0;
    }
  }

  /**
   * Logs into Windows with username, password and domain. The logon type and logon provider
   * parameters are passed to the native logon.
   *
   * @return non 0 error code otherwise return 0
   * @param hostname host name
   * @param username user name
   * @param password user password
   * @param logonType The logon type
   * @param logonProvider The logon provider
   */
  private native int nativeWindowsLogon(String hostname, String username, String password,
      int logonType, int logonProvider);

  /**
   * Impersonate a logged on user.
   *
   * @return non 0 error code otherwise return 0
   */
  private native int nativeImpersonateLoggedOnUser();

  /**
   * Reverts to the security context of the current process, not the user.
   *
   * @return non 0 error code otherwise return 0
   */
  private native int nativeRevertToSelf();

  /**
   * CloseHandle() closes the handle
   */
  private native void nativeCloseHandle();

  /**
   * @param args the args
   */
  public static void main(String[] args) {
    if (args.length < 3) {
      System.out.println("Usage: WindowsLogon [domain] user password file");
      return;
    }
    WindowsLogon wp = null;
    try {
      // Three arguments mean no domain. With four or more, the first argument is the domain.
      if (args.length == 3) {
        wp = new WindowsLogon(null, args[0], args[1]);
      } else {
        wp = new WindowsLogon(args[0], args[1], args[2]);
      }
      int r = wp.impersonate();
      if (r != 0) {
        System.out.println("Error impersonateLoggedOnUser: " + r);
        return;
      }

      r = wp.revertToSelf();

    } catch (Throwable t) {
      t.printStackTrace();
    } finally {
      // The handle is closed even when impersonation fails or throws.
      if (wp != null) {
        wp.logout();
      }
    }
  }
}
