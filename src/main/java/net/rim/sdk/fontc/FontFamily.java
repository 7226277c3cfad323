package net.rim.sdk.fontc;

/**
 * In-memory representation of all the fonts belonging to one family.
 */
public class FontFamily
{
    /**
     * Null until setName is called. FontCompiler sets it to the font name.
     */
    private String _name;

    public FontFamily()
    {
    }

    public String getName()
    {
        return _name;
    }

    public void setName( String name )
    {
        _name = name;
    }
}
