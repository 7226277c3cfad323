package torbeto.mirrim.mirrimhtml;

class ArrayUtil
{
  /**
   * Rounds the first argument up to a multiple of the second, which must be a positive power of
   * two; 13 and 8 give 20 & ~7 = 16. Sums past Integer.MAX_VALUE wrap negative.
   */
  static int roundUpToMultiple(int paramInt1, int paramInt2)
  {
    try
    {
      // + binds tighter than &, and ^ looser than -, so this is (a + b - 1) & ~(b - 1).
      return paramInt1 + (paramInt2 - 1) & (paramInt2 - 1 ^ 0xFFFFFFFF);
    }
    catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
    {
      throw localIndexOutOfBoundsException;
    }
  }
  
  /**
   * Always returns 1024 whatever the argument, including null.
   */
  static int defaultBufferSize(Object paramObject)
  {
    try
    {
      return 1024;
    }
    catch (IllegalArgumentException|NullPointerException localIllegalArgumentException)
    {
      throw localIllegalArgumentException;
    }
  }
  
  /**
   * Like Arrays.copyOf: the result has the requested length, the overlap is copied, and extra
   * slots stay null. A negative length throws NegativeArraySizeException; a null source throws
   * NullPointerException.
   */
  static String[] copyOfStrings(String[] paramArrayOfString, int paramInt)
  {
    String[] arrayOfString;
    try
    {
      arrayOfString = new String[paramInt];
    }
    catch (IllegalArgumentException|NullPointerException localIllegalArgumentException)
    {
      throw localIllegalArgumentException;
    }
    try
    {
      System.arraycopy(paramArrayOfString, 0, arrayOfString, 0, Math.min(paramInt, paramArrayOfString.length));
    }
    catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
    {
      throw localIndexOutOfBoundsException;
    }
    return arrayOfString;
  }
  
  /**
   * Shallow copy: the new outer array shares its rows with the source, so a row edit shows in
   * both.
   */
  static char[][] copyOfCharMatrix(char[][] paramArrayOfChar, int paramInt)
  {
    char[][] arrayOfChar;
    try
    {
      arrayOfChar = new char[paramInt][];
    }
    catch (IllegalArgumentException|NullPointerException localIllegalArgumentException)
    {
      throw localIllegalArgumentException;
    }
    try
    {
      System.arraycopy(paramArrayOfChar, 0, arrayOfChar, 0, Math.min(paramInt, paramArrayOfChar.length));
    }
    catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
    {
      throw localIndexOutOfBoundsException;
    }
    return arrayOfChar;
  }
  
  /**
   * Same rules as copyOfStrings; slots past the source length are zero.
   */
  static char[] copyOfChars(char[] paramArrayOfChar, int paramInt)
  {
    char[] arrayOfChar;
    try
    {
      arrayOfChar = new char[paramInt];
    }
    catch (IllegalArgumentException|NullPointerException localIllegalArgumentException)
    {
      throw localIllegalArgumentException;
    }
    try
    {
      System.arraycopy(paramArrayOfChar, 0, arrayOfChar, 0, Math.min(paramInt, paramArrayOfChar.length));
    }
    catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
    {
      throw localIndexOutOfBoundsException;
    }
    return arrayOfChar;
  }
  
  static byte[] copyOfBytes(byte[] paramArrayOfByte, int paramInt)
  {
    byte[] arrayOfByte;
    try
    {
      arrayOfByte = new byte[paramInt];
    }
    catch (IllegalArgumentException|NullPointerException localIllegalArgumentException)
    {
      throw localIllegalArgumentException;
    }
    try
    {
      System.arraycopy(paramArrayOfByte, 0, arrayOfByte, 0, Math.min(paramInt, paramArrayOfByte.length));
    }
    catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
    {
      throw localIndexOutOfBoundsException;
    }
    return arrayOfByte;
  }
  
  /**
   * Shallow like copyOfCharMatrix; rows are shared and extra rows are null.
   */
  static byte[][] copyOfByteMatrix(byte[][] paramArrayOfByte, int paramInt)
  {
    byte[][] arrayOfByte;
    try
    {
      arrayOfByte = new byte[paramInt][];
    }
    catch (IllegalArgumentException|NullPointerException localIllegalArgumentException)
    {
      throw localIllegalArgumentException;
    }
    try
    {
      System.arraycopy(paramArrayOfByte, 0, arrayOfByte, 0, Math.min(paramInt, paramArrayOfByte.length));
    }
    catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
    {
      throw localIndexOutOfBoundsException;
    }
    return arrayOfByte;
  }
  
  /**
   * Extra slots are zero; copying {1, 2} to length 4 gives {1, 2, 0, 0}.
   */
  static int[] copyOfInts(int[] paramArrayOfInt, int paramInt)
  {
    int[] arrayOfInt;
    try
    {
      arrayOfInt = new int[paramInt];
    }
    catch (IllegalArgumentException|NullPointerException localIllegalArgumentException)
    {
      throw localIllegalArgumentException;
    }
    try
    {
      System.arraycopy(paramArrayOfInt, 0, arrayOfInt, 0, Math.min(paramInt, paramArrayOfInt.length));
    }
    catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
    {
      throw localIndexOutOfBoundsException;
    }
    return arrayOfInt;
  }
  
  /**
   * Extra slots are null; the elements are shared, not cloned.
   */
  static Object[] copyOfObjects(Object[] paramArrayOfObject, int paramInt)
  {
    Object[] arrayOfObject;
    try
    {
      arrayOfObject = new Object[paramInt];
    }
    catch (IllegalArgumentException|NullPointerException localIllegalArgumentException)
    {
      throw localIllegalArgumentException;
    }
    try
    {
      System.arraycopy(paramArrayOfObject, 0, arrayOfObject, 0, Math.min(paramInt, paramArrayOfObject.length));
    }
    catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
    {
      throw localIndexOutOfBoundsException;
    }
    return arrayOfObject;
  }
}
