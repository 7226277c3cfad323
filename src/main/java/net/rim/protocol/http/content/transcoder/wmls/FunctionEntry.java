/*
 * Holds one function's index, name, body value and size, all set once by the constructor; only the
 * size, body and name can be read back.
 */
package net.rim.protocol.http.content.transcoder.wmls;

class FunctionEntry
{
    private int          index;
    private String       name;
    private ScriptValue  body;
    private int          size;

    /**
     * Stores each argument as given, so a null name or body stays null.
     */
    public FunctionEntry( int index, String name, ScriptValue body, int size )
    {
        this.index = index;
        this.name  = name;
        this.body  = body;
        this.size  = size;
    }

    public int getSize()
    {
        return size;
    }

    public ScriptValue getBody()
    {
        return body;
    }

    public String getName()
    {
        return name;
    }
}
