package net.rim.ippp.jad;

import java.util.Vector;

/**
 * A collection of options for the rapc compiler.
 */
public class PackagerOptions 
{

    /**
    * Whether to delete the temporary files after compiling.
    */
    private boolean cleanUp;
    
    /**
    * Extra arguments to pass to the rapc compiler.
    */
    private Vector extraArgs;
    
    /**
    * The import name to pass to the rapc compiler.
    */
    private String importName;
    
    /**
     * Defaults: temporary files are kept, no extra rapc arguments and no import name.
     */
    public PackagerOptions()
    {
        cleanUp = false;
        extraArgs = null;
        importName = null;
    }
    
    /**
     * The vector is stored as given, not copied, so later changes to it reach buildArgs.
     */
    public PackagerOptions( Vector extra, String name, boolean clean )
    {
        extraArgs = extra;
        importName = name;
        cleanUp = clean;
    }

    public void setCleanUp( boolean clean )
    {
        cleanUp = clean;
    }
    
    public boolean isCleanUp()
    {
        return cleanUp;
    }
    
    public Vector getExtraArgs()
    {
        return extraArgs;
    }

    public String getImportName()
    {
        return importName;
    }

    public void setExtraArgs( Vector args )
    {
        extraArgs = args;
    }
    
    public void setImportName( String name )
    {
        importName = name;
    }

}
