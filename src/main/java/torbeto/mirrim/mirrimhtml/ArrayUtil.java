/*
 * Static helpers for sizing and resizing arrays: rounding an int up to a power-of-two multiple, a
 * fixed default size, and copies into a new array of a requested length that keep the overlapping
 * prefix. Each catch block rethrows the same exception, so failures reach the caller unchanged.
 */
package torbeto.mirrim.mirrimhtml;

class ArrayUtil
{
  static int roundUpToMultiple(int value, int multiple)
  {
    try
    {
      // Addition binds tighter than &, so this clears the low bits of value + multiple - 1; for
      // multiple 8, the value 10 becomes 17 & ~7 = 16 and 16 stays 16. It only yields a multiple
      // when multiple is a power of two, and values near Integer.MAX_VALUE wrap negative.
      return value + (multiple - 1) & (multiple - 1 ^ 0xFFFFFFFF);
    }
    catch (IndexOutOfBoundsException e)
    {
      throw e;
    }
  }
  
  static int defaultBufferSize(Object ignored)
  {
    try
    {
      // The argument is never read; every call returns 1024, even for null.
      return 1024;
    }
    catch (IllegalArgumentException|NullPointerException e)
    {
      throw e;
    }
  }
  
  static String[] copyOfStrings(String[] source, int newLength)
  {
    String[] copy;
    try
    {
      copy = new String[newLength];
    }
    catch (IllegalArgumentException|NullPointerException e)
    {
      throw e;
    }
    try
    {
      // Copies min(newLength, source.length) entries: source length 3 with newLength 5 leaves
      // slots 3 and 4 null, and newLength 2 truncates. A null source throws NullPointerException;
      // a negative length fails at allocation.
      System.arraycopy(source, 0, copy, 0, Math.min(newLength, source.length));
    }
    catch (IndexOutOfBoundsException e)
    {
      throw e;
    }
    return copy;
  }
  
  static char[][] copyOfCharMatrix(char[][] source, int newLength)
  {
    char[][] copy;
    try
    {
      // Only the outer array is new; rows are shared with source, so writes into a row show
      // through both.
      copy = new char[newLength][];
    }
    catch (IllegalArgumentException|NullPointerException e)
    {
      throw e;
    }
    try
    {
      System.arraycopy(source, 0, copy, 0, Math.min(newLength, source.length));
    }
    catch (IndexOutOfBoundsException e)
    {
      throw e;
    }
    return copy;
  }
  
  static char[] copyOfChars(char[] source, int newLength)
  {
    char[] copy;
    try
    {
      copy = new char[newLength];
    }
    catch (IllegalArgumentException|NullPointerException e)
    {
      throw e;
    }
    try
    {
      System.arraycopy(source, 0, copy, 0, Math.min(newLength, source.length));
    }
    catch (IndexOutOfBoundsException e)
    {
      throw e;
    }
    return copy;
  }
  
  static byte[] copyOfBytes(byte[] source, int newLength)
  {
    byte[] copy;
    try
    {
      copy = new byte[newLength];
    }
    catch (IllegalArgumentException|NullPointerException e)
    {
      throw e;
    }
    try
    {
      System.arraycopy(source, 0, copy, 0, Math.min(newLength, source.length));
    }
    catch (IndexOutOfBoundsException e)
    {
      throw e;
    }
    return copy;
  }
  
  static byte[][] copyOfByteMatrix(byte[][] source, int newLength)
  {
    byte[][] copy;
    try
    {
      copy = new byte[newLength][];
    }
    catch (IllegalArgumentException|NullPointerException e)
    {
      throw e;
    }
    try
    {
      System.arraycopy(source, 0, copy, 0, Math.min(newLength, source.length));
    }
    catch (IndexOutOfBoundsException e)
    {
      throw e;
    }
    return copy;
  }
  
  static int[] copyOfInts(int[] source, int newLength)
  {
    int[] copy;
    try
    {
      copy = new int[newLength];
    }
    catch (IllegalArgumentException|NullPointerException e)
    {
      throw e;
    }
    try
    {
      System.arraycopy(source, 0, copy, 0, Math.min(newLength, source.length));
    }
    catch (IndexOutOfBoundsException e)
    {
      throw e;
    }
    return copy;
  }
  
  static Object[] copyOfObjects(Object[] source, int newLength)
  {
    Object[] copy;
    try
    {
      copy = new Object[newLength];
    }
    catch (IllegalArgumentException|NullPointerException e)
    {
      throw e;
    }
    try
    {
      System.arraycopy(source, 0, copy, 0, Math.min(newLength, source.length));
    }
    catch (IndexOutOfBoundsException e)
    {
      throw e;
    }
    return copy;
  }
}
