/*
 * The two kinds of change a record can describe.
 */
package net.rim.utility.persistence;

public enum ChangeType {
  DELETION, UPDATE;

  public static ChangeType fromString(final String type) {
    // Needs an exact, case-sensitive constant name; unknown names throw IllegalArgumentException.
    return Enum.valueOf(ChangeType.class, type);
  }
}
