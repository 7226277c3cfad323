package net.rim.utility;

/**
 * Maintains a fixed-size pool of unique keys which can be handed out and
 * recycled. Free keys are kept as a linked list inside the pool array.
 */
public class UniqueKeyPool
{
  /** The pool of keys */
  private int[] keyPool_;

  /** Next available key in the pool */
  private int nextKey_;

  /**
   * Last key in the pool, for links. We want to keep the links around as long
   * as possible
   */
  private int lastKey_;

  /** The size of the pool */
  private static final int DEFAULT_KEY_POOL_SIZE = 1000;

  /** Indicates that there are no more keys available in the pool */
  public static final int NO_MORE_KEYS = -1;
  
  private static final int KEY_USED = - 2;
  
  /**
   * Construct.
   */
  public UniqueKeyPool( int keyPoolSize )
  {
    keyPool_ = new int[keyPoolSize];

    initKeyPool();
  }
  
  /**
   * Construct.
   */
  public UniqueKeyPool( )
  {
    this( DEFAULT_KEY_POOL_SIZE );
  }

  /**
   * Returns a unique key from the pool.
   * 
   * @return a unique key from the pool, or
   *         {@link UniqueKeyPool#NO_MORE_KEYS} if none available.
   */
  public long getUniqueKey()
  {
    // Keys are pool indices. A free slot holds the index of the next free slot, and a used slot
    // holds KEY_USED.
    if ( nextKey_ == NO_MORE_KEYS )
    {
      return NO_MORE_KEYS;
    }

    int key = nextKey_;

    nextKey_ = keyPool_[nextKey_];
    
    //
    // Set key as used
    //
    keyPool_[key] = KEY_USED;

    return key;
  }


  public void recycleKey( long key )
  {
    int index = (int) key;

    // The KEY_USED check makes recycling the same key twice, or a key never handed out, a no-op.
    if ( index < 0 || index >= keyPool_.length || keyPool_[index] != KEY_USED )
    {
      //
      // If key is invalid
      //
      return;
    }

    // When the pool was exhausted, lastKey_ still names a used slot, so the list is restarted at
    // this key.
    if ( nextKey_ == NO_MORE_KEYS )
    {
      //
      // If it's the only free key
      //
      lastKey_ = index;
      nextKey_ = index;
      keyPool_[lastKey_] = NO_MORE_KEYS;
    }
    else
    {
      //
      // Put key at end of linked list
      //
      keyPool_[index] = keyPool_[lastKey_];
      keyPool_[lastKey_] = index;

      lastKey_ = index;
    }
  }

  /**
   * Scans the whole pool, so the cost grows with pool size, not with the number of free keys.
   */
  public int getNumOfFreeKeys()
  {
    int numOfFreeKeys = 0;
    
    //
    // Count the number of free keys; the last free key holds NO_MORE_KEYS
    //
    for ( int i = 0; i < keyPool_.length; i++ )
    {
      if ( keyPool_[i] != KEY_USED )
      {
        numOfFreeKeys++;
      }
    }
    
    return numOfFreeKeys;
  }

  /**
   * Initializes the pool.
   */
  private void initKeyPool()
  {
    // The pool size must be at least 1. With 0, lastKey_ is -1 and the final store fails.
    nextKey_ = 0;
    lastKey_ = keyPool_.length - 1;

    //
    // Create a linked list where the values are the next indexes
    //
    for ( int i = 0; i < ( lastKey_ ); ++i )
    {
      keyPool_[i] = i + 1;
    }
    //
    // Last element is always the end of the list
    //
    keyPool_[lastKey_] = NO_MORE_KEYS;
  }
}
