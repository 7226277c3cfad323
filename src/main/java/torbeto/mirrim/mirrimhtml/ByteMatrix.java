/*
 * Holds a byte matrix by reference; getData returns that same array uncopied.
 */
package torbeto.mirrim.mirrimhtml;

public class ByteMatrix
{
  byte[][] data;
  
  public ByteMatrix(byte[][] data)
  {
    this.data = data;
  }
  
  public byte[][] getData()
  {
    return data;
  }
}
