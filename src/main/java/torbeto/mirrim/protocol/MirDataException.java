/*
 * A MirException for data errors that passes name, operation and detail straight up.
 */
package torbeto.mirrim.protocol;

@SuppressWarnings("serial")
public class MirDataException extends MirException
{
  public MirDataException(String name,String operation,String detail)
  {
    super(name,operation,detail);
  }
}
