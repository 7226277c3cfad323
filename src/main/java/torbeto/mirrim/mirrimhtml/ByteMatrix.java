package torbeto.mirrim.mirrimhtml;

public class ByteMatrix
{
  byte[][] data;
  
  /**
   * Keeps the caller's array by reference; getData returns that same array.
   */
  public ByteMatrix(byte[][] paramArrayOfByte)
  {
    data = paramArrayOfByte;
  }
  
  public byte[][] getData()
  {
    return data;
  }
}
