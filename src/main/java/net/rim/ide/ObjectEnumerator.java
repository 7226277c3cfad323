/*
 * Enumeration over an array that skips the elements a subclass rejects. hasMoreElements and
 * nextElement both call getNextElement to bring _index to an accepted element, and nextElement
 * then returns it and steps past it.
 */
package net.rim.ide;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the elements of an array that a subclass accepts (getNextElement moves _index to
 * the next one).
 */
abstract class ObjectEnumerator implements Enumeration
{
   protected Object[] _elements;
   protected int _index;

   ObjectEnumerator( Object[] elements )
   {
      resetEnumeration( elements );
   }

   /**
    * Lets one instance be reused over another array, starting again at index 0.
    */
   void resetEnumeration( Object[] elements )
   {
      _elements = elements;
      _index = 0;
   }

   /**
    * Moves _index to the next accepted element; false when there is none.
    */
   protected abstract boolean getNextElement();

   public boolean hasMoreElements()
   {
      // Both methods call getNextElement, so it must leave _index unchanged when it already points
      // at an accepted element, or elements get skipped.
      return getNextElement();
   }

   public Object nextElement()
   {
      if ( !getNextElement() )
         throw new NoSuchElementException();
      return _elements[_index++];
   }
}
