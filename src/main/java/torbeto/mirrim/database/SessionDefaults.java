package torbeto.mirrim.database;

public class SessionDefaults extends ServiceBaseConfig
{
    /**
     * Constructs a new <code>SessionDefaults</code> instance.
     */
    public SessionDefaults()
    {
        super();
        // Set in the constructor, so every instance is marked as a default.
        setDefault( true );
    }
}
