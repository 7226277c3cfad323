package torbeto.mirrim.mirrimhtml;

import net.rim.protocol.http.content.transcoder.vnd.rim.html.intcollections.IntVector;

public class IntStack
  extends IntVector
{
  public IntStack() {}
  
  public IntStack(int paramInt)
  {
    super(paramInt);
  }
  
  /**
   * Removes and returns the top value, which is the last element.
   */
  public int pop()
  {
    int i = size() - 1;
    int j = elementAt(i);
    
    removeElementAt(i);
    return j;
  }
  
  /**
   * Returns the top value without removing it.
   */
  public int peek()
  {
    int i = size() - 1;
    
    return elementAt(i);
  }
  
  // Distance of the topmost occurrence from the top of the stack (1-based), or -1 if absent.
  public int search(int paramInt)
  {
    int i;
    try
    {
      i = lastIndexOf(paramInt);
    }
    catch (NullPointerException localNullPointerException)
    {
      throw localNullPointerException;
    }
    catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
    {
      throw localIndexOutOfBoundsException;
    }
    // With [4, 7, 4], searching 4 finds index 2 and returns 3 - 2 = 1.
    return i >= 0 ? size() - i : -1;
  }
  
  /**
   * Pushes the value and returns it unchanged.
   */
  public int checkIndex(int paramInt)
  {
    addElement(paramInt);
    
    return paramInt;
  }
}
