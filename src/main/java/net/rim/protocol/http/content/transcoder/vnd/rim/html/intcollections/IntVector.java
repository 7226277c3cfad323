package net.rim.protocol.http.content.transcoder.vnd.rim.html.intcollections;

/**
 * <p>The Vector class implements a growable array of ints.</p>
 */
public class IntVector {

  /** The default initial capacity. */
  private static final int DEFAULT_INITIAL_CAPACITY = 10;

  /** The elements. */
  private int [] elementData;

  /** The size of the valid part of the array. */
  private int _count;

  /**
   * Constructs an empty vector so that its internal data array has size 10.
   */
  public IntVector() {
    this(DEFAULT_INITIAL_CAPACITY);
  }

  /**
   * Constructs an empty vector with the specified initial capacity.
   *
   * @param   initialCapacity   the initial capacity of the vector.
   */
  public IntVector(int initialCapacity) {
    // A capacity of 0 is allowed, and the first insert then grows the array to 1. A negative
    // capacity makes the allocation throw NegativeArraySizeException.
    elementData = new int[initialCapacity];
    _count = 0;
  }

  /**
   * Returns the number of components in this vector.
   *
   * @return  the number of components in this vector.
   */
  public int size() {
    return _count;
  }

  /**
   * Reduces the backing array to the current number of elements in the array.
   * This should be called before reading the contents of the vector (for
   * example using getArray) to ensure that the vector does not contain unused
   * elements at the end.
   */
  public void trim() {
    // After this the capacity equals the size, so the next insert doubles it, for example from 5
    // to 10.
    int [] newArray = new int[_count];
    System.arraycopy(elementData, 0, newArray, 0, _count);
    elementData = newArray;
  }

  /**
   * Appends the specified component to the end of this vector,
   * increasing its size by one.
   *
   * @param   element   the component to be added.
   */
  public void addElement(int element) {
    insertElementAt(element, _count);
  }

  /**
   * Sets the component at the specified index of this vector to be the
   * specified object. The previous component at that position is discarded.
   * <p>
   * The index must be a value greater than or equal to 0 and less
   * than the current size of the vector.
   *
   * @param   element   what the component is to be set to.
   * @param   index     the specified index.
   */
  public void setElementAt(int element, int index) {
    elementData[index] = element;
  }

  /**
   * Returns the component at the specified index.
   *
   * @param      index   an index into this vector.
   * @return     the component at the specified index.
   */
  public int elementAt(int index) {
    return elementData[index];
  }

  /**
   * Returns the backing array of the vector.
   *
   * @return The backing array of the vector.
   */
  public int[] getArray() {
    // This is the live array, not a copy. Its length can exceed size() unless trim was called, and
    // writes through it change the vector.
    return elementData;
  }

  /**
   * Inserts the specified object as a component in this vector at the
   * specified index. Each component in this vector with an index greater or
   * equal to the specified index is shifted upward to have an index one
   * greater than the value it had previously.
   * <p>
   * The index must be a value greater than or equal to 0 and less
   * than or equal to the current size of the vector.
   *
   * @param   element   the component to insert.
   * @param   index     where to insert the new object.
   */
  public void insertElementAt(int element, int index) {
    // Growing comes before shifting, so the shift below always has a free slot at index _count.
    // Doubling gives capacities of 10, 20 and 40 for repeated appends.
    if (_count == elementData.length) {
      // an empty backing array (capacity 0 or trimmed while empty) must still grow
      int [] newArray = new int[_count == 0 ? 1 : _count * 2];
      System.arraycopy(elementData, 0, newArray, 0, _count);
      elementData = newArray;
    }

    if (index < _count) {
      // arraycopy copes with overlapping ranges in the same array. With a count of 3 and an index
      // of 1, elements 1 and 2 move to slots 2 and 3, and slot 1 is then overwritten.
      System.arraycopy(elementData, index, elementData, index + 1, _count - index);
    }

    elementData[index] = element;
    _count++;
  }

  /**
   * Deletes the component at the specified index. Each component in
   * this vector with an index greater or equal to the specified
   * index is shifted downward to have an index one smaller than
   * the value it had previously. The size of this vector is
   * decreased by 1.
   * <p>
   * The index must be a value greater than or equal to 0 and less
   * than the current size of the vector.
   *
   * @param      index   the index of the object to remove.
   */
  public void removeElementAt(int index) {
    // This is the size after removal. Removing the last element needs no shift.
    int count = _count - 1;

    if (index < count) {
      System.arraycopy(elementData, index + 1, elementData, index, count - index);
    }

    // The vacated last slot keeps its old value but lies outside the valid range.
    _count--;
  }

  /**
   * Tests if this vector has no components.
   *
   * @return  <code>true</code> if and only if this vector has
   *          no components, that is, its size is zero;
   *          <code>false</code> otherwise.
   */
  public boolean isEmpty() {
    return _count == 0;
  }

  /**
   * Returns the index of the first occurrence of the specified object
   * in this vector.
   *
   * @param   element   the desired component.
   * @return  the index of the first occurrence of the specified object in
   *          this vector, or -1 if the object is not found.
   */
  public int indexOf(int element) {
    return indexOf(element, 0);
  }

  /**
   * Returns the index of the first occurrence of the specified object in
   * this vector, searching forwards from <code>startIndex</code> or -1 if
   * the object is not found.
   *
   * @param   element   the desired component.
   * @param   startIndex the index of where it's meaningful to start searching.
   * @return  the index of the first occurrence of the specified object in
   *          this vector, or -1 if the object is not found.
   */
  public int indexOf(int element, int startIndex) {
    // A start at or beyond _count returns -1 without reading the array.
    for (int i = startIndex; i < _count; i++) {
      if (elementData[i] == element) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Returns the index of the last occurrence of the specified object
   * in this vector.
   *
   * @param   element   the desired component.
   * @return  the index of the last occurrence of the specified object, or -1
   *          if the object is not found.
   */
  public int lastIndexOf(int element) {
    // On an empty vector this passes -1, so the loop does not run and -1 is returned.
    return lastIndexOf(element, _count - 1);
  }

  /**
   * Returns the index of the last occurrence of the specified object in
   * this vector, searching backwards from <code>startIndex</code> to the
   * beginning of the vector, or -1 if the object is not found.
   *
   * @param   element   the desired component.
   * @param   startIndex the index of where to begin searching.
   * @return  the index of the last occurrence of the specified object in
   *          this vector, or -1 if the object is not found.
   */
  public int lastIndexOf(int element, int startIndex) {
    for (int i = startIndex; i >= 0; i--) {
      if (elementData[i] == element) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Removes all the elements from this vector and sets the size of the
   * vector to zero.
   */
  public void removeAllElements() {
    // The capacity and the old values stay in the array, and only the valid range shrinks to zero.
    _count = 0;
  }

}
