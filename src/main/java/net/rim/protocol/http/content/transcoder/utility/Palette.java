/*
 * Palette keeps up to 256 distinct ARGB colours in an array sorted by compare, plus a parallel
 * pair of sorted arrays that map a colour to a nearby palette entry. add finds a colour's place
 * with binarySearch and inserts it, counting transparent entries as it goes. get maps a colour
 * through the substitute table and then looks up its index. createReplacement picks the closest
 * palette entry with the same alpha and records the mapping through insertsub. Every lookup
 * depends on both tables staying sorted by compare.
 */
package net.rim.protocol.http.content.transcoder.utility;

/**
 * This class represents a colour palette.
 *
 */

class Palette {


  private static final int MAX_COLORS = 256;

  private static final int MAX_SUBSTITUTES = 512;

  int[] colors = new int[MAX_COLORS];

  /**
   * Only the first _count entries of colors are in use; transparentCount of them, all at the
   * front, are transparent.
   */
  int _count, transparentCount;

  /**
   * substituteFrom[i] maps to substituteTo[i]; substituteFrom is kept sorted by compare.
   */
  int[] substituteFrom = new int[MAX_SUBSTITUTES];

  int[] substituteTo = new int[MAX_SUBSTITUTES];

  int substituteCount;

  /**
   * Transparent colours sort first, then red, green, blue and alpha ascending; colors stays in
   * this order, which binarySearch and the tRNS prefix depend on.
   */
  int compare(int argb1, int argb2) {
    boolean transparent1 = Color.isTransparent(argb1);
    boolean transparent2 = Color.isTransparent(argb2);
    if (transparent1 != transparent2) {
      return (transparent1) ? -1 : 1;
    }
    int red1 = Color.red(argb1);
    int red2 = Color.red(argb2);
    if (red2 != red1) {
      return (red2 > red1) ? -1 : 1;
    }
    int green1 = Color.green(argb1);
    int green2 = Color.green(argb2);
    if (green2 != green1) {
      return (green2 > green1) ? -1 : 1;
    }
    int blue1 = Color.blue(argb1);
    int blue2 = Color.blue(argb2);
    if (blue2 != blue1) {
      return (blue2 > blue1) ? -1 : 1;
    }
    int alpha1 = Color.alpha(argb1);
    int alpha2 = Color.alpha(argb2);
    if (alpha2 != alpha1) {
      return (alpha2 > alpha1) ? -1 : 1;
    }
    return 0;
  }

  public int binarySearch(int[] values, int target, int valuesLength) {
    int low = 0;
    int high = valuesLength - 1;
    while (low <= high) {
      // low and high stay below 512, so the sum cannot overflow.
      int mid = (low + high) >> 1;
      int midVal = values[mid];
      int c = compare(target, midVal);
      if (c < 0) {
        high = mid - 1;
      } else if (c > 0) {
        low = mid + 1;
      } else {
        return mid;
      }
    }
    // A miss returns -(insertion point + 1).
    return -(low + 1);
  }

  boolean createReplacement(int target) {

    // A full table still accepts a colour it already holds, because insertsub then returns without
    // adding.
    if (substituteCount == MAX_SUBSTITUTES && binarySearch(substituteFrom, target, substituteCount) < 0) {
      return false;
    }

    // Starting at 100 means an entry is only chosen if its difference is below 100, and only
    // entries with the same alpha are compared.
    double closest = 100;
    int replacement = 0;

    for (int index = 0; index < _count; index++) {
      if (Color.alpha(target) == Color.alpha(colors[index])) {
        double difference = Color.diff(target, colors[index]);
        if (difference < closest) {
          closest = difference;
          replacement = colors[index];
        }
      }
    }

    // A best difference of 0, or of 3 or more, records nothing and returns false.
    if ((closest > 0) && (closest < 3)) {
      insertsub(target, replacement);
      return true;
    }
    return false;
  }

  /**
   * A duplicate succeeds without growing the palette; only a 257th distinct colour fails.
   */
  boolean add(int argb) {
    int location = binarySearch(colors, argb, _count);
    if (location >= 0) {
      return true;
    }
    if (_count == MAX_COLORS) {
      return false;
    }
    insert(argb, -location - 1);
    return true;
  }

  void insertsub(int from, int to) {
    int substituteLoc;
    substituteLoc = binarySearch(substituteFrom, from, substituteCount);
    if (substituteLoc >= 0) {
      return;
    }
    // Turns a miss into its insertion point; for example, -3 becomes 2.
    substituteLoc = -substituteLoc - 1;
    // Both arrays shift by the same amount so each from/to pair stays aligned.
    System.arraycopy(substituteFrom, substituteLoc, substituteFrom, substituteLoc + 1, substituteCount
        - substituteLoc);
    System.arraycopy(substituteTo, substituteLoc, substituteTo, substituteLoc + 1, substituteCount - substituteLoc);
    substituteFrom[substituteLoc] = from;
    substituteTo[substituteLoc] = to;
    substituteCount++;
  }

  void insert(int newcolor, int location) {
    // Shifts later entries up to keep the sort order.
    System.arraycopy(colors, location, colors, location + 1, _count - location);
    colors[location] = newcolor;
    _count++;
    if (Color.isTransparent(newcolor)) {
      transparentCount++;
    }
  }

  /**
   * Returns the sorted-palette index written into the pixel data, after mapping through the
   * substitute table.
   */
  int get(int newcolor) {
    int location;
    if (substituteCount > 0) {
      location = binarySearch(substituteFrom, newcolor, substituteCount);
      if (location >= 0) newcolor = substituteTo[location];
    }
    location = binarySearch(colors, newcolor, _count);
    if (location >= 0) {
      return location;
    }
    // A colour that is neither in the palette nor substituted gets its insertion point; for
    // example, location -5 gives 4.
    return -location - 1;
  }
}
