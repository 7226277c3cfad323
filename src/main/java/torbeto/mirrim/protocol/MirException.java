/*
 * Checked exception that records the name and operation involved along with a detail message.
 */
package torbeto.mirrim.protocol;

@SuppressWarnings("serial")
public class MirException extends Exception
{
    protected String name;
    protected String operation;
    
    protected MirException(String name,String operation,String detail)
    {
      super(detail);
      this.name=name;
      this.operation=operation;
    }
    
    public String getName()
    {
    	return name;
    }
    
    /**
     * The detail is kept as the standard exception message, not as a separate field.
     */
    public String getDetail()
    {
    	return getMessage();
    }
    
    public String getOperation()
    {
    	return operation;
    }
}
