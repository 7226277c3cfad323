/*
 * Keeps a growable list of primitive ints in an array whose first nextIndex_ slots hold the values
 * in order. Inserts and removals shift the tail with System.arraycopy. The array grows by half its
 * length when full, and removing or clearing never shrinks it.
 */
package net.rim.utility;

public class IntList
{
  private static final int DEFAULT_CAPACITY = 8;
  private static final double RESIZE_RATIO = 1.5;

  /**
   * Backing store; slots at nextIndex_ and beyond hold leftover values and are never read.
   */
  private int[] values_ = new int[DEFAULT_CAPACITY];
  private int nextIndex_ = 0;

  /**
   * The provided capacity is ignored and the default used instead.
   */
  public IntList( int capacity )
  {
  }

  public IntList()
  {
    this( DEFAULT_CAPACITY );
  }

  /**
   * Accepts any index from 0 to size inclusive, so an index equal to size appends; e.g. adding 9
   * at index 1 to [4,5] shifts 5 right to give [4,9,5].
   */
  public boolean add( int index, int aValue )
  {
    if ( nextIndex_ >= values_.length )
    {
      resize();
    }

    if ( index < 0 || index > nextIndex_ )
    {
      throw new ArrayIndexOutOfBoundsException( index );
    }

    // moves everything down
    if ( index < nextIndex_ )
    {
      System.arraycopy( values_, index, values_, index + 1, nextIndex_ - index );
    }

    values_[index] = aValue;
    nextIndex_++;
    return true;
  }

  public void add( int aValue )
  {
    add( nextIndex_, aValue );
  }

  /**
   * Removes the first occurrence of the value provided from this list.
   */
  public boolean removeValue( int aValue )
  {
    for ( int ii = 0; ii < nextIndex_; ii++ )
    {
      if ( values_[ii] == aValue )
      {
        removeFromIndex( ii );
        return true;
      }
    }

    return false;
  }

  /**
   * Closes the gap by copying the tail one slot left; the last slot is then dropped by
   * decrementing the count.
   */
  public int removeFromIndex( int index )
  {
    if ( index < 0 || index >= nextIndex_ )
    {
      throw new ArrayIndexOutOfBoundsException( index );
    }

    int removed = values_[index];

    if ( index + 1 < nextIndex_ )
    {
      System.arraycopy( values_, index + 1, values_, index, nextIndex_ - index - 1 );
    }

    nextIndex_--;

    return removed;
  }

  public boolean contains( int aValue )
  {
    for ( int ii = 0; ii < nextIndex_; ii++ )
    {
      if ( values_[ii] == aValue )
      {
        return true;
      }
    }

    return false;
  }

  public int get( int index )
  {
    if ( index < 0 || index >= nextIndex_ )
    {
      throw new ArrayIndexOutOfBoundsException( index );
    }

    return values_[index];
  }

  /**
   * Returns the current number of values in this list.
   */
  public int size()
  {
    return nextIndex_;
  }

  public boolean isEmpty()
  {
    return ( nextIndex_ == 0 );
  }

  /**
   * Only resets the count, so the array keeps its current capacity.
   */
  public void clear()
  {
    nextIndex_ = 0;
  }

  public int[] toArray()
  {
    int[] copy = new int[nextIndex_];

    System.arraycopy( values_, 0, copy, 0, nextIndex_ );

    return copy;
  }

  private void resize()
  {
    // Grows the length from 8 to 12, then 18, then 27, truncating fractional lengths.
    int newCapacity = ( int ) ( RESIZE_RATIO * values_.length );

    int[] newValues = new int[newCapacity];

    System.arraycopy( values_, 0, newValues, 0, nextIndex_ );

    values_ = newValues;
  }

}
