package net.rim.protocol.http.content.transcoder.vnd.rim.html.intcollections;

/**
 * <p>The Stack class represents a last-in-first-out (LIFO) stack of ints.</p>
 */
public class IntStack extends IntVector {

  /**
   * Creates an empty Stack of default size, same as calling the Vector
   * constructor.
   */
  public IntStack() {
    super();
  }

  /**
   * Creates an empty Stack of given size, same as calling the Vector
   * constructor.
   * @param initialSize Initial size of the stack.
   */
  public IntStack(int initialSize) {
    super(initialSize);
  }

  /**
   * Pushes an int onto the top of this stack.
   *
   * @param element int to be pushed onto this stack.
   * @return The int argument is returned.
   */
  public int push(int element) {
    addElement(element);
    return element;
  }

  /**
   * Removes the int at the top of this stack and returns that int as
   * the value of this function.
   *
   * @return The int at the top of this stack.
   */
  public int pop() {
    int obj;
    int len = size();

    // The top of the stack is the last vector element, so no shifting is needed. On an empty stack
    // this reads index -1 and throws ArrayIndexOutOfBoundsException.
    obj = elementAt(len - 1);
    removeElementAt(len - 1);

    return obj;
  }

  /**
   * Looks at the int at the top of this stack without removing it
   * from the stack.
   *
   * @return The int at the top of this stack.
   */
  public int peek() {
    int len = size();

    return elementAt(len - 1);
  }

  /**
   * Searches for the occurrence of the given int nearest the top of the stack.
   *
   * @param element The int to search for.
   * @return The 1-based position from the top of the stack where
   * the int is located; the return value -1 indicates that the
   * int is not on the stack.
   */
  public int search(int element) {
    int i = lastIndexOf(element);

    if (i >= 0) {
      // This turns a 0-based index into a 1-based distance from the top. With a size of 4, index 3
      // gives 1 and index 0 gives 4.
      return size() - i;
    }

    return -1;
  }

}
