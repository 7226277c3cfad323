/*
 * Named int and byte constants for classes that implement or reference this interface. Interface
 * fields are implicitly static and final compile-time constants, so callers inline their values
 * and must be recompiled if any value changes.
 */
package torbeto.mirrim.mirrimhtml;

abstract interface ByteCodes
{
  public static final int VALUE_1 = 1;
  public static final int VALUE_3 = 3;
  
  public static final int VALUE_0 = 0;
  
  public static final int VALUE_195 = 195;
  
  public static final int VALUE_128 = 128;
  
  public static final int VALUE_64 = 64;
  
  public static final byte FIRST_GROUP_5 = 5;
  public static final byte FIRST_GROUP_6 = 6;
  public static final byte FIRST_GROUP_7 = 7;
  public static final byte FIRST_GROUP_8 = 8;
  public static final byte FIRST_GROUP_9 = 9;
  public static final byte FIRST_GROUP_10 = 10;
  public static final byte FIRST_GROUP_11 = 11;
  public static final byte FIRST_GROUP_12 = 12;
  /**
   * These reuse 5 through 12 from the first group, so a bare byte cannot tell the two groups
   * apart.
   */
  public static final byte SECOND_GROUP_5 = 5;
  public static final byte SECOND_GROUP_6 = 6;
  public static final byte SECOND_GROUP_7 = 7;
  public static final byte SECOND_GROUP_8 = 8;
  public static final byte SECOND_GROUP_9 = 9;
  public static final byte SECOND_GROUP_10 = 10;
  public static final byte SECOND_GROUP_11 = 11;
  public static final byte SECOND_GROUP_12 = 12;
  public static final byte SECOND_GROUP_13 = 13;
  public static final byte SECOND_GROUP_14 = 14;
}
