/*
 * Object enumeration over the inherited _elements and _index that skips slots holding null or the
 * given empty marker.
 */
package net.rim.ide;

final class HashtableObjectEnumerator extends ObjectEnumerator
{

   private Object _empty;

   HashtableObjectEnumerator( Object[] table, Object empty )
   {
      super(table);
      // The constructor repeats the reset so that the empty marker is recorded as well.
      resetEnumeration( table, empty );
   }

   void resetEnumeration( Object[] table, Object empty )
   {
      resetEnumeration(table);
      _empty = empty;
   }

   protected boolean getNextElement()
   {
      int i = _index;
      int len = _elements.length;

      while ( i < len )
      {
         // The marker is matched by identity, so an equal but distinct object is still returned.
         if ( _elements[i] != null && _elements[i] != _empty )
         {
            // If the element matches the criterion, we are done.

            _index = i;
            return true;
         }

         i++;
      }

      _index = i;

      return false;
   }
}
