package net.rim.ippp.chat.sametime;

/**
 * 
 * Codes used by the state machine to indicate what state it is in.<br>
 */
public interface StateCodes {
  /**
   * Values returned by getStateCode; both error states report connecting.
   */
  public static final int idle = 0;
  public static final int ready = 1;
  public static final int connecting = 2;
  public static final int loggedIn = 3;
  public static final int failed = 4;
}
