/*
 * Enumerates the int values of a table. A slot counts only where the parallel occupied array holds
 * neither null nor the given empty marker. hasMoreElements and nextElement both scan forward from
 * _index. Only nextElement steps past the slot it returns.
 */
package net.rim.ide;

import java.util.NoSuchElementException;

import net.rim.protocol.http.content.transcoder.utility.IntEnumeration;

final class HashtableIntEnumerator implements IntEnumeration
{
   private int[] _table;
   private Object[] _occupied;

   private Object _empty;
   private int _index;

   HashtableIntEnumerator( int[] table, Object[] occupied, Object empty )
   {
      resetEnumeration( table, occupied, empty );
   }

   void resetEnumeration( int[] table, Object[] occupied, Object empty )
   {
      _table = table;
      _occupied = occupied;
      _empty = empty;
      _index = 0;
   }

   boolean getNextElement()
   {
      int i = _index;
      // The bound comes from _table, so _occupied must be at least as long as _table.
      int len = _table.length;

      while ( i < len )
      {
         // The empty marker is compared by identity, not equals, so only that exact object counts
         // as a vacated slot.
         if ( _occupied[i] != null && _occupied[i] != _empty )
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

   public boolean hasMoreElements()
   {
      return getNextElement();
   }

   public int nextElement()
   {
      if ( getNextElement() )
      {
         // Post-increment moves past this slot, so the next scan starts after it; calling
         // hasMoreElements alone never advances.
         return _table[_index++];
      }
      else
      {
         throw new NoSuchElementException("EnumeratorExtra");
      }
   }
}
