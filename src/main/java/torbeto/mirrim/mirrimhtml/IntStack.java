/*
 * Uses the end of an int vector as a stack top: pop and peek read the last element, checkIndex
 * appends its argument and returns it unchanged, and search counts from the top.
 */
package torbeto.mirrim.mirrimhtml;

import net.rim.protocol.http.content.transcoder.vnd.rim.html.intcollections.IntVector;

public class IntStack
  extends IntVector
{
  public IntStack() {}
  
  public IntStack(int initialCapacity)
  {
    super(initialCapacity);
  }
  
  public int pop()
  {
    int topIndex = size() - 1;
    int value = elementAt(topIndex);
    
    removeElementAt(topIndex);
    return value;
  }
  
  public int peek()
  {
    return elementAt(size() - 1);
  }
  
  // Distance of the topmost occurrence from the top of the stack (1-based), or -1 if absent.
  public int search(int value)
  {
    int index;
    try
    {
      index = lastIndexOf(value);
    }
    catch (NullPointerException e)
    {
      throw e;
    }
    catch (IndexOutOfBoundsException e)
    {
      throw e;
    }
    // With size 5 and the last match at index 3 this gives 2; a match at the top gives 1.
    return index >= 0 ? size() - index : -1;
  }
  
  public int checkIndex(int value)
  {
    addElement(value);
    
    return value;
  }
}
