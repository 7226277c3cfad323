/*
 * Exception wrapping either a cause or a message. toString prefers the cause's message, then the
 * cause's own text, then the message, or "" if none.
 */
package net.rim.ide;

class IDEError extends Exception
{
   private Throwable _x;
   private String _msg;

   IDEError(Throwable x)
   {
      _x = x;
   }

   IDEError(String msg)
   {
      _msg = msg;
   }

   public String toString()
   {
      if (_x != null)
      {
         if (_x.getMessage() != null)
         {
            return _x.getMessage();
         }
         return _x.toString();
      }
      return _msg == null ? "" : _msg;
   }
}
