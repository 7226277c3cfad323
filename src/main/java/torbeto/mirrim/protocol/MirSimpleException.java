/*
 * Checked exception with an optional detail message and no extra state.
 */
package torbeto.mirrim.protocol;

@SuppressWarnings("serial")
public class MirSimpleException extends Exception
{
  public MirSimpleException()
  {
    super();
  }
  
  public MirSimpleException(String detail)
  {
    super(detail);
  }
}
