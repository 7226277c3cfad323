package net.rim.ide;

import java.util.Comparator;

/**
 * Blank values sort last, and two blanks compare equal. Every other result is reduced to -1, 0 or
 * 1.
 */
class BlankComparator implements Comparator
{
  public BlankComparator()
  {
  }

  // This class sorts nulls and empty strings after anything else. It also
  // converts stray objects into strings. This allows things like lists of
  // interfaces to be sorted without creating duplicate entries just
  // so that they are strings, when toString() would do just fine.
  public int compare(Object o1, Object o2)
  {
    if( o1 == null || "".equals( o1 ))
    {
      if( o2 == null || "".equals( o2 ))
      {
        return 0;
      }
      else
      {
        return 1;
      }
    }
    else
    {
      if( o2 == null || "".equals( o2 ))
      {
        return -1;
      }
      else
      {
        String arg1;
        String arg2;
        try
        {
          // Strings are used as they are. Anything else falls back to its toString().
          arg1 = (String) o1;
        }
        catch( ClassCastException cce )
        {
          arg1 = o1.toString();
        }
        try
        {
          arg2 = (String) o2;
        }
        catch( ClassCastException cce )
        {
          arg2 = o2.toString();
        }
        int result = arg1.compareTo( arg2 );
        if( result < 0 )
        {
          return -1;
        }
        else if( result > 0 )
        {
          return( 1 );
        }
        else
        {
          return( 0 );
        }
      }
    }
  }

  // Anything that doesn't equal it's partner must sort differently! Element
  // ordering is not important.
  public boolean equals( Object obj )
  {
    return this == obj;
  }
}
