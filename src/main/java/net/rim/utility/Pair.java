package net.rim.utility;

/**
 * A class that represents an ordered pair of objects. The two value objects might be of different
 * classes. Also, one or both values may be <code>null</code>.
 *
 */
public class Pair {
  private final Object first;
  private final Object second;

  /**
   * Constructt new pair of objects.
   *
   * @param first First object
   * @param second Second object
   *
   * @see #getFirst()
   * @see #getSecond()
   */
  public Pair(Object first, Object second) {
    this.first = first;
    this.second = second;
  }

  /**
   * Get the first element of the pair.
   *
   * @return The first element of the pair
   */
  public Object getFirst() {
    return first;
  }

  /**
   * Get the second element of the pair.
   *
   * @return The second element of the pair
   */
  public Object getSecond() {
    return second;
  }

  /**
   * Calculates hash code formed from the hash codes of the two values.
   *
   * @return Integer hash code
   */
  @Override
  public int hashCode() {
    // The hash is hash(first) + 13 * hash(second). Null elements contribute 0, so Pair(null, null)
    // hashes to 0, and swapping the elements usually changes the hash.
    int hash = 0;
    if (first != null) {
      hash = first.hashCode();
    }
    if (second != null) {
      hash = hash + 13 * second.hashCode();
    }
    return hash;
  }

  /**
   * Tests for equality with another object.
   *
   * @return true iff 'o' is a pair and its elements are the same as this one.
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Pair)) {
      return false;
    }
    Pair other = (Pair) o;
    // Compares element-wise with equals and handles nulls. An instance of a subclass can equal a
    // Pair.
    return (this.first == null ? other.first == null : this.first.equals(other.first))
        && (this.second == null ? other.second == null : this.second.equals(other.second));
  }

}
